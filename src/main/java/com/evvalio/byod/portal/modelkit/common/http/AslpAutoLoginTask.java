/*
 * Runs an ASLP request and, the first time the server answers with error code 401, logs in again
 * in the background and replays the request with the new session. onPostExecute sorts the response
 * by exception, HTTP status, JSON "result" and "errorCode", and reports each case to the callback
 * or to the AwsClient back-login listener. login builds a CLIENT_MOBILE_USER_LOGIN URL from the
 * stored domain and device data and runs it through an AslpReLoginTask. On success it saves the
 * login data, puts the new sid into the original URL and runs that URL through a second
 * AslpReLoginTask with the original callback. AslpReLoginTask never logs in by itself, so one
 * failed request leads to at most one re-login.
 */
package com.evvalio.byod.portal.modelkit.common.http;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.evvalio.apps.tools.crypto.Crypto;
import com.evvalio.apps.tools.crypto.MD5;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpAsyncTask;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpCallBack;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpError;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpResponse;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.model.Device;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.byod.portal.util.SecurityPolicy;
import com.finddreams.languagelib.MultiLanguageUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AslpAutoLoginTask extends AslpAsyncTask {

    /**
     * Always this task. The login success handler reads this task's URL and callback through this
     * field to rebuild and replay the request.
     */
    private AslpAutoLoginTask retryTask = this;
    /**
     * Set on the first 401. A later 401 reported to this same task goes to onFailer with its
     * message and does not start another login.
     */
    private boolean retried = false;
    /**
     * Passed to the back-login listener and reused for the login request and the preference
     * lookups.
     */
    private Context context;
    public AslpAutoLoginTask(AslpCallBack callBack,Context context) {
        super(callBack);
        this.context = context;
    }

    public AslpAutoLoginTask getRetryTask() {
        return retryTask;
    }

    /**
     * A transport exception or a non-200 status goes to onError. A body that is not JSON, or lacks
     * "result" or "msg", ends in onError with 7001. An "ok" result goes to onSuccess with the raw
     * body, and any other result is handled by error code.
     */
    @Override
    protected void onPostExecute(AslpResponse result) {
        if (result.getException() != null) {
            callBack.onError(result.getException());
        } else {
            if (result.getResponseCode() != HttpURLConnection.HTTP_OK) {
                callBack.onError(new AslpError(result.getResponseCode()));
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result.getResult());
                    if(!jsonObject.get("result").equals("ok")){
                        // For a non-ok result, a check runs unless the listener takes error logins
                        // itself: a CLIENT_MOBILE_USER_LOGIN request whose result is "error" goes
                        // to the listener's onErrorLogin, and the callback hears nothing more.
                        if(AwsClient.getInstance().getAwsBackLoginListener() != null && AwsClient.getInstance().getAwsBackLoginListener().isNeedExecuteErrorLogin(context)){

                        }else{
                            // The cmd query parameter of this task's own URL is what tells a login
                            // request apart from an ordinary one.
                            Uri retryuri = Uri.parse(retryTask.getUrl());
                            String cmd = retryuri.getQueryParameter("cmd");
                            if(!(retryuri.getQueryParameter("cmd") != null && retryuri.getQueryParameter("cmd").equals("CLIENT_MOBILE_USER_LOGIN") && jsonObject.get("result").equals("error"))){
                            }else{
                                if(AwsClient.getInstance().getAwsBackLoginListener() != null){
                                    AwsClient.getInstance().getAwsBackLoginListener().onErrorLogin(context,jsonObject.getString("msg"));
                                }
                                return;
                            }
                        }

                        // A body without errorCode keeps -1 and falls through to the generic
                        // onFailer branch.
                        int errorCode = -1;
                        if (jsonObject.has("errorCode")) {
                            errorCode = jsonObject.getInt("errorCode");
                        }
                        String msg = jsonObject.getString("msg");
                        // On the first 401 the callback gets onFailer(401, null), so it has no
                        // message text to show. A background login with the saved user id and
                        // password follows. If the replayed request also gets 401, that second one
                        // is reported by the AslpReLoginTask, not here.
                        if (errorCode == 401 && !retried) {//需要登录
                            retried = true;
                            callBack.onFailer(errorCode, null);
                            try {
                                // The saved password is decrypted with the 32-character MD5 of the
                                // current device id as the key.
                                login(context, PreferenceHelper.getUID(context),Crypto.decrypt(context, MD5.MD5_32(PortalEnv.getInstance().getDevice().getDeviceId()),PreferenceHelper.getPasswordEncrypt(context)), PortalEnv.getInstance().getDevice());
                            } catch (Exception e) {
                                // A failure while decrypting or starting the login is only
                                // printed. The callback already got its onFailer and hears nothing
                                // further.
                                e.printStackTrace();
                            }
                        } else if (errorCode == 403) {
                            // A 403 goes to onFailer with the message when the listener takes
                            // error logins. Otherwise a failed login request goes to onErrorLogin,
                            // and anything else goes to onFailer.
                            if(AwsClient.getInstance().getAwsBackLoginListener() != null && AwsClient.getInstance().getAwsBackLoginListener().isNeedExecuteErrorLogin(context)){
                                callBack.onFailer(errorCode, jsonObject.getString("msg"));
                            }else{
                                Uri retryuri = Uri.parse(retryTask.getUrl());
                                String cmd = retryuri.getQueryParameter("cmd");
                                if(!(retryuri.getQueryParameter("cmd") != null && retryuri.getQueryParameter("cmd").equals("CLIENT_MOBILE_USER_LOGIN") && jsonObject.get("result").equals("error"))){
                                    callBack.onFailer(errorCode, msg);
                                }else{
                                    if(AwsClient.getInstance().getAwsBackLoginListener() != null){
                                        AwsClient.getInstance().getAwsBackLoginListener().onErrorLogin(context,jsonObject.getString("msg"));
                                    }
                                }
                            }
                        } else {
                            // Any other code, including -1 and a repeated 401, reaches the
                            // callback with the server message.
                            callBack.onFailer(errorCode, jsonObject.getString("msg"));
                        }

                    }else{
                        // Success passes the unparsed body, so the callback does its own parsing.
                        callBack.onSuccess(result.getResult());
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onError(new AslpError(7001));
                }
            }
        }
    }
    /**
     * Builds the login URL and runs it through AslpReLoginTask. On success the callback stores the
     * new session and replays this task's URL; on failure it passes the result to this task's
     * original callback.
     */
    public void login(Context context, String uid, String password, Device device) {
        PortalEnv.getInstance().setDevice(device);
        StringBuilder urlBuilder = new StringBuilder();

        TelephonyManager mTelephonyMgr = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        //获取本机号码
        String phoneNumber = mTelephonyMgr.getLine1Number();

        // The URL is the saved domain plus /r/jd?, followed by name=value pairs joined with &.
        urlBuilder.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("cmd", "CLIENT_MOBILE_USER_LOGIN"));
        // Only the user id and the password go through Uri.encode. Every other value is appended
        // as it is.
        values.add(new BasicNameValuePair("userid", Uri.encode(uid)));
        values.add(new BasicNameValuePair("pwd", Uri.encode(password)));
        values.add(new BasicNameValuePair("deviceType", String.valueOf(device.getDeviceType())));
        values.add(new BasicNameValuePair("deviceId", device.getDeviceId()));
        values.add(new BasicNameValuePair("deviceBrand", device.getDeviceBrand()));
        String deviceModel = device.getDeviceModel();
        // A model longer than 32 characters is cut to its first 31. For example, a 40-character
        // model is sent as 31 characters, and a model of exactly 32 is sent whole.
        if (deviceModel.length() > 32) {
            deviceModel = deviceModel.substring(0, 31);
        }
        values.add(new BasicNameValuePair("deviceModel", deviceModel));
        values.add(new BasicNameValuePair("osName", device.getOsName()));
        // getLine1Number can return null, and a null number is sent as an empty value.
        values.add(new BasicNameValuePair("phoneNumber", phoneNumber == null ? "" : phoneNumber));
        values.add(new BasicNameValuePair("root", String.valueOf(SecurityPolicy.isRoot(MyApplication.getInstance()))));
        // Language type 1 gives "en". Type 2 and every other value give "cn".
        int lan = MultiLanguageUtil.getInstance().getLanguageLocaleType();
        String lang = "cn";
        if(lan == 2){
            lang = "cn";
        }else if (lan == 1){
            lang = "en";
        }
        values.add(new BasicNameValuePair("lang", lang));
        for (NameValuePair pair : values) {
            urlBuilder.append(pair.getName()).append("=").append(pair.getValue()).append("&");
        }
        // Drops the trailing & left by the loop. The list always has entries, so the last
        // character here is that &.
        urlBuilder.deleteCharAt(urlBuilder.length() - 1);

        // Built with a plain Context and no progress message, so no dialog is shown and its
        // onError shows no toast. Failures are forwarded to the original callback instead.
        CallBackWithProgress aslpCallBack = new CallBackWithProgress(context) {
            @Override
            protected void onSuccess(com.alibaba.fastjson.JSONObject jsonResult) {
                // jsonResult is the "data" object of the login response. It is stored as the
                // current login, and its installedApps array is stored as update info.
                RequestHelper.commonLogin(uid, context, jsonResult);
                PortalEnv.getInstance().setUpdateInfo(jsonResult.getJSONArray("installedApps"));

                String retryUrl = retryTask.getUrl();
                // Only URLs carrying &authentication= are rewritten. Other URLs are replayed
                // unchanged.
                if (retryUrl.contains("&authentication=")) {

                    // Splits the query after ? on & and keeps the authentication item and the
                    // params item. For example, with new sid NEW,
                    // ?cmd=X&authentication=OLD&params={"sid":"OLD"} becomes
                    // ?cmd=X&authentication=NEW&params={"sid":"NEW"}.
                    String paramsString = retryUrl.substring(retryUrl.indexOf("?") + 1, retryUrl.length());
                    String[] item = paramsString.split("&");
                    String authentication = null;
                    String results = null;
                    for (String s : item) {
                        if (s.contains("authentication=")) {
                            authentication = s;
                        } else if (s.contains("params=")) {
                            results = s;
                        }
                    }

                    String sid = jsonResult.getString("sid");
                    String replace = "authentication=" + sid;

                    // The params value is parsed as JSON, and its sid is replaced only if it
                    // already has one. Params that cannot be parsed are left as they were, and the
                    // authentication swap still happens.
                    if (results != null) {
                        try {
                            String trim = results.replace("params=", "");
                            JSONObject json = new JSONObject(trim);
                            if (json.has("sid")) {
                                json.put("sid", sid);
                            }
                            retryUrl = retryUrl.replace(results, "params=" + json.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    retryUrl = retryUrl.replace(authentication, replace);
                }

                // sid is read above before it is removed here, so the saved info holds all of the
                // login data except the session id.
                jsonResult.remove("sid");
                PreferenceHelper.setInfo(context, jsonResult.toJSONString());

                // The replay uses the original callback and an AslpReLoginTask, which reports a
                // second 401 and does not log in again.
                AslpReLoginTask aslpReLoginTask = new AslpReLoginTask(retryTask.getCallBack(),context);
                aslpReLoginTask.execute(retryUrl);
            }

            @Override
            public void onFailer(int errorCode, String msg) {
                // A failed login is reported to the original request's callback as if the replayed
                // request had failed.
                retryTask.getCallBack().onFailer(errorCode, msg);
            }

            @Override
            public void onError(AslpError exception) {
                retryTask.getCallBack().onError(exception);
            }
        };

        // The login itself also runs through AslpReLoginTask, so a 401 on the login request does
        // not start another login.
        AslpReLoginTask aslpReLoginTask = new AslpReLoginTask(aslpCallBack,context);
        aslpReLoginTask.execute(urlBuilder.toString());
    }
}
