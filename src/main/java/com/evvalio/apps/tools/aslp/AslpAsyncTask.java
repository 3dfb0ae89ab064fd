/*
 * Runs one form POST off the main thread and reports the outcome through the callback.
 * onPreExecute tells the callback the request starts. doInBackground splits the URL, sends the
 * query as the body, passes cookies on and packs the reply or the exception into an AslpResponse.
 * onPostExecute, back on the main thread, sorts that response into the callback's outcomes. setUrl
 * and a callback must be set before execute, since both are used without a null check; the cookie
 * listener is optional and is called on the background thread.
 */
package com.evvalio.apps.tools.aslp;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Posts the query string of its URL as a form body to the part before "?" and hands the reply to
 * the callback: "result" "ok" goes to onSuccess, any other result to onFailer with "errorCode" and
 * "msg", transport errors and non-200 codes to onError. The cookies the server sets go to the
 * cookie listener.
 */
public class AslpAsyncTask extends AsyncTask<Object, Integer, AslpResponse> {
    protected AslpCallBack callBack;
    private String url;
    private AslpCookieUpdateListener cookieListener;

    public AslpAsyncTask() {
    }

    public AslpAsyncTask(AslpCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Leaves the platform's trust store as it is, like the portal's own trustAllHosts.
     */
    public static void trustCertHosts(Context context) {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public AslpCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(AslpCallBack callBack) {
        this.callBack = callBack;
    }

    public void setCookieListener(AslpCookieUpdateListener cookieListener) {
        this.cookieListener = cookieListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A task without a callback throws here; only the progress and cancel hooks check for
        // null.
        callBack.onStart();
    }

    @Override
    protected AslpResponse doInBackground(Object... params) {
        try {
            int paramIndex = url.indexOf("?");
            String query = paramIndex < 0 ? "" : url.substring(paramIndex + 1);
            String address = paramIndex < 0 ? url : url.substring(0, paramIndex);
            HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
            // The limits are 10 s to connect and 50 s to read; hitting either throws an
            // IOException, which ends in onError.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(50 * 1000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.write(query.getBytes("utf-8"));
            out.flush();
            out.close();
            // This sends the request and waits for the status line, so the headers the cookie step
            // reads exist only after this call.
            int responseCode = conn.getResponseCode();
            if (cookieListener != null) {
                // A fresh manager with the default in-memory store holds only this reply's
                // Set-Cookie values, parsed against the final URL. They are joined with "; ", and
                // the listener is called even when there are none, with "".
                CookieManager manager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
                manager.put(conn.getURL().toURI(), conn.getHeaderFields());
                List<HttpCookie> cookies = manager.getCookieStore().getCookies();
                StringBuilder sb = new StringBuilder();
                for (HttpCookie cookie : cookies) {
                    if (sb.length() > 0) {
                        sb.append("; ");
                    }
                    sb.append(cookie);
                }
                cookieListener.onUpdate(sb.toString());
            }
            // Replies of 400 and up carry their body on the error stream. That stream may be null,
            // in which case the result is "".
            InputStream in = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String result = in == null ? "" : IOUtils.toString(in, "utf-8");
            conn.disconnect();
            // Any code other than 200, including other 2xx and 3xx codes, is reported as an error
            // in onPostExecute, even though the body was read.
            return new AslpResponse(result, responseCode);
        } catch (IOException | java.net.URISyntaxException e) {
            e.printStackTrace();
            return new AslpResponse(new AslpError(e));
        }
    }

    @Override
    protected void onPostExecute(AslpResponse result) {
        // The checks run in a fixed order: transport error first, then the HTTP code, and only a
        // 200 reply is parsed as JSON.
        if (result.getException() != null) {
            callBack.onError(result.getException());
        } else if (result.getResponseCode() != HttpURLConnection.HTTP_OK) {
            callBack.onError(new AslpError(result.getResponseCode()));
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result.getResult());
                // A body that is not a JSON object, or one with no "result" key, throws and is
                // reported as ERROR_JSON_EXCEPTION rather than as a failure.
                if (jsonObject.get("result").equals("ok")) {
                    callBack.onSuccess(result.getResult());
                } else {
                    // The code is -1 when "errorCode" is absent. A non-numeric "errorCode" throws
                    // into the JSON error branch. optString gives "" when "msg" is missing.
                    int code = -1;
                    if (jsonObject.has("errorCode")) {
                        code = jsonObject.getInt("errorCode");
                    }
                    callBack.onFailer(code, jsonObject.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callBack.onError(new AslpError(AslpError.ERROR_JSON_EXCEPTION));
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (callBack != null) {
            callBack.onUpdateLoadProgressChanged(values[0]);
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute once the task is cancelled, so a cancelled
        // request reaches the callback only here.
        super.onCancelled();
        if (callBack != null) {
            callBack.onCancelled();
        }
    }
}
