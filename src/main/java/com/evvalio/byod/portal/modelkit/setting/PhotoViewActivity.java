/*
 * Full-screen, zoomable view of one image whose URI comes from the intent data. The image loads
 * asynchronously into a PhotoView with a progress dialog shown until loading succeeds or fails.
 * Tapping the photo closes the screen.
 */
package com.evvalio.byod.portal.modelkit.setting;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.util.GlideCustomImage;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modelkit.widget.CProgressDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewActivity extends BaseActivity {
    private Toolbar toolbar;
    private PhotoView view;
    private CProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoview);
        setUpToolBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        init();

    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog if the activity goes away before loading finishes.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void init() {
        Uri url = getIntent().getData();
        // Without a URI there is nothing to show, so the activity closes at once.
        if (url == null) {
            finish();
        } else {
            view = (PhotoView) findViewById(R.id.photo);
            view.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                public void onOutsidePhotoTap() {

                }

                @Override
                public void onPhotoTap(View view, float x, float y) {
                    finish();
                }
            });
            progressDialog = CProgressDialog.show(this, "", true);
            // Wraps the URL in GlideCustomImage and falls back to ic_empty on error. Both listener
            // methods only hide the progress dialog and return false, so Glide still puts the
            // image or the error drawable into the view.
            Glide.with(this).load(new GlideCustomImage(url.toString())).apply(new RequestOptions().error(R.drawable.ic_empty)).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    progressDialog.dismiss();
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    progressDialog.dismiss();
                    return false;
                }

            }).into(view);
        }
    }
}
