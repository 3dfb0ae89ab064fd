/*
 * Displays and loads images through the Universal Image Loader singleton with rounded or circular
 * rendering. Each method carries its own init block, and only the first one to run configures the
 * shared singleton. Its default options, including the stub drawable and displayer, then apply to
 * every later call from any class. If displayImage initialises first, default displays are rounded
 * at 20; if loadRoundImage does, they are circular. Every block uses a 15 MB disc cache and names
 * cache files by the hash of the URI with its sid value removed.
 */
package com.evvalio.byod.portal.modelkit.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.evvalio.byod.portal.modelkit.R;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class PortalImageLoader {
	/**
	 * Draws only when the view's tag still equals the completed URI. Both branches set 90, so
	 * every bitmap is rounded with radius 90.
	 */
	private static final ImageLoadingListener ROUND_CORNERS_90 = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
			if (view != null && view.getTag() != null&&imageUri.equals(view.getTag()) && view instanceof ImageView) {
				int bWidth = loadedImage.getWidth();
				int bHeight = loadedImage.getHeight();
				int round = 0;
				if(bWidth>bHeight){
					round = 90;
				}else{
					round = 90;
				}
				((ImageView) view).setImageBitmap(RoundedBitmapDisplayer.roundCorners(loadedImage, new ImageViewAware((ImageView) view), round));
			}
		}
	};
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static PortalImageLoader instance;

    private PortalImageLoader() {
   }
    public static PortalImageLoader getInstance() {
        if (instance == null)
            instance = new PortalImageLoader();
        return instance;
    }
    public void displayImage(Context context, String uri, ImageView imageView) {
        if (!ImageLoader.getInstance().isInited()) {
            // The stub image, both caches and the radius-20 displayer become defaults only if this
            // call initialises the singleton.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.ic_default_image)
                    .cacheInMemory()
                    .cacheOnDisc()
                    .displayer(new RoundedBitmapDisplayer(20))
                    .build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    context).discCacheFileNameGenerator(new FileNameGenerator() {
                @Override
                public String generate(String imageUri) {
                    // The sid value read from the query is removed from the whole string, so
                    // "...?sid=abc" is hashed as "...?sid=".
                    Uri uri = Uri.parse(imageUri);
                    String oldSid = uri.getQueryParameter("sid");
                    String replcaeSidUri ;
                    if (oldSid != null) {
                        replcaeSidUri = imageUri.replaceAll(oldSid, "");
                    }else
                    {
                        replcaeSidUri=imageUri;
                    }

                    // The decimal hash, possibly negative such as "-1234", becomes the cache file
                    // name.
                    return String.valueOf(replcaeSidUri.hashCode());
                }
            }).discCacheSize(15 * 1024 * 1024)
                    .defaultDisplayImageOptions(options).build();
            ImageLoader.getInstance().init(config);
        }

        ImageLoader.getInstance().displayImage(uri, imageView);
    }
    /**
     * Returns the bitmap only through listener; no view is bound.
     */
    public void loadImage(Context context,String uri,final  ImageLoadingListener listener){
        if (!ImageLoader.getInstance().isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.ic_default_image)
                    .cacheInMemory()
                    .cacheOnDisc()
                    .build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    context).discCacheFileNameGenerator(new FileNameGenerator() {
                @Override
                public String generate(String imageUri) {
                    Uri uri = Uri.parse(imageUri);
                    String oldSid = uri.getQueryParameter("sid");
                    String replcaeSidUri = imageUri;
                    if (oldSid != null) {
                        replcaeSidUri = imageUri.replaceAll(oldSid, "");
                    }
                    return String.valueOf(replcaeSidUri.hashCode());
                }
            }).discCacheSize(15 * 1024 * 1024)
                    .defaultDisplayImageOptions(options).build();
            ImageLoader.getInstance().init(config);
        }
        ImageLoader.getInstance().loadImage(uri,listener);
    }
    public void loadRoundImage(Context context, String uri, ImageView imageView) {
        // The tag is set before loading so ROUND_CORNERS_90 can tell whether this view still wants
        // this URI.
        imageView.setTag(uri);

        if (!ImageLoader.getInstance().isInited()) {
            // The circular stub and displayer become defaults only if this call performs the init.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.ic_defalt_circlehead)
                    .cacheInMemory()
                    .cacheOnDisc()
                    .displayer(new CircleBitmapDisplayer())
                    .build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    context).discCacheFileNameGenerator(new FileNameGenerator() {
                @Override
                public String generate(String imageUri) {
                    Uri uri = Uri.parse(imageUri);
                    String oldSid = uri.getQueryParameter("sid");
                    String replcaeSidUri = imageUri;
                    if (oldSid != null) {
                        replcaeSidUri = imageUri.replaceAll(oldSid, "");
                    }
                    return String.valueOf(replcaeSidUri.hashCode());
                }
            }).discCacheSize(15 * 1024 * 1024)
                    .defaultDisplayImageOptions(options).build();
            ImageLoader.getInstance().init(config);
        }

        // Not every setter is guarded here, so ROUND_CORNERS_90 may round a bitmap that was already drawn
        // by the default displayer.
        ImageLoader.getInstance().displayImage(uri, imageView, ROUND_CORNERS_90);
    }
    /**
     * Unlike loadRoundImage, this builds the options on every call and passes them with the
     * request. The circle displayer and stub therefore apply even when another class initialised
     * the singleton.
     */
    public void loadRoundImage1(Context context, String uri, ImageView imageView) {
        imageView.setTag(uri);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_defalt_circlehead)
                .cacheInMemory()
                .cacheOnDisc()
                .displayer(new CircleBitmapDisplayer())
                .build();

        if (!ImageLoader.getInstance().isInited()) {


            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    context).discCacheFileNameGenerator(new FileNameGenerator() {
                @Override
                public String generate(String imageUri) {
                    Uri uri = Uri.parse(imageUri);
                    String replcaeSidUri = imageUri;
                    try {
                        // Without a sid, getQueryParameter returns null and replaceAll throws; the
                        // catch then keeps the full URI as the hash source.
                        String oldSid = uri.getQueryParameter("sid");
                        replcaeSidUri = imageUri.replaceAll(oldSid, "");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return String.valueOf(replcaeSidUri.hashCode());
                }
            }).discCacheSize(15 * 1024 * 1024)
                    .defaultDisplayImageOptions(options).build();
            ImageLoader.getInstance().init(config);
        }


        // No listener is passed, so nothing in this call checks the tag set above.
        ImageLoader.getInstance().displayImage(uri, imageView,options);
    }
}
