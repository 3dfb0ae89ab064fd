/*
 * Adds no behaviour to the portal's ClearEditText; the subclass exists only so the wallet layouts
 * can refer to it under this name.
 */
package com.velnetor.rylib.rp.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wallet screens' text field with a clear button: the portal's ClearEditText under the name
 * the wallet layouts use.
 */
public class ClearEditText extends com.evvalio.byod.portal.modelkit.widget.ClearEditText {

    /**
     * The two-argument constructor is the one layout inflation calls.
     */
    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
