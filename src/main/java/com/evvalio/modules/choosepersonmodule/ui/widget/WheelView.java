/*
 * Only the layout constructor is defined; with no drawing or listener code, it behaves as a plain
 * View.
 */
package com.evvalio.modules.choosepersonmodule.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel whose selection changes and scrolls the wheel listeners report.
 */
public class WheelView extends View {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
