/*
 * Callback pair that marks when a WheelView's scrolling begins and when it ends.
 */
package com.evvalio.modules.choosepersonmodule.ui.listener;

import com.evvalio.modules.choosepersonmodule.ui.widget.WheelView;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
	void onScrollingFinished(WheelView wheel);
}
