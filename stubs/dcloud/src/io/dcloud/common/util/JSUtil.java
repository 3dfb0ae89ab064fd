// Stand-in for the H5+ callback helper (io.dcloud.common.util.JSUtil): a plugin's result goes to
// the page as a call of window.__h5pCallback(callbackId, {status, message, keepCallback}) run in
// the plugin's web view. OK and ERROR are the two statuses.
package io.dcloud.common.util;

import org.json.JSONException;
import org.json.JSONObject;

import io.dcloud.common.DHInterface.IWebview;

public class JSUtil {

    public static final int OK = 1;
    public static final int ERROR = 2;

    public static void execCallback(IWebview webview, String callbackId, String message, int status, boolean keepCallback) {
        send(webview, callbackId, message, status, keepCallback);
    }

    public static void execCallback(IWebview webview, String callbackId, JSONObject message, int status, boolean keepCallback) {
        send(webview, callbackId, message, status, keepCallback);
    }

    private static void send(IWebview webview, String callbackId, Object message, int status, boolean keepCallback) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", status);
            result.put("message", message == null ? JSONObject.NULL : message);
            result.put("keepCallback", keepCallback);
        } catch (JSONException e) {
            return;
        }
        webview.evalJS("window.__h5pCallback && window.__h5pCallback(" + JSONObject.quote(callbackId) + ", " + result + ");");
    }
}
