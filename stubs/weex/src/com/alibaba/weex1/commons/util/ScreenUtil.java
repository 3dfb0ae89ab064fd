// Stand-in for the Weex commons ScreenUtil: the width of the display the context shows on, in pixels.
package com.alibaba.weex1.commons.util;

import android.content.Context;

public class ScreenUtil {

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
