/*
 * Each instance owns its own cache, so two instances never share bitmaps.
 */
package com.velnetor.rylib.common.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * The in-memory level of the image cache: bitmaps by URL, the least recently used ones dropped
 * once their bytes pass an eighth of the memory the process may use (the LruCache sizes an
 * entry by its bytes).
 */
public class MemoryCacheUtil {

    private final LruCache<String, Bitmap> memoryCache;

    public MemoryCacheUtil() {
        // maxMemory is in bytes, matching sizeOf. With a 256 MB heap limit, the cache holds up to
        // 32 MB of bitmaps.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        memoryCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Bytes per row times the number of rows: a 100x100 ARGB_8888 bitmap has 400-byte
                // rows and counts as 40,000 bytes.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * Returns null when the URL is not cached.
     */
    public Bitmap getBitmapFromMemory(String url) {
        return memoryCache.get(url);
    }

    public void putImageToMemory(String url, Bitmap bitmap) {
        // Null URLs or bitmaps are skipped quietly, since LruCache.put rejects null keys and
        // values.
        if (url != null && bitmap != null) {
            memoryCache.put(url, bitmap);
        }
    }
}
