/*
 * Callback that reports a WheelView's value moving from oldValue to newValue.
 */
package com.evvalio.modules.choosepersonmodule.ui.listener;

import com.evvalio.modules.choosepersonmodule.ui.widget.WheelView;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
