// Stand-in for the portal's JavaScript bridge object (com.weigit.AndroidMPortal) that the web
// screens add to their WebView. The app calls only its constructor and no page here calls into it,
// so it keeps the screen and the WebView it was made for and offers no JavaScript methods.
package com.weigit;

import android.app.Activity;
import android.webkit.WebView;

public class AndroidMPortal {

    private final Activity mActivity;
    private final WebView mWebView;

    public AndroidMPortal(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }
}
