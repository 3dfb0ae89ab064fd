/*
 * Runs an HTTP request through the inherited request task and turns the reply into callback calls.
 * Transport failures and non-200 statuses go to onError, and a JSON body whose result is not "ok"
 * goes to onFailer with its errorCode and msg. Any other body goes to onSuccess as the raw string.
 * Failed login commands may instead be handed to the back-login listener held by AwsClient.
 */
package com.evvalio.byod.portal.modellib.http;

import android.content.Context;
import android.net.Uri;

import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.http.aslp.AslpRequestTask;
import com.evvalio.byod.portal.modellib.http.aslp.AslpCallback;
import com.evvalio.byod.portal.modellib.http.aslp.AslpResponse2;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponseTask extends AslpRequestTask {
    private ApiResponseTask self = this;

    @Override
    protected void onPostExecute(AslpResponse2 result) {
        handleResponse(result);
    }

    /**
     * Held so the back-login listener receives the caller's context.
     */
    private Context context;

    public ApiResponseTask(AslpCallback callback, Context context) {
        super(callback);
        this.context = context;
    }

    @Override
    protected void handleResponse(AslpResponse2 aslpResponse) {
        if (aslpResponse.getError() != null) {
            callback.onError(aslpResponse.getError());
        } else if (aslpResponse.getStatusCode() != HttpURLConnection.HTTP_OK) {
            callback.onError(new AslpError(aslpResponse.getStatusCode()));
        } else {
            JSONObject response = null;
            try {
                response = new JSONObject(aslpResponse.getBody());

                // A missing result or msg field throws JSONException and ends in onError with code
                // 7001, not in onFailer.
                if (!response.get("result").equals("ok")) {
                    if (AwsClient.getInstance().getAwsBackLoginListener() != null && AwsClient.getInstance().getAwsBackLoginListener().isNeedExecuteErrorLogin(context)) {

                    } else {
                        // When the listener does not take over error handling, a failed
                        // CLIENT_MOBILE_USER_LOGIN reply with result "error" goes to onErrorLogin
                        // and the method returns, so the caller's callback gets nothing; if no
                        // listener is registered, no one is notified.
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
                    // errorCode stays -1 when the body has none, which falls to the final else and
                    // reports msg.
                    int errorCode = -1;
                    if (response.has("errorCode")) {
                        errorCode = response.getInt("errorCode");
                    }
                    String msg = response.getString("msg");
                    if (errorCode == 401) {
                        // A 401 is reported with a null message.
                        callback.onFailer(errorCode, null);
                    } else if (errorCode == 403) {
                        // A 403 goes to onFailer with msg when the listener handles error logins;
                        // otherwise the login-command check is repeated before onFailer is called.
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
                            callback.onFailer(errorCode, response.getString("msg"));
                        }

                    } else {
                        callback.onFailer(errorCode, response.getString("msg"));
                    }

                } else {
                    // The whole body, result field included, is passed on, so callbacks such as
                    // JsonResultCallback extract the data object themselves.
                    callback.onSuccess(aslpResponse.getBody());
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Code 7001 marks a body that could not be parsed or lacked a required field.
                callback.onError(new AslpError(7001));
            }
        }
    }


}
