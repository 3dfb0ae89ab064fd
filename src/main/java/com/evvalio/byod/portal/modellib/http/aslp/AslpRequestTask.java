/*
 * Runs one ASLP request off the main thread and reports the result through an AslpCallback.
 * onPreExecute calls onStart, and sendRequest turns the URL's query string into a form POST body.
 * sendRequest wraps either the body and status or an AslpError in an AslpResponse2. handleResponse
 * then calls one of onError, onSuccess or onFailer.
 */
package com.evvalio.byod.portal.modellib.http.aslp;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.R;
import com.evvalio.byod.portal.util.PreferenceHelper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 请求ASLP地址 并回调结果
 *
 */
public class AslpRequestTask extends AsyncTask<String, Void, AslpResponse2> {

    protected AslpCallback callback;
    private String url;

    public AslpRequestTask(AslpCallback callback) {
        this.callback = callback;
    }


    public String getUrl() {
        return url;
    }

    public AslpCallback getCallback() {
        return callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onStart();
    }

    /**
     * A transport error goes to onError first, and any status other than 200 becomes onError with
     * that status as the code, so a 302 gives code 302. Only a 200 body is parsed: "result" equal
     * to "ok" passes the whole body to onSuccess, otherwise onFailer gets "errorCode", or -1 when
     * absent, together with "msg".
     */
    protected void handleResponse(AslpResponse2 response) {
        if (response.getError() != null) {
            callback.onError(response.getError());
        } else {
            if (response.getStatusCode() != 200) {
                callback.onError(new AslpError(response.getStatusCode()));
            } else {
                try {
                    // Unparsable JSON, or a missing "result" or "msg", throws JSONException and
                    // ends in onFailer with code 500 and a localized generic message.
                    JSONObject showError = new JSONObject(response.getBody());

                    if (showError.get("result").equals("ok")) {
                        //正确返回
                        callback.onSuccess(response.getBody());
                    } else {
                        if (showError.has("errorCode")){
                            int errorCode;
                            errorCode = showError.getInt("errorCode");
                            callback.onFailer(errorCode, showError.getString("msg"));
                        } else {
                            callback.onFailer(-1, showError.getString("msg"));
                        }

                    }
                } catch (JSONException e) {
                    Log.e("ASLP", "json 解析错误", e);
                    callback.onFailer(500, AwsClient.getInstance().getmContext().getString(R.string.portal_server_othererr));
                }
            }
        }

    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected AslpResponse2 doInBackground(String... urls) {
        return sendRequest(urls);
    }

    @Override
    protected void onPostExecute(AslpResponse2 aslpResponse) {
        handleResponse(aslpResponse);
    }

    protected AslpResponse2 sendRequest(String... urls) {
        AslpResponse2 response2 = null;

        HttpURLConnection connection = null;
        try {
            // An accept-all CookieManager is installed as the process-wide default before
            // connecting, so that the cookies from this response land in the store the login
            // branch reads. Each call replaces the previous default.
            CookieManager cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(cookieManager);
            url = urls[0];
            int split = url.indexOf("?");
            String roomUrl = url.substring(0, split);

            String bodyParams = url.substring(split + 1, url.length());
            connection = (HttpURLConnection) new URL(roomUrl).openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(50 * 1000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.connect();
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.write(bodyParams.getBytes("utf-8"));
            out.flush();
            out.close();
            Uri logUrl = Uri.parse(getUrl());
            logUrl.getQueryParameter("cmd");

            // For error statuses HttpURLConnection.getInputStream throws, so those responses reach
            // the IOException handler.
            int responseCode = connection.getResponseCode();
            String body = StreamUtils.readToString(connection.getInputStream(), "utf-8");
            // Only for CLIENT_MOBILE_USER_LOGIN are the cookies joined with "; " (two give "a=1;
            // b=2") and saved, and only when at least one exists.
            if (logUrl.getQueryParameter("cmd") != null && logUrl.getQueryParameter("cmd").equals("CLIENT_MOBILE_USER_LOGIN")) {
                List<HttpCookie> cookies = cookieManager.getCookieStore().getCookies();
                StringBuilder strBuffer = new StringBuilder();
                for (HttpCookie httpCookie : cookies) {
                    strBuffer.append(strBuffer.length() > 0 ? "; " : "").append(httpCookie);
                }

                if (!TextUtils.isEmpty(strBuffer.toString())) {
                    PreferenceHelper.setWebCookie(AwsClient.getInstance().getmContext(), strBuffer.toString());
                }

            }
            response2 = new AslpResponse2(body, responseCode);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Both failure kinds become the cause of an AslpError whose code stays -1.
            response2 = new AslpResponse2(new AslpError(e));
        } catch (IOException e) {
            e.printStackTrace();
            response2 = new AslpResponse2(new AslpError(e));
        }

        return response2;
    }

}
