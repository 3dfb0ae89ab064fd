/*
 * Lays out its children left to right in a single row.
 */
package com.evvalio.byod.portal.modelkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The title bar a CTitleBarContainer screen builds in initializeTitleBar: a horizontal row for
 * the back button, the title and the actions.
 */
public class CTitleBar extends LinearLayout {

    public CTitleBar(Context context) {
        this(context, null);
    }

    public CTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super reads the layout attributes, so the row stays horizontal whatever
        // orientation the XML gives.
        setOrientation(HORIZONTAL);
    }
}
