/*
 * Reads the screen density from the Context's display metrics on every call.
 */
package com.velnetor.rylib.common.util;

import android.content.Context;

/**
 * Converts density-independent sizes to pixels of the screen.
 */
public class DensityUtil {

    /**
     * dp to px, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 2.625 is
        // 7.875, plus 0.5 gives 8.375, stored as 8.
        return (int) (dpValue * scale + 0.5f);
    }
}
