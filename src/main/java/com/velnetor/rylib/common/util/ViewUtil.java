/*
 * Null-tolerant switch for a view's enabled state: a null view is skipped, so callers need no
 * check of their own.
 */
package com.velnetor.rylib.common.util;

import android.view.View;

/**
 * View helpers of the wallet screens.
 */
public class ViewUtil {

    /**
     * Enables or disables a view; a disabled view takes no clicks.
     */
    public static void setEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }
}
