/*
 * Keeps one Cordova SystemWebView in a static field. The getter returns the last view set, or null
 * if none was set.
 */
package com.evvalio.byod.portal.modelkit.common.util;

import org.apache.cordova.engine.SystemWebView;

public class WebSave {
	public static SystemWebView webview;

	public static SystemWebView getWebview() {
		return webview;
	}

	public static void setWebview(SystemWebView webview) {
		WebSave.webview = webview;
	}
}
