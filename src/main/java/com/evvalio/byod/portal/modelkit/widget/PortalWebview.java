/*
 * A WebView subclass that only forwards the three standard constructors to WebView, so layouts and
 * code can refer to a portal-specific WebView type.
 */
package com.evvalio.byod.portal.modelkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PortalWebview extends WebView {
    public PortalWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PortalWebview(Context context) {
        super(context);
    }

    public PortalWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
