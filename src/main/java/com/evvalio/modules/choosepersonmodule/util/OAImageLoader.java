/*
 * Wraps the shared Universal Image Loader singleton so callers can load and show images without
 * configuring it first. Every load method calls init, which sets up the library once with a
 * default-avatar placeholder, memory and disk caching and a 15 MB disk cache. The tagged variants
 * store the uri on the ImageView and pass a listener that draws the bitmap only if the tag still
 * matches, which keeps recycled views from showing stale images; one variant also rounds the
 * corners. onLowMemory frees the in-memory cache.
 */
package com.evvalio.modules.choosepersonmodule.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.evvalio.libs.choosepersonlib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class OAImageLoader {
	private static OAImageLoader instance;
	private OAImageLoader(){
	}
	/**
	 * Created lazily on the first call; the instance holds no state of its own.
	 */
	public static OAImageLoader getInstance(){
		if(instance==null){
			instance=new OAImageLoader();
		}
		return instance;
	}
	
	public void loadImage(Context context,String uri,ImageLoadingListener l){
		init(context);
		ImageLoader.getInstance().loadImage(uri, l);
	}
	
	public void loadImage(Context context,String uri,ImageView iamgview,ImageLoadingListener l){
		init(context);
		ImageLoader.getInstance().displayImage(uri, iamgview, l);
	}
	
	public void displayImage(Context  context,String uri,ImageView imageView){
		init(context);
		ImageLoader.getInstance().displayImage(uri, imageView);
	}
	
	private static final ImageLoadingListener SHOW_IF_CURRENT = new SimpleImageLoadingListener() {

		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// The tag check drops a result for a view that has since been tagged with another uri.
			if (view != null && view.getTag() != null && imageUri.equals(view.getTag())) {
				if (view instanceof ImageView) {
					((ImageView)view).setImageBitmap(loadedImage);
				}
			}
		}

	};

	public void loadImage(Context  context,String uri,ImageView imageView){
		init(context);
		// The tag must be set before the request so the listener can compare it when loading
		// finishes.
		imageView.setTag(uri);
		loadImage(context, uri, imageView, SHOW_IF_CURRENT);
	}
	 
	
	private static final ImageLoadingListener ROUND_CORNERS_10 = new SimpleImageLoadingListener() {

		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (view != null && view.getTag() != null && imageUri.equals(view.getTag())) {
				if (view instanceof ImageView) {
					int width = loadedImage.getWidth() > loadedImage.getHeight()?loadedImage.getHeight():loadedImage.getWidth();
					// Corners are rounded with a radius of 10 before the bitmap is set.
					ImageViewAware aware = new ImageViewAware(((ImageView)view));
				((ImageView)view).setImageBitmap(RoundedBitmapDisplayer.roundCorners(loadedImage, aware, 10));
				}
			}
		}

	};
	
	public void loadImageWithRound(Context  context,String uri,ImageView imageView){
		init(context);
		imageView.setTag(uri);
		loadImage(context, uri, imageView, ROUND_CORNERS_10);
	}
	
	public void onLowMemory(){
		// Clearing is skipped until init has run, since no cache exists before then; the disk
		// cache is left intact.
		if(ImageLoader.getInstance().isInited()){
			ImageLoader.getInstance().clearMemoryCache();
		}
	}
	
	public void init(Context context) {
		//使用Imageloader加载图片
		if(!ImageLoader.getInstance().isInited()){
			DisplayImageOptions options = new DisplayImageOptions.Builder()           // Create one DisplayImageOptions for all ImageLoader
					.showStubImage(R.mipmap.user_head_default)
					.cacheInMemory()
					.cacheOnDisc()
					.build();
			// 15 * 1024 * 1024 = 15,728,640 bytes of disk cache.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.discCacheSize(15 * 1024 * 1024)
			.defaultDisplayImageOptions(options)
			.build();
			ImageLoader.getInstance().init(config);
		}
	}
	
	
}
