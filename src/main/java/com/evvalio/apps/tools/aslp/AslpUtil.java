/*
 * Builds ASLP request URLs and wraps each in an AslpAutoSessionTask, either starting it at once or
 * returning it unstarted. Two static listeners, set through the setters, are attached to every
 * task created while they are non-null, so one registration serves all later requests.
 */
package com.evvalio.apps.tools.aslp;

import android.content.Context;

public class AslpUtil {
    private static AslpSidUpdateListener listener;
    private static AslpCookieUpdateListener cookieListener;
    /**
     *
     * @param domain host
     * @param sourceAppId 所属应用ID
     * @param aslpName ASLP名称
     * @param jsonParams JSON（已转成字符串）
     * @param auth SID认证
     */
    public static void requestAslp(Context context, String domain, String sourceAppId, String aslpName, String jsonParams, String auth, AslpCallBack callBack){
        StringBuilder urlBuilder = new StringBuilder();
        // Parts are appended as given, without encoding; e.g. domain "h", sourceAppId "a",
        // aslpName "n", params "{}" and auth "s" give
        // "h/r/jd?cmd=API_CALL_ASLP&sourceAppId=a&aslp=n&params={}&authentication=s", the layout
        // the relogin splits on '&' to rewrite the sid.
        urlBuilder.append(domain).append("/r/jd?cmd=API_CALL_ASLP&sourceAppId=").append(sourceAppId)
                .append("&aslp=").append(aslpName).append("&params=").append(jsonParams).append("&authentication=").append(auth);
        AslpAutoSessionTask aslpAutoSessionTask = new AslpAutoSessionTask(callBack, context);
        aslpAutoSessionTask.setUrl(urlBuilder.toString());
        // The listener is stored in the task here, so a later setAslpSidUpdateListener call
        // doesn't change tasks already created.
        if (listener != null) {
            aslpAutoSessionTask.setSidUpdateListener(listener);
        }
        if (cookieListener != null) {
            aslpAutoSessionTask.setCookieListener(cookieListener);
        }
        // Started right away; the createAslpTask variants leave execute to the caller.
        aslpAutoSessionTask.execute();
    }


    /**
     *
     * @param domain host
     * @param sourceAppId 所属应用ID
     * @param aslpName ASLP名称
     * @param jsonParams JSON（已转成字符串）
     * @param auth SID认证
     * @return AslpAsyncTask
     */
    public static AslpAsyncTask createAslpTask(Context context, String domain, String sourceAppId, String aslpName, String jsonParams, String auth, AslpCallBack callBack){
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(domain).append("/r/jd?cmd=API_CALL_ASLP&sourceAppId=").append(sourceAppId)
                .append("&aslp=").append(aslpName).append("&params=").append(jsonParams).append("&authentication=").append(auth);
        AslpAutoSessionTask aslpAutoSessionTask = new AslpAutoSessionTask(callBack, context);
        aslpAutoSessionTask.setUrl(urlBuilder.toString());
        if (listener != null) {
            aslpAutoSessionTask.setSidUpdateListener(listener);
        }
        if (cookieListener != null) {
            aslpAutoSessionTask.setCookieListener(cookieListener);
        }
        // Returned unstarted; the caller executes it once.
        return aslpAutoSessionTask;
    }

    /**
     *
     * @param domain host
     * @param sourceAppId 所属应用ID
     * @param aslpName ASLP名称
     * @param jsonParams JSON（已转成字符串）
     * @param auth SID认证
     * @return AslpAsyncTask
     */
    public static AslpAsyncTask createAslpTask(Context context, String domain, String sourceAppId, String aslpName, String jsonParams, String auth){
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(domain).append("/r/jd?cmd=API_CALL_ASLP&sourceAppId=").append(sourceAppId)
                .append("&aslp=").append(aslpName).append("&params=").append(jsonParams).append("&authentication=").append(auth);
        // This task is built without a callback.
        AslpAutoSessionTask aslpAutoSessionTask = new AslpAutoSessionTask(context);
        aslpAutoSessionTask.setUrl(urlBuilder.toString());
        if (listener != null) {
            aslpAutoSessionTask.setSidUpdateListener(listener);
        }
        if (cookieListener != null) {
            aslpAutoSessionTask.setCookieListener(cookieListener);
        }
        return aslpAutoSessionTask;
    }


    /**
     * Shared by every task created afterwards; passing null stops it being attached.
     */
    public static void setAslpSidUpdateListener(AslpSidUpdateListener aslpSidUpdateListener){
        listener = aslpSidUpdateListener;
    }

    /**
     * Attached to tasks as they are created, in the same way as the sid listener.
     */
    public static void setCookieListener(AslpCookieUpdateListener cookieListener) {
        AslpUtil.cookieListener = cookieListener;
    }
}
