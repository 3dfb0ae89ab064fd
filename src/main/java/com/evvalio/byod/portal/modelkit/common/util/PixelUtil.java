package com.evvalio.byod.portal.modelkit.common.util;

import android.content.Context;

/**
 * dp to pixel conversion for the app grid.
 */
public class PixelUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
