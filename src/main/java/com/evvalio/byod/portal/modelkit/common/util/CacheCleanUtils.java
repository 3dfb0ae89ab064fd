/*
 * Deletes everything under each cache folder, depth first.
 */
package com.evvalio.byod.portal.modelkit.common.util;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's cache folders (internal and external); the folders themselves stay.
 */
public class CacheCleanUtils {

    public static void cleanApplicationData(Context context) {
        deleteContents(context.getCacheDir());
        // Null when external storage is unavailable; deleteContents then returns at once.
        deleteContents(context.getExternalCacheDir());
    }

    public static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Sub folders are emptied first because a folder must be empty for delete to
                // succeed; failed deletes are ignored.
                deleteContents(file);
            }
            file.delete();
        }
    }
}
