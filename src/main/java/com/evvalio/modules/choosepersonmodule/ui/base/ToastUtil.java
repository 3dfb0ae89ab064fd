/*
 * Shows short messages through one shared Toast: later calls change its text and show it again, so
 * a new message replaces the current one instead of queueing. The first caller's context is kept.
 */
package com.evvalio.modules.choosepersonmodule.ui.base;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	private static Toast toast;

	public static void showToast(Context appContext, String msg) {
		if (toast == null) {
			toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	public static void showToast(Context appContext, int msg) {
		if (toast == null) {
			toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}
	public static void hideToast() {
		if (toast != null) {
			toast.cancel();
		}
	}
}
