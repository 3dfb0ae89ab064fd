package com.evvalio.byod.portal.modelkit.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Starts the image picker: one image or several, with or without the camera as a source. The
 * result comes back to the starting activity as RESULT_OK with the picked images' file paths in
 * the string list extra "select_result".
 */
public class MultiImageSelector {

    static final String EXTRA_SHOW_CAMERA = "show_camera";
    static final String EXTRA_SINGLE = "single";
    static final String EXTRA_ORIGIN = "origin";
    static final String EXTRA_RESULT = "select_result";

    private boolean showCamera = true;
    private boolean single = false;
    private ArrayList<String> origin;

    private MultiImageSelector() {
    }

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean show) {
        this.showCamera = show;
        return this;
    }

    /**
     * Picks one image only.
     */
    public MultiImageSelector single() {
        this.single = true;
        return this;
    }

    /**
     * The paths picked before; they are returned with the new ones.
     */
    public MultiImageSelector origin(ArrayList<String> images) {
        this.origin = images;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(EXTRA_SINGLE, single);
        if (origin != null) {
            intent.putStringArrayListExtra(EXTRA_ORIGIN, origin);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
