/*
 * Fetches a fresh session from the portal's session content provider on a background thread and
 * reports the outcome to its callback. doInBackground turns the provider's bundle into a response
 * holding a result text and a code, and hands the bundle's cookie to cookieListener. onPostExecute
 * classifies the reply much as AslpAutoSessionTask does, but never retries: a 401 is reported
 * through onFailer. A result of "error" sends the backlogin broadcast and does not call back.
 */
package com.evvalio.apps.tools.aslp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AslpReLoginAsyncTask extends AsyncTask<Object, Integer, AslpResponse> {
    protected AslpCallBack callBack;
    private Context context;
    private AslpCookieUpdateListener cookieListener;
    public void setCookieListener(AslpCookieUpdateListener cookieListener) {
        this.cookieListener = cookieListener;
    }

    public AslpReLoginAsyncTask() {
    }

    public AslpReLoginAsyncTask(AslpCallBack callBack, Context context) {
        this.callBack = callBack;
        this.context = context;
    }

    public void setCallBack(AslpCallBack callBack) {
        this.callBack = callBack;
    }

    public AslpCallBack getCallBack() {
        return callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // callBack must be set before execute; onStart runs on the main thread before the provider
        // call.
        callBack.onStart();
    }

    @Override
    protected void onPostExecute(AslpResponse result) {
        if(result.getException() != null){
            callBack.onError(result.getException());
        }else if(result.getResponseCode() != HttpURLConnection.HTTP_OK){
            callBack.onError(new AslpError(result.getResponseCode()));
        }else{
            try {
                JSONObject jsonObject = new JSONObject(result.getResult());
                if(jsonObject.get("result").equals("ok")){
                    callBack.onSuccess(result.getResult());
                }else{
                    if (jsonObject.get("result").equals("error")) {
                        Intent intent = new Intent("com.evvalio.byod.portal.backlogin");
                        context.sendBroadcast(intent);
                    } else {
                        int code = -1;
                        if(jsonObject.has("errorCode")){
                            code = jsonObject.getInt("errorCode");
                        }
                        // Read before branching, so a body without msg throws and ends in onError
                        // with ERROR_JSON_EXCEPTION.
                        String msg = jsonObject.getString("msg");
                        if (code == 401) {
                            callBack.onFailer(code, msg);
                        } else if (code == 403) {
                            callBack.onFailer(code, jsonObject.getString("msg"));
                            Intent intent = new Intent("com.evvalio.byod.portal.backlogin");
                            context.sendBroadcast(intent);
                        } else {
                            callBack.onFailer(code, jsonObject.getString("msg"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Any JSON problem maps to the fixed ERROR_JSON_EXCEPTION code, and the cause is
                // not kept.
                callBack.onError(new AslpError(AslpError.ERROR_JSON_EXCEPTION));
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (callBack != null) {
            callBack.onCancelled();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (callBack != null) {
            // Only the first progress value is forwarded.
            callBack.onUpdateLoadProgressChanged(values[0]);
        }
    }

    @Override
    protected AslpResponse doInBackground(Object... params) {
        Uri uri = Uri.parse("content://com.evvalio.byod.portal.SessionProvider/");
        Bundle b;
        try {
            // Empty method and arg strings are passed; an IllegalArgumentException, such as for a
            // provider that isn't installed, is treated as no bundle.
            b = context.getContentResolver().call(uri, "", "", null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            b = null;
        }
        int code = -1;
        String result ;
        if(b != null) {

            // -1 and the fixed fallback message are used when the bundle lacks code or result, and
            // also when there is no bundle at all.
            code = b.getInt("code", -1);
            result = b.getString("result","获取session失败");
            String cookie = b.getString("cookie", "");
            // Called on the background thread rather than the main thread, with an empty string
            // when the bundle has no cookie.
            if (cookieListener != null) {
                cookieListener.onUpdate(cookie);
            }
        }else {
            result = "获取session失败";
        }
        return new AslpResponse(result, code);
    }
}
