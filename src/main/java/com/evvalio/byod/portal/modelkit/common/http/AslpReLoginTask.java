/*
 * Runs an ASLP request and reports the response to its callback the same way the auto-login task
 * does, except that it never answers a 401 with a new login. It runs both the background login
 * request and the replay of the original request after login, so that cycle happens only once.
 * Transport exceptions and non-200 statuses go to onError, and unparsable or incomplete JSON goes
 * to onError with 7001. An "ok" result goes to onSuccess with the raw body, and other results go
 * to onFailer or to the AwsClient back-login listener.
 */
package com.evvalio.byod.portal.modelkit.common.http;

import android.content.Context;
import android.net.Uri;

import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpAsyncTask;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpCallBack;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpError;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpResponse;
import com.evvalio.byod.portal.modellib.AwsClient;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AslpReLoginTask extends AslpAsyncTask {

    /**
     * Always this task. Only its URL is read, to find the cmd query parameter.
     */
    private AslpReLoginTask retryTask = this;
    private Context context;
    public AslpReLoginTask(AslpCallBack callBack,Context context) {
        super(callBack);
        this.context = context;
    }

    public AslpReLoginTask getRetryTask() {
        return retryTask;
    }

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
                        // Unless the listener takes error logins itself, a
                        // CLIENT_MOBILE_USER_LOGIN request whose result is "error" goes to
                        // onErrorLogin, and the callback hears nothing. A failed background login
                        // takes this path.
                        if(AwsClient.getInstance().getAwsBackLoginListener() != null && AwsClient.getInstance().getAwsBackLoginListener().isNeedExecuteErrorLogin(context)){

                        }else{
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

                        // A missing errorCode leaves -1, which ends in the final onFailer branch
                        // with the server message.
                        int errorCode = -1;
                        if (jsonObject.has("errorCode")) {
                            errorCode = jsonObject.getInt("errorCode");
                        }
                        String msg = jsonObject.getString("msg");
                        // A 401 is reported with a null message, so callbacks that only toast
                        // non-empty messages show nothing.
                        if (errorCode == 401) {//需要登录
                            callBack.onFailer(errorCode, null);
                        } else if (errorCode == 403) {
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
                            callBack.onFailer(errorCode, jsonObject.getString("msg"));
                        }

                    }else{
                        callBack.onSuccess(result.getResult());
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON, or that lacks "result" or "msg", is reported as
                    // AslpError 7001.
                    callBack.onError(new AslpError(7001));
                }
            }
        }
    }
}
