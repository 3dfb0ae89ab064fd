/*
 * Displays images through the shared Universal Image Loader singleton and wipes the app's image,
 * WebView and cookie caches. displayImage configures that singleton only when it is not yet
 * initialised. Whichever class initialises it first fixes the settings for every later caller;
 * here that is an 80 MB disc cache and a default stub image. clearImageCache runs its steps in
 * sequence, and only the cookie part is guarded.
 */
package com.evvalio.byod.portal.modelkit.common.util;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyImageLoader {
	/**
	 * Created lazily on the first getInstance call and reused after that.
	 */
	private static MyImageLoader instance;

	private MyImageLoader() {
	}

	public static MyImageLoader getInstance() {
		if (instance == null)
			instance = new MyImageLoader();
		return instance;
	}

	public void displayImage(Context contex, String uri, ImageView imageView) {
		if (!ImageLoader.getInstance().isInited()) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.ic_default_image).cacheInMemory()
					.cacheOnDisc().build();

			// 80 * 1024 * 1024 gives a disc cache limit of 83,886,080 bytes.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					contex).discCacheSize(80 * 1024 * 1024)
					.defaultDisplayImageOptions(options).build();

			ImageLoader.getInstance().init(config);
		}

		ImageLoader.getInstance().displayImage(uri, imageView);
	}

	/**
	 * 清除缓存
	 */
	public void clearImageCache(Context context) {
		// Runs on the caller's thread. Glide requires clearDiskCache to run off the main thread,
		// so this method must be called from a background thread.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
		context.getCacheDir().delete();
		CacheCleanUtils.cleanApplicationData(context);
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
		// 清除glide缓存
		Glide.get(MyApplication.getInstance()).clearDiskCache();
		// Cookie failures are caught and printed so they don't escape; exceptions from the earlier
		// steps are outside the try and propagate.
		try {
			CookieSyncManager.createInstance(context);
			// API 21 and later use the asynchronous removeAllCookies, whose callback is ignored;
			// older versions use the synchronous removeAllCookie.
			if(Build.VERSION.SDK_INT >= 21){
				CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
					@Override
					public void onReceiveValue(Boolean aBoolean) {

					}
				});
			}else {
				CookieManager.getInstance().removeAllCookie();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
