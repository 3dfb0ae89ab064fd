// Stand-in for one Weex page instance (com.taobao.weex.WXSDKInstance): the handle the render
// callbacks name. No renderer stands behind it.
package com.taobao.weex;

import android.content.Context;

/**
 * Ignores its context, unlike Weex, which keeps it.
 */
public class WXSDKInstance {

    /** context: the screen the page belongs to. */
    public WXSDKInstance(Context context) {
    }
}
