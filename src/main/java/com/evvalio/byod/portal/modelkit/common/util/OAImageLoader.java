/*
 * Wraps the Universal Image Loader singleton with a lazy init step and a set of completion
 * listeners that post-process the loaded bitmap. Every public method except onLowMemory and init
 * calls init first. init configures the singleton only if no class has done so yet, with a 15 MB
 * disc cache, exact scaling and sid-insensitive cache file names. Most display methods store the
 * URI as the ImageView tag before loading. The tag-checking listeners then draw only while the tag
 * still equals the completed URI, so a recycled view keeps the image of its latest request.
 */
package com.evvalio.byod.portal.modelkit.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class OAImageLoader {


    private static OAImageLoader instance;

    private OAImageLoader() {

    }

    public static OAImageLoader getInstance() {
        if (instance == null)
            instance = new OAImageLoader();
        return instance;
    }

    /**
     * Fetches the bitmap without binding a view; the result arrives only through listener.
     */
    public void loadImage(Context context,String uri,final  ImageLoadingListener listener){
        init(context);
        ImageLoader.getInstance().loadImage(uri,listener);
    }
    public void loadImage(Context context, String uri, ImageView iamgview, final  ImageLoadingListener listener){
        init(context);
        ImageLoader.getInstance().displayImage(uri,iamgview,listener);
    }
    public void displayImage(Context context, String uri, ImageView imageView) {
        init(context);
        ImageLoader.getInstance().displayImage(uri, imageView);
    }

    /**
     * Sets the tag like the other methods, but FIT_HEIGHT_TO_WIDTH ignores it and resizes the view
     * to the image's aspect ratio.
     */
    public void displayImageHeight(Context context, String uri, ImageView imageView) {
        init(context);
        imageView.setTag(uri);
        loadImage(context, uri, imageView, FIT_HEIGHT_TO_WIDTH);
    }


    /**
     * The caller's listener decides whether to honour the tag set here.
     */
    public void displayImageHeight1(Context context, String uri, ImageView imageView,ImageLoadingListener listener) {
        init(context);
        imageView.setTag(uri);
        loadImage(context, uri, imageView, listener);
    }
    public void displayRoundImage(Context context, String uri, ImageView imageView) {
        init(context);
        imageView.setTag(uri);
        loadImage(context, uri, imageView, ROUND_CORNERS_90);
    }

    /**
     * Sets the bitmap only when the view's tag still equals the completed URI, so a list row
     * reused for another URI is not overwritten by a late result.
     */
    private static final ImageLoadingListener SHOW_IF_CURRENT = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
            if (view != null && view.getTag() != null && imageUri.equals(view.getTag()) && view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(loadedImage);
            }
        }
    };
    /**
     * Both branches pick 90, so the corner radius is 90 for any bitmap shape. The rounded copy is
     * made by RoundedBitmapDisplayer.roundCorners, sized to the view.
     */
    private static final ImageLoadingListener ROUND_CORNERS_90 = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
            if (view != null && view.getTag() != null && imageUri.equals(view.getTag()) && view instanceof ImageView) {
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
     * Same as ROUND_CORNERS_90 but with a radius of 10 on both branches.
     */
    private static final ImageLoadingListener ROUND_CORNERS_10 = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
            if (view != null && view.getTag() != null && imageUri.equals(view.getTag()) && view instanceof ImageView) {
                int bWidth = loadedImage.getWidth();
                int bHeight = loadedImage.getHeight();
                int round = 0;
                if(bWidth>bHeight){
                    round = 10;
                }else{
                    round = 10;
                }
                ((ImageView) view).setImageBitmap(RoundedBitmapDisplayer.roundCorners(loadedImage, new ImageViewAware((ImageView) view), round));
            }
        }
    };

    /**
     * Does not compare the tag; it sets the view's height so the bitmap keeps its aspect ratio at
     * the view's current width.
     */
    private static final ImageLoadingListener FIT_HEIGHT_TO_WIDTH = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
            if (view != null &&  view instanceof ImageView) {
                int bWidth = loadedImage.getWidth();// 源图宽度
                int bHeight = loadedImage.getHeight();
                int width = view.getWidth();
                // Integer arithmetic: a 1080 px wide view and a 400x300 bitmap give 1080 * 300 /
                // 400 = 810 px. A view not yet laid out has width 0 and gets height 0.
                int height=(width * bHeight) / bWidth;
                ViewGroup.LayoutParams para=null;
                para=view.getLayoutParams();
                para.height=height;
                // The ImageView must sit two levels inside a parent View, because its grandparent
                // is cast to View and invalidated after the new height is applied.
                view.setLayoutParams(para);
                ((ImageView) view).setImageBitmap(loadedImage);
                ((View) view.getParent().getParent()).postInvalidate();
            }
        }
    };
    public void loadImage(Context context, String url, ImageView imageView) {
        init(context);
        imageView.setTag(url);
        loadImage(context, url, imageView, SHOW_IF_CURRENT);
    }

    public void loadImageWithRound(Context context, String url, ImageView imageView) {
        init(context);
        imageView.setTag(url);
        loadImage(context, url, imageView, ROUND_CORNERS_90);
    }
    public void loadImageWithRoundFrame(Context context, String url, ImageView imageView) {
        init(context);
        imageView.setTag(url);
        loadImage(context, url, imageView, ROUND_CORNERS_10);
    }
    /**
     * Skips clearing when the singleton is uninitialised, since the library rejects use before
     * init.
     */
    public void onLowMemory() {
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Idempotent: once the singleton is initialised, by this or any other class, later calls leave
     * its configuration unchanged.
     */
    public  void init(Context context){
        if (!ImageLoader.getInstance().isInited()) {
            // EXACTLY scales decoded images down to the target view size; memory and disc caching
            // are both enabled.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .cacheOnDisc()
                    .build();

            // The disc cache is capped at 15 * 1024 * 1024 = 15,728,640 bytes.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    context).discCacheFileNameGenerator(new FileNameGenerator() {
                @Override
                public String generate(String imageUri) {
                    // Stays empty if parsing throws, and the return line then falls back to the
                    // raw URI as the file name.
                    String replcaeSidUri = "";
                    try {
                        Uri uri = Uri.parse(imageUri);
                        String oldSid = uri.getQueryParameter("sid");
                        if (oldSid != null) {
                            replcaeSidUri = imageUri.replaceAll(oldSid, "");

                        }else
                        {
                            replcaeSidUri=imageUri;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Normally the file name is the decimal hash code, which can be negative, for
                    // example "-1234".
                    return !replcaeSidUri.equals("")?String.valueOf(replcaeSidUri.hashCode()):imageUri;
                }
            }).discCacheSize(15 * 1024 * 1024)
                    .defaultDisplayImageOptions(options).build();
            ImageLoader.getInstance().init(config);
        }
    }
}
