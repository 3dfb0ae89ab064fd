/*
 * Runs an ASLP request through its parent task and turns the reply into callback calls. An
 * exception or a non-200 status goes to onError, a JSON body whose result is "ok" goes to
 * onSuccess, and other bodies go to onFailer or to a backlogin broadcast. An errorCode of 401 on
 * the first attempt calls login instead. login runs AslpReLoginAsyncTask, rewrites the sid inside
 * the URL and executes a fresh copy of this task marked retried, so a second 401 reaches onFailer
 * and each chain holds at most one relogin.
 */
package com.evvalio.apps.tools.aslp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AslpAutoSessionTask extends AslpAsyncTask {
    private Context context;
    /**
     * Always this task; login's anonymous callback reads the URL and the caller's callback through
     * it.
     */
    private AslpAutoSessionTask retryTask = this;
    /**
     * Set before the relogin starts and also on the repeated task, so each request chain tries
     * login at most once.
     */
    private boolean retried = false;
    private AslpSidUpdateListener sidUpdateListener;
    public AslpAutoSessionTask(Context context) {
        this.context = context;
    }

    public AslpAutoSessionTask(AslpCallBack callBack, Context context) {
        super(callBack);
        this.context = context;
    }

    public AslpAutoSessionTask(AslpCallBack callBack, Context context, AslpSidUpdateListener sidUpdateListener) {
        super(callBack);
        this.context = context;
        this.sidUpdateListener = sidUpdateListener;
    }

    public AslpAutoSessionTask getRetryTask() {
        return retryTask;
    }

    public void setSidUpdateListener(AslpSidUpdateListener sidUpdateListener) {
        this.sidUpdateListener = sidUpdateListener;
    }

    @Override
    protected void onPreExecute() {
        // The repeat after a relogin continues the caller's request, which has started already.
        if (!retried) {
            super.onPreExecute();
        }
    }

    @Override
    protected void onPostExecute(AslpResponse result) {
        // Checks run in this order: transport exception, then HTTP status, then the JSON body;
        // e.g. a 500 status yields onError(new AslpError(500)) without parsing the body.
        if(result.getException() != null){
            callBack.onError(result.getException());
        }else if(result.getResponseCode() != HttpURLConnection.HTTP_OK){
            callBack.onError(new AslpError(result.getResponseCode()));
        }else{
            try {
                JSONObject jsonObject = new JSONObject(result.getResult());
                // A body without a result key throws JSONException here and ends in onError
                // through the catch below.
                if(jsonObject.get("result").equals("ok")){
                    callBack.onSuccess(result.getResult());
                }else{
                    Uri retryuri = Uri.parse(retryTask.getUrl());
                    retryuri.getQueryParameter("cmd");
                    // When the failed request was the login command itself, only the backlogin
                    // broadcast is sent and the callback receives nothing.
                    if (retryuri.getQueryParameter("cmd") != null && retryuri.getQueryParameter("cmd").equals("CLIENT_MOBILE_USER_LOGIN")) {
                        Intent intent = new Intent("com.evvalio.byod.portal.backlogin");
                        context.sendBroadcast(intent);
                    } else {
                        int code = -1;
                        if(jsonObject.has("errorCode")){
                            code = jsonObject.getInt("errorCode");
                        }
                        // Requires msg: a body without it throws here and reaches onError before
                        // any code branch runs.
                        jsonObject.getString("msg");
                        // Example: the first 401 sets retried and calls login; a 401 on the
                        // repeated task finds retried already true and falls to the final branch
                        // as onFailer(401, msg).
                        if(code == 401 && !retried){
                            retried = true;
                            try {
                                login();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }  else if (code == 403) {
                            callBack.onFailer(code, jsonObject.getString("msg"));
                            Intent intent = new Intent("com.evvalio.byod.portal.backlogin");
                            context.sendBroadcast(intent);
                        } else{
                            callBack.onFailer(code, jsonObject.getString("msg"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // onError reports the JSONException's cause, or the exception itself when it has
                // none.
                callBack.onError(new AslpError(e.getCause() != null ? e.getCause() : e));
            }
        }
    }

    /**
     * Asks the session provider for a fresh session, pushes the new sid to sidUpdateListener, then
     * repeats this task's request, with the new sid, for this task's callback.
     */
    public void login() {
        // Wraps the relogin: its success drives the repeat, while failures, errors, progress and
        // cancellation go straight to this task's callback; its onStart is empty, so the caller
        // sees no second start.
        AslpCallBack callbackWithReLogin = new AslpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject r = new JSONObject(result);
                    // A relogin reply without a data object throws, and the catch at the end only
                    // prints it, so no callback is reached.
                    JSONObject jsonResult = r.getJSONObject("data");
                    String url = retryTask.getUrl();
                    // Only URLs carrying an authentication parameter get their sid rewritten;
                    // others are repeated as they are.
                    if (url.contains("&authentication=")) {
                        // Example: "h/r/jd?cmd=X&params={..}&authentication=abc" yields pieces
                        // "cmd=X", "params={..}", "authentication=abc".
                        String params = url.substring(url.indexOf("?") + 1, url.length());
                        String[] paramArray = params.split("&");
                        // sidParam is never null below, since the URL contains "&authentication="
                        // and the split yields a piece holding it.
                        String sidParam = null;
                        String jsonParam = null;
                        for (String param : paramArray) {
                            if (param.contains("authentication=")) {
                                sidParam = param;
                            } else if (param.contains("params=")) {
                                jsonParam = param;
                            }
                        }
                        // Stays empty when data has no sid, so the listener and the URL then
                        // receive an empty sid.
                        String newSid = "";
                        try {
                            newSid = jsonResult.getString("sid");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String mdmEnabled = "";
                        if (jsonResult.has("mdmEnabled")) {
                            if (jsonResult.getBoolean("mdmEnabled")) {
                                mdmEnabled = "true";
                            } else {
                                mdmEnabled = "false";
                            }
                        }
                        // The listener hears the new sid, and mdmEnabled as "true", "false" or
                        // empty, before the repeat request is built.
                        if (sidUpdateListener != null) {
                            sidUpdateListener.onUpdate(newSid, mdmEnabled);
                        }
                        String newSidParam = "authentication=" + newSid;

                        if (jsonParam != null) {
                            try {
                                String json = jsonParam.replace("params=", "");
                                JSONObject jsonObject = new JSONObject(json);
                                // Only a sid key already present in params is replaced; a params
                                // value that isn't JSON is left unchanged while authentication is
                                // still rewritten.
                                if (jsonObject.has("sid")) {
                                    jsonObject.put("sid", newSid);
                                }
                                url = url.replace(jsonParam, "params=" + jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        url = url.replace(sidParam, newSidParam);
                    }
                    // A new task is needed because an AsyncTask instance can be executed only
                    // once; it shares this task's callback and sid listener.
                    AslpAutoSessionTask task = new AslpAutoSessionTask(callBack, context, sidUpdateListener);
                    task.setUrl(url);
                    task.retried = true;
                    task.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailer(int code, String failerMsg) {
                retryTask.getCallBack().onFailer(code, failerMsg);
            }

            @Override
            public void onError(AslpError error) {
                retryTask.getCallBack().onError(error);
            }

            @Override
            public void onUpdateLoadProgressChanged(int value) {
                retryTask.getCallBack().onUpdateLoadProgressChanged(value);
            }

            @Override
            public void onCancelled() {
                retryTask.getCallBack().onCancelled();
            }
        };
        AslpReLoginAsyncTask task = new AslpReLoginAsyncTask(callbackWithReLogin, context);
        task.execute();
    }



}
