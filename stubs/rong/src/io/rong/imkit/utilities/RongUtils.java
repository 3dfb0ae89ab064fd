// Stand-in for the IM kit's helpers (io.rong.imkit.utilities.RongUtils): dp to px.
package io.rong.imkit.utilities;

import android.content.res.Resources;

public class RongUtils {

    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
