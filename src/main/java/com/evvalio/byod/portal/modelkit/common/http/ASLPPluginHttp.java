/*
 * Bridges calls from a page hosted in the io.dcloud web runtime to native request code, and
 * answers each call through JSUtil.execCallback under the callback id the page passed as its first
 * argument. requestASLP hands the page's JSON parameter string to the static requestResult.
 * requestResult registers sid and cookie listeners on AslpUtil, then builds and starts an
 * AslpAsyncTask. getSid either returns the sid held by PortalEnv or logs in again with stored
 * credentials to obtain a new one, and showFile opens a downloaded file. Both request paths turn
 * network exceptions into localized messages by matching the cause's class name and message text.
 */
package com.evvalio.byod.portal.modelkit.common.http;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evvalio.apps.tools.aslp.AslpAsyncTask;
import com.evvalio.apps.tools.aslp.AslpCallBack;
import com.evvalio.apps.tools.aslp.AslpCookieUpdateListener;
import com.evvalio.apps.tools.aslp.AslpError;
import com.evvalio.apps.tools.aslp.AslpSidUpdateListener;
import com.evvalio.apps.tools.aslp.AslpUtil;
import com.evvalio.apps.tools.crypto.Crypto;
import com.evvalio.apps.tools.crypto.MD5;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.policy.PolicyManagerUtil;
import com.evvalio.byod.portal.modelkit.common.util.OpenFileUtil;
import com.evvalio.byod.portal.modellib.receiver.ReceiverAdmin;
import com.evvalio.byod.portal.util.NetWorkUtils;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.alibaba.fastjson.JSON;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;

public class ASLPPluginHttp extends StandardFeature {
    private final String[] imgTypes = {".jpg", ".gif", ".tif", ".tiff", ".bmp",
            ".jpeg2000", ".psd", ".png", ".svg", ".pcx", ".dxf", ".wmf", ".emf",
            ".eps", ".tga"};
    @Override
    public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {
        super.onStart(pContext, pSavedInstanceState, pRuntimeArgs);
    }

    /**
     * @param pJsObject hbuilder的view
     * @param args      参数，  String CallBackID是个标识
     *                  String JsonParams 是请求网络的参数,json交给原生端处理
     */
    public void requestASLP(IWebview pJsObject, JSONArray args) {
        // args[0] is the id every reply is sent under, and args[1] is a JSON string that
        // requestResult reads for aslpName, sourceAppId and jsonParams; optString yields an empty
        // string for a missing index.
        final String CallBackID = args.optString(0);
        String jsonParam = args.optString(1);
        // The web view's context supplies the localized error strings and the connectivity check
        // in onError, while the request itself is given the activity's application context.
        final Context context = pJsObject.getContext();
        requestResult( pJsObject.getActivity().getApplicationContext(), jsonParam,new AslpCallBack(){

            @Override
            public void onUpdateLoadProgressChanged(int pNewProgress) {

            }

            @Override
            public void onSuccess(String pResponse) {
                try {
                    // The response must parse as a JSON object; if it does not, the exception is
                    // only printed and no callback reaches the page for this id.
                    org.json.JSONObject payload = new org.json.JSONObject(pResponse);
                    JSUtil.execCallback(pJsObject, CallBackID, payload, JSUtil.OK, false);
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailer(int pErrorCode, String pErrorMessage) {
                // A failure reported by the request is passed to the page unchanged, as an error
                // result carrying the failure message.
                JSUtil.execCallback(pJsObject, CallBackID, pErrorMessage, JSUtil.ERROR, false);
            }

            @Override
            public void onError(AslpError pError) {
                Throwable pThrowable = pError.getCause();
                if (pThrowable != null) {
                    String clazz = pThrowable.getClass().getName();
                    // getMessage() can be null for these exceptions, so an empty message is
                    // checked instead.
                    String causeMessage = pThrowable.getMessage() == null ? "" : pThrowable.getMessage();
                    // Matching uses the exact class name, so UnknownHostException and
                    // SocketTimeoutException, though subclasses of IOException, reach their own
                    // branches below rather than this one, and other subclasses fall to the
                    // generic branch.
                    if(clazz.equals("java.io.IOException")){
                        // An IOException whose message says the host was not verified gets the
                        // host-exception message; any other plain IOException is reported as a
                        // general network failure.
                        if(causeMessage.contains("was not verified")){
                            JSUtil.execCallback(pJsObject, CallBackID, context.getString(R.string.msg_exception_host), JSUtil.ERROR, false);
                        }else {
                            JSUtil.execCallback(pJsObject, CallBackID, context.getString(R.string.msg_network_fail), JSUtil.ERROR, false);
                        }
                    }else if(clazz.equals("java.net.ConnectException")){
                        // A ConnectException is split by its message text into four outcomes:
                        // refused, connect failed, timed out, or anything else, which is reported
                        // as a general network failure.
                        if(causeMessage.contains("Connection refused") ){
                            JSUtil.execCallback(pJsObject, CallBackID, context.getString(R.string.msg_exception_reconnect), JSUtil.ERROR, false);
                        }else if(causeMessage.contains("connect failed")) {
                            // For a connect failure, the device's connectivity chooses the
                            // message: msg_network_fail1 when NetWorkUtils reports no network,
                            // msg_network_fail when a network is present.
                            if(!NetWorkUtils.isNet(context)){
                                JSUtil.execCallback(pJsObject, CallBackID, context.getString(R.string.msg_network_fail1), JSUtil.ERROR, false);
                            }else{
                                JSUtil.execCallback(pJsObject, CallBackID, context.getString(R.string.msg_network_fail), JSUtil.ERROR, false);
                            }
                        }else if(causeMessage.contains("Connection timed out")){
                            JSUtil.execCallback(pJsObject, CallBackID, context.getString(R.string.msg_exception_connecttimeout), JSUtil.ERROR, false);
                        }else {
                            JSUtil.execCallback(pJsObject, CallBackID, context.getString(R.string.msg_network_fail), JSUtil.ERROR, false);
                        }
                    }else if(clazz.equals("java.net.UnknownHostException")){
                        JSUtil.execCallback(pJsObject, CallBackID, context.getString(R.string.msg_exception_unknownhost), JSUtil.ERROR, false);
                    }else if(clazz.equals("java.net.SocketTimeoutException")){
                        JSUtil.execCallback(pJsObject, CallBackID, context.getString(R.string.msg_exception_connecttimeout), JSUtil.ERROR, false);
                    }else{
                        // Exception types not listed above, and errors with no cause at all,
                        // report the AslpError's own message.
                        JSUtil.execCallback(pJsObject, CallBackID, pError.getMessage(), JSUtil.ERROR, false);
                    }
                }else{
                    JSUtil.execCallback(pJsObject, CallBackID, pError.getMessage(), JSUtil.ERROR, false);
                }
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * @param pJsObject hbuilder的view
     * @param args      参数，  String CallBackID是个标识
     *                 是和否是重新取得一个新的sid
     */
    public void getSid(IWebview pJsObject, JSONArray args) {
        final String CallBackID = args.optString(0);
        // optBoolean gives false when args[1] is missing or cannot be read as a boolean, so the
        // cached sid is returned unless the page explicitly asks for a refresh.
        boolean isrefrush = args.optBoolean(1);
        final Context context = pJsObject.getContext();
        if (isrefrush) {
            // This callback uses the AslpCallBack and AslpError types from this module's aslp
            // subpackage, not the library types used by requestASLP, but classifies errors in the
            // same way.
            com.evvalio.byod.portal.modelkit.common.http.aslp.AslpCallBack callback = new com.evvalio.byod.portal.modelkit.common.http.aslp.AslpCallBack() {
                @Override
                public void onSuccess(String pResponse) {
                    // The response is expected as an object with a data object holding sid; the
                    // new sid is stored in PortalEnv and then read back, so the page receives the
                    // value PortalEnv holds after the update.
                    com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSONObject.parseObject(pResponse).getJSONObject("data");
                    PortalEnv.getInstance().setSid(obj.getString("sid"));
                    String sid = PortalEnv.getInstance().getSid();
                    JSUtil.execCallback(pJsObject, CallBackID, sid, JSUtil.OK, false);
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFailer(int failerCode, String failerMsg) {
                    // 调用回调返回错误的
                    JSUtil.execCallback(pJsObject, CallBackID, failerMsg, JSUtil.ERROR, false);
                }

                @Override
                public void onError(com.evvalio.byod.portal.modelkit.common.http.aslp.AslpError pError) {
                    Throwable pThrowable = pError.getCause();
                    if (pThrowable != null) {
                        String clazz = pThrowable.getClass().getName();
                        String causeMessage = pThrowable.getMessage() == null ? "" : pThrowable.getMessage();
                        if(clazz.equals("java.io.IOException")){
                            if(causeMessage.contains("was not verified")){
                                JSUtil.execCallback(pJsObject, CallBackID, context.getString(R.string.msg_exception_host), JSUtil.ERROR, false);
                            }else {
                                JSUtil.execCallback(pJsObject, CallBackID, context.getString(R.string.msg_network_fail), JSUtil.ERROR, false);
                            }
                        }else if(clazz.equals("java.net.ConnectException")){
                            if(causeMessage.contains("Connection refused") ){
                                JSUtil.execCallback(pJsObject, CallBackID, context.getString(R.string.msg_exception_reconnect), JSUtil.ERROR, false);
                            }else if(causeMessage.contains("connect failed")) {
                                if(!NetWorkUtils.isNet(context)){
                                    JSUtil.execCallback(pJsObject, CallBackID, context.getString(R.string.msg_network_fail1), JSUtil.ERROR, false);
                                }else{
                                    JSUtil.execCallback(pJsObject, CallBackID, context.getString(R.string.msg_network_fail), JSUtil.ERROR, false);
                                }
                            }else if(causeMessage.contains("Connection timed out")){
                                JSUtil.execCallback(pJsObject, CallBackID, context.getString(R.string.msg_exception_connecttimeout), JSUtil.ERROR, false);
                            }else {
                                JSUtil.execCallback(pJsObject, CallBackID, context.getString(R.string.msg_network_fail), JSUtil.ERROR, false);
                            }
                        }else if(clazz.equals("java.net.UnknownHostException")){
                            JSUtil.execCallback(pJsObject, CallBackID, context.getString(R.string.msg_exception_unknownhost), JSUtil.ERROR, false);
                        }else if(clazz.equals("java.net.SocketTimeoutException")){
                            JSUtil.execCallback(pJsObject, CallBackID, context.getString(R.string.msg_exception_connecttimeout), JSUtil.ERROR, false);
                        }else{
                            JSUtil.execCallback(pJsObject, CallBackID, pError.getMessage(), JSUtil.ERROR, false);
                        }
                    }else{
                        JSUtil.execCallback(pJsObject, CallBackID, pError.getMessage(), JSUtil.ERROR, false);
                    }
                }
            };

            PreferenceHelper.getDomain(context);
            PreferenceHelper.getUID(context);
            // Logs in again with the stored domain and UID and the stored encrypted password,
            // decrypted with MD5_32 of the device id as the key; the device object itself is
            // passed along with the login.
            RequestHelper.reLogin(
                    pJsObject.getActivity(), PreferenceHelper.getDomain(context),
                    PreferenceHelper.getUID(context),
                    Crypto.decrypt(
                            context,
                            MD5.MD5_32(PortalEnv.getInstance().getDevice()
                                    .getDeviceId()),
                            PreferenceHelper.getPasswordEncrypt(context)
                    ),
                    PortalEnv.getInstance().getDevice(),
                    callback
            );

        } else {
            // Without a refresh request the sid already held by PortalEnv is returned at once,
            // with no network call.
            JSUtil.execCallback(pJsObject, CallBackID, PortalEnv.getInstance().getSid(), JSUtil.OK, false);
        }
    }

    /**
     * 打开文件
     */
    public void showFile(IWebview pJsObject, JSONArray args) {
        final String CallBackID = args.optString(0);
        final String filePath = args.optString(1);
        final Context context = pJsObject.getContext();
        // An empty or missing path is answered here with an error string; otherwise OpenFileUtil
        // receives the callback id and the view so it can answer the page itself.
        if (TextUtils.isEmpty(filePath)) {
            JSUtil.execCallback(pJsObject, CallBackID, MyApplication.getInstance().getString(R.string.portal_filepath_none), JSUtil.ERROR, false);
        }else{
            OpenFileUtil.openHbuliderDownloadFile(context,filePath,CallBackID,pJsObject);
        }
    }

    /**
     * 原始请求
     */
    public static void requestResult(
            final Context context, String strParams, final AslpCallBack pCall) {
        // strParams must be a JSON object string; absent keys leave aslpName and sourceAppId empty
        // and the request body an empty JSON object, and the request is still sent.
        String aslpName = "", sourceAppId = "";
        com.alibaba.fastjson.JSONObject javaPotalJson = new com.alibaba.fastjson.JSONObject();
        com.alibaba.fastjson.JSONObject paramsJson = JSON.parseObject(strParams);
        if (paramsJson.containsKey("aslpName")) {
            aslpName = paramsJson.getString("aslpName");
        }
        if (paramsJson.containsKey("sourceAppId")) {
            sourceAppId = paramsJson.getString("sourceAppId");
        }
        if (paramsJson.containsKey("jsonParams")) {
            String jsonParams = paramsJson.getString("jsonParams");
            if (!TextUtils.isEmpty(jsonParams)) {
                try {
                    // If jsonParams is not valid JSON the error is only printed and the empty
                    // object created above is sent as the body instead.
                    javaPotalJson = JSON.parseObject(jsonParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Handles sid and MDM-flag updates delivered through AslpUtil, persisting them in
        // PreferenceHelper.
        AslpSidUpdateListener sidUpdateListener = new AslpSidUpdateListener() {

            @Override
            public void onUpdate(String sid, String mdmEnable) {
                // Empty values are ignored, so an update that carries no sid keeps the sid already
                // stored.
                if (!TextUtils.isEmpty(sid)) {
                    PreferenceHelper.setSid(context, sid);
                }
                if (!TextUtils.isEmpty(mdmEnable)) {
                    if (mdmEnable.equals("true")) {
                        // The stored flag is read before it is overwritten, so the pending MDM
                        // update is flagged only on a change from disabled to enabled.
                        if (!PreferenceHelper.isMdmEnabled(context)) {
                            PreferenceHelper.setMdmUpdate(MyApplication.getInstance(), true);
                        }
                        PreferenceHelper.setMdmEnabled(context, true);
                    } else if (mdmEnable.equals("false")) {
                        // The flag is written false and then read back through the application
                        // instance; when it reads false the ReceiverAdmin device-admin component
                        // is removed. A value other than "true" or "false" changes nothing.
                        PreferenceHelper.setMdmEnabled(context, false);
                        if (!PreferenceHelper.isMdmEnabled(MyApplication.getInstance())) {
                            DevicePolicyManager devicepolicymanager =
                                    (DevicePolicyManager) MyApplication.getInstance().getSystemService(Context.DEVICE_POLICY_SERVICE);
                            ComponentName componentname =
                                    new ComponentName(MyApplication.getInstance(), ReceiverAdmin.class);
                            PolicyManagerUtil.removeActiveAdmin(devicepolicymanager, componentname);
                        }
                    }
                }
            }
        };
        // Both listeners are registered before the task is created and started, so they are in
        // place for any update the task reports.
        AslpUtil.setAslpSidUpdateListener(sidUpdateListener);
        AslpCookieUpdateListener cookieUpdateListener = new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String cookie) {
                if (!TextUtils.isEmpty(cookie)) {
                    PreferenceHelper.setWebCookie(MyApplication.getInstance(), cookie);
                }
            }
        };
        Log.i("CJT","ASLPPluginHttp");
        AslpUtil.setCookieListener(cookieUpdateListener);

        // The body is the jsonParams object serialized and encoded with Uri.encode; domain and sid
        // come from PreferenceHelper, so a sid saved by the listener above is the one the next
        // request sends.
        AslpAsyncTask task = AslpUtil.createAslpTask(
                context,
                PreferenceHelper.getDomain(context),
                sourceAppId,
                aslpName, Uri.encode(javaPotalJson.toString()),
                PreferenceHelper.getSid(context));
        // The callback is attached before execute so pCall receives the task's outcome.
        task.setCallBack(pCall);
        task.execute();
    }



}
