/*
 * Runs a portal request and interprets its JSON reply, with automatic re-login. An error or
 * non-200 status goes to callback.onError, a body whose result is "ok" goes to onSuccess, and
 * other results are routed by errorCode. On a first 401 the task calls login with the stored user
 * id and a decrypted stored password. login sends a CLIENT_MOBILE_USER_LOGIN request and, once
 * that succeeds, puts the new sid into this task's URL and replays that URL through a new
 * ApiResponseTask with the same callback.
 */
package com.evvalio.byod.portal.modellib.http;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.evvalio.apps.tools.crypto.Crypto;
import com.evvalio.apps.tools.crypto.MD5;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.http.aslp.AslpCallback;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.http.aslp.AslpRequestTask;
import com.evvalio.byod.portal.modellib.http.aslp.AslpResponse2;
import com.evvalio.byod.portal.modellib.model.Device;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.byod.portal.util.SecurityPolicy;
import com.alibaba.fastjson.JSONArray;
import com.finddreams.languagelib.MultiLanguageUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AslpRequestTask {
    /**
     * Lets the anonymous callback inside login reach this task's URL and callback, which the
     * success path parses, rewrites and reuses.
     */
    private LoginTask self = this;

    @Override
    protected void onPostExecute(AslpResponse2 result) {
        handleResponse(result);
    }

    private Context context;

    public LoginTask(AslpCallback callback, Context context) {
        super(callback);
        this.context = context;
    }

    /**
     * Set on the first 401, so a later 401 handled by this same instance falls through to onFailer
     * instead of logging in again.
     */
    private boolean retried = false;

    @Override
    protected void handleResponse(AslpResponse2 aslpResponse) {
        // Transport errors and non-200 statuses are reported before any parsing, so the JSON path
        // below only sees HTTP 200 bodies.
        if (aslpResponse.getError() != null) {
            callback.onError(aslpResponse.getError());
        } else if (aslpResponse.getStatusCode() != HttpURLConnection.HTTP_OK) {
            callback.onError(new AslpError(aslpResponse.getStatusCode()));
        } else {
            JSONObject response = null;
            try {
                response = new JSONObject(aslpResponse.getBody());
                // Any result other than "ok" is a failure. A missing result or msg key throws
                // JSONException, which ends in AslpError 7001.
                if (!response.get("result").equals("ok")) {
                    // When the back-login listener wants error-login handling, nothing happens
                    // here and control goes on to the errorCode checks. Otherwise a failed login
                    // request (cmd CLIENT_MOBILE_USER_LOGIN with result "error") goes to the
                    // listener's onErrorLogin and processing stops.
                    if (AwsClient.getInstance().getAwsBackLoginListener() != null && AwsClient.getInstance().getAwsBackLoginListener().isNeedExecuteErrorLogin(context)) {

                    } else {
                        Uri url = Uri.parse(self.getUrl());
                        String cmd = url.getQueryParameter("cmd");
                        if (url.getQueryParameter("cmd") != null && url.getQueryParameter("cmd").equals("CLIENT_MOBILE_USER_LOGIN")) {
                            if (response.get("result").equals("error")) {
                                if (AwsClient.getInstance().getAwsBackLoginListener() != null) {
                                    AwsClient.getInstance().getAwsBackLoginListener().onErrorLogin(context, response.getString("msg"));
                                }
                                return;
                            }
                        }
                    }
                    // errorCode stays -1 when the reply has none, which lands in the final
                    // onFailer branch.
                    int errorCode = -1;
                    if (response.has("errorCode")) {
                        errorCode = response.getInt("errorCode");
                    }
                    String msg = response.getString("msg");
                    // 401 时只自动重新登录一次
                    if (errorCode == 401 && !retried) {
                        retried = true;
                        // The caller hears about the 401 first, with a null message; the replayed
                        // request later reports through getCallback().
                        callback.onFailer(errorCode, null);
                        try {
                            // The decryption key is MD5_32 of the current device id. Any exception
                            // here is only printed, and the caller gets no further callback.
                            login(context, PreferenceHelper.getUID(context), Crypto.decrypt(context, MD5.MD5_32(PortalEnv.getInstance().getDevice().getDeviceId()), PreferenceHelper.getPasswordEncrypt(context)), PortalEnv.getInstance().getDevice());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (errorCode == 403) {
                        // For 403 the listener decides again. If it wants error-login handling,
                        // the message goes to onFailer. Otherwise a failed login request goes to
                        // onErrorLogin and returns, and a 403 on any other request reaches
                        // onFailer.
                        if (AwsClient.getInstance().getAwsBackLoginListener() != null && AwsClient.getInstance().getAwsBackLoginListener().isNeedExecuteErrorLogin(context)) {
                            callback.onFailer(errorCode, response.getString("msg"));

                        } else {
                            Uri url = Uri.parse(self.getUrl());
                            String cmd = url.getQueryParameter("cmd");
                            if (url.getQueryParameter("cmd") != null && url.getQueryParameter("cmd").equals("CLIENT_MOBILE_USER_LOGIN")) {
                                if (response.get("result").equals("error")) {
                                    if (AwsClient.getInstance().getAwsBackLoginListener() != null) {
                                        AwsClient.getInstance().getAwsBackLoginListener().onErrorLogin(context, response.getString("msg"));
                                    }
                                    return;
                                }
                            }
                            callback.onFailer(errorCode, msg);
                        }

                    } else {
                        callback.onFailer(errorCode, response.getString("msg"));
                    }


                } else {
                    callback.onSuccess(aslpResponse.getBody());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A body that is not JSON, or that lacks the expected keys, becomes AslpError
                // 7001.
                callback.onError(new AslpError(7001));
            }
        }
    }

    public void login(final Context context, final String userId, String pwd, final Device device) {
        // Stores the device globally first, so a later 401 re-login in handleResponse derives its
        // key from this same device.
        PortalEnv.getInstance().setDevice(device);

        StringBuilder urlSb = new StringBuilder();
        TelephonyManager tm = (TelephonyManager) AwsClient.getInstance().getmContext().getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = "";
        try {
            // getLine1Number can throw without phone permission. The number then stays empty, and
            // a null result is also sent as empty below.
            phoneNumber = tm.getLine1Number();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String deviceName = device.getDeviceModel();
        urlSb.append(PreferenceHelper.getDomain(context)).append("/r/jd?");
        List<BasicNameValuePair> ps = new ArrayList<BasicNameValuePair>();
        ps.add(new BasicNameValuePair("cmd", "CLIENT_MOBILE_USER_LOGIN"));
        // Only userid and pwd are URI-encoded; the other values go into the query as they are.
        ps.add(new BasicNameValuePair("userid", Uri.encode(userId)));
        ps.add(new BasicNameValuePair("pwd", Uri.encode(pwd)));
        ps.add(new BasicNameValuePair("deviceType", String.valueOf(device.getDeviceType())));
        ps.add(new BasicNameValuePair("deviceId", device.getDeviceId()));
        ps.add(new BasicNameValuePair("deviceBrand", device.getDeviceBrand()));
        if (deviceName.length() > 32) {
            deviceName = deviceName.substring(0, 31);
        }
        ps.add(new BasicNameValuePair("deviceModel", deviceName));
        ps.add(new BasicNameValuePair("osName", device.getOsName()));
        ps.add(new BasicNameValuePair("phoneNumber", phoneNumber == null ? "" : phoneNumber));
        ps.add(new BasicNameValuePair("root", String.valueOf(SecurityPolicy.isRoot(AwsClient.getInstance().getmContext()))));
        String lang = "cn";
        // Locale type 1 sends "en"; 2 and every other value send "cn".
        int localMode = MultiLanguageUtil.getInstance().getLanguageLocaleType();
        if (localMode == 2) {
            lang = "cn";
        } else if (localMode == 1) {
            lang = "en";
        }
        ps.add(new BasicNameValuePair("lang", lang));
        for (NameValuePair p : ps) {
            urlSb.append(p.getName()).append("=").append(p.getValue()).append("&");
        }
        // Drops the trailing '&' left by the loop. ps always holds entries, so the last character
        // is always that '&'.
        urlSb.deleteCharAt(urlSb.length() - 1);

        // JsonResultCallback parses the login reply. Its failures and errors are forwarded to this
        // task's callback, not retried.
        ApiResponseTask apiResponseTask = new ApiResponseTask(new JsonResultCallback(context) {
            @Override
            protected void onSuccess(com.alibaba.fastjson.JSONObject data) {
                PortalApi.saveLoginInfo(userId, context, data);
                JSONArray installedApps = data.getJSONArray("installedApps");
                PortalEnv.getInstance().setUpdateInfo(installedApps);
                String url = self.getUrl();
                // Only URLs carrying an authentication parameter are rewritten; others are
                // replayed unchanged. Example: for ?cmd=X&authentication=old&params={"sid":"old"}
                // with new sid s1, authentication=old becomes authentication=s1 and params becomes
                // {"sid":"s1"}.
                if (url.contains("&authentication=")) {
                    String[] strKvs = url.substring(url.indexOf("?") + 1, url.length()).split("&");
                    String authStr = null;
                    String paramsStr = null;
                    for (String kv : strKvs) {
                        // Pairs are matched by substring, so the last pair containing
                        // authentication=, or params=, is the one kept.
                        if (!kv.contains("authentication=")) {
                            if (kv.contains("params=")) {
                                paramsStr = kv;
                            }
                        } else {
                            authStr = kv;
                        }
                    }
                    String newAuthStr = "authentication=" + data.getString("sid");
                    if (paramsStr != null) {
                        // params 内也有sid
                        try {
                            String paramsJson = paramsStr.replace("params=", "");
                            JSONObject jsonObject = new JSONObject(paramsJson);
                            // Inside params, sid is only replaced, never added. A params value
                            // that is not valid JSON is left as it was.
                            if (jsonObject.has("sid")) {
                                jsonObject.put("sid", data.getString("sid"));
                            }
                            url = url.replace(paramsStr, "params=" + jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    url = url.replace(authStr, newAuthStr);
                }
                // sid is removed before the remaining login data is saved with setInfo.
                // saveLoginInfo above received the data with sid still present.
                data.remove("sid");
                PreferenceHelper.setInfo(context, data.toJSONString());
                // Replays the rewritten URL with the caller's callback through a new
                // ApiResponseTask.
                new ApiResponseTask(self.getCallback(), context).execute(url);
            }

            @Override
            public void onFailer(int errorCode, String errorMsg) {
                self.getCallback().onFailer(errorCode, errorMsg);
            }

            @Override
            public void onError(AslpError error) {
                self.getCallback().onError(error);
            }
        }, context);
        // Sends the login request; the callback above runs when its reply arrives.
        apiResponseTask.execute(urlSb.toString());
    }

}
