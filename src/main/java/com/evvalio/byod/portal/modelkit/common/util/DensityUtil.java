/*
 * Both results come from the resources' display metrics.
 */
package com.evvalio.byod.portal.modelkit.common.util;

import android.content.Context;

/**
 * dp to pixel conversion and the screen width, for sizing views in code.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which is stored as
        // 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
