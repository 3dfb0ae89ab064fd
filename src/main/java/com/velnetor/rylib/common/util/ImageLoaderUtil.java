/*
 * Shows an image in an ImageView by checking a memory cache, then the disk cache, then downloading
 * it. The singleton creates the three tiers once and hands the same memory and disk caches to the
 * network helper, so later calls find downloaded images. URLs that do not start with http go to
 * the ImageLoader library instead.
 */
package com.velnetor.rylib.common.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.ImageSize;

/**
 * 用来加载图片
 */
public class ImageLoaderUtil {

    private static ImageLoaderUtil instance = null;

    private final MemoryCacheUtil memoryCache;
    private final DiskCacheUtil diskCache;
    private final NetworkCacheUtil networkCache;

    private ImageLoaderUtil() {
        memoryCache = new MemoryCacheUtil();
        diskCache = new DiskCacheUtil();
        networkCache = new NetworkCacheUtil(memoryCache, diskCache);
    }

    /**
     * The lock is taken on every call, so only one instance is ever created.
     */
    public static ImageLoaderUtil getInstance() {
        synchronized (ImageLoaderUtil.class) {
            if (instance == null) {
                instance = new ImageLoaderUtil();
            }
        }
        return instance;
    }

    /**
     * The prefix check also matches https URLs. A null url throws at startsWith.
     */
    public void display(ImageView imageView, String url) {
        if (url.startsWith("http")) {
            Bitmap bitmap = memoryCache.getBitmapFromMemory(url);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                bitmap = diskCache.loadBitmap(url);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    // A disk hit is copied into memory, so the next request for the same url skips
                    // the file read.
                    memoryCache.putImageToMemory(url, bitmap);
                } else {
                    networkCache.getBitmapFromNet(imageView, url);
                }
            }
        } else {
            displayWithLoader(imageView, url);
        }
    }

    private void displayWithLoader(ImageView imageView, String url) {
        // The fixed 128 by 128 ImageSize is passed to the library as the target size for decoding.
        ImageLoader.getInstance().displayImage(url, imageView,
                new ImageSize(128, 128));
    }


}
