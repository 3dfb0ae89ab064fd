/*
 * Reuses one static Toast for every message, so a new message replaces the text of the toast
 * already showing instead of queuing another one.
 */
package com.evvalio.byod.portal.modelkit.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * Created with the context from the first show call. Later calls ignore their context and only
	 * change the text.
	 */
	private static Toast toast;

	public static void showToast(Context appContext, String msg) {
		if (toast == null) {
			toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	/**
	 * msg is a string resource id, not literal text.
	 */
	public static void showToast(Context appContext, int msg) {
		if (toast == null) {
			toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	/**
	 * Does nothing before the first show. The toast is kept so it can be reused later.
	 */
	public static void hideToast(){
		if(toast!=null){
			toast.cancel();
		}
	}
}
