/*
 * Manages where H5Plus web apps are stored on disk. Everything lives under an "H5Plus" folder in
 * the app's external files directory. Each app has a subfolder named by its id. The root path is
 * worked out once and cached in a static field for all later calls.
 */
package com.evvalio.byod.portal.util;

import android.content.Context;

import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.modellib.policy.FileUtils;

import java.io.File;

public class H5PlusAppHelper {

    /**
     * Cached root path ending in "/". It stays null until the first getAppRoot call.
     */
    private static String H5PLUS_APP_ROOT = null;

    public static String getAppRoot(Context context) {
        if (H5PLUS_APP_ROOT == null) {
            // The first call creates the folder if needed. Later calls return the cached string
            // without touching the disk.
            File root = new File(context.getExternalFilesDir(null), "H5Plus");
            if (!root.exists()) {
                root.mkdirs();
            }
            H5PLUS_APP_ROOT = root.getAbsolutePath() + "/";
        }
        return H5PLUS_APP_ROOT;
    }

    public static void deleteApp(Context context,String appID){
        String path=getAppPath(context,appID);
        File file=new File(path);
        if(file.exists()){
            // Removes the app folder together with everything it contains.
            FileUtils.deleteFolderFile(path, true);
        }
    }

    /**
     * The root already ends in "/", so an id "abc" gives "<root>abc" with no separator added.
     */
    public static String getAppPath(Context context,String appID){
        return getAppRoot(context) + appID;
    }

    public static boolean appInstalled(Context context, AppItem appItem) {
        // An app counts as installed only if its "WWW" subfolder exists.
        File appIndex = new File(getAppRoot(context) + appItem.getAppId() + "/WWW");
        if (appIndex.exists()) {
            return true;
        }
        return false;
    }
}
