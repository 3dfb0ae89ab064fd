/*
 * Gives image loads one shared listener that acts only when a load completes: it puts the bitmap
 * into the target view, but only if that view's tag still equals the loaded URI. getInstance
 * creates the single instance on first use, and the private constructor stops other code from
 * making more. The started, failed and cancelled callbacks do nothing.
 */
package com.evvalio.byod.portal.modelkit.common.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class SimpleImageLoaderListener implements ImageLoadingListener {

    /**
     * Stays null until the first getInstance call. Every later call returns the same object.
     */
    private static ImageLoadingListener listener = null;

    //使用静态方法调用，所有图片加载共用同一个listener
    public static ImageLoadingListener getInstance() {
        if (listener == null)
            listener = new SimpleImageLoaderListener();
        return listener;
    }

    //设置构造函数为私有，保证使用单例
    private SimpleImageLoaderListener() {

    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        //通过标识来防止图片显示不错行
        String vtag = (String) view.getTag();
        // A reused view whose tag has since changed to another URI ignores this result, and a null
        // tag skips it too. The tag must be a String or null, and the view must be an ImageView,
        // or the casts throw.
        if ((vtag != null) && vtag.equals(imageUri)) {
            if (loadedImage != null) {
                ((ImageView) view).setImageBitmap(loadedImage);
            }
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
