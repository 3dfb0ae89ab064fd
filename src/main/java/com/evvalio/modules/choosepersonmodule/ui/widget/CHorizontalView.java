/*
 * Adds no behaviour of its own. The two-argument constructor, which layout inflation calls, passes
 * context and attributes straight to the parent.
 */
package com.evvalio.modules.choosepersonmodule.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The picker's department path above its lists: the portal's one-row horizontal list under the
 * name the picker's layout uses.
 */
public class CHorizontalView extends com.evvalio.byod.portal.modelkit.widget.CHorizontalView {

    public CHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
