/*
 * Adds nothing to the portal's SideBar. The two-argument constructor, which layout inflation
 * calls, passes its arguments straight through.
 */
package com.evvalio.modules.choosepersonmodule.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The picker's A-Z index beside its lists: the portal's SideBar under the name the picker's
 * layouts and screens use (same listener, same hint view).
 */
public class SideBar extends com.evvalio.byod.portal.modelkit.widget.SideBar {

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
