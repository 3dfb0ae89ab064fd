/*
 * Sends one form-encoded POST on a background thread and reports the JSON outcome to an
 * AslpCallBack. onStart runs before the request; afterwards exactly one of onError, onFailer or
 * onSuccess runs. doInBackground splits the URL at its first '?' and posts the query part as the
 * body. It wraps either the reply text with its status code, or the thrown exception, in an
 * AslpResponse.
 */
package com.evvalio.byod.portal.modelkit.common.http.aslp;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modellib.AwsClient;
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
import com.evvalio.apps.tools.aslp.IOUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AslpAsyncTask extends AsyncTask<String, Void, AslpResponse>{
	private static final String TAG = "AslpAsyncTask";

	protected AslpCallBack callBack;

	private String url;
	
	public AslpAsyncTask(AslpCallBack callBack) {
		this.callBack = callBack;
	}
	public String getUrl() {
		return url;
	}
	
	public AslpCallBack getCallBack() {
		return callBack;
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.callBack.onStart();
	}

	/**
	 * Success needs status 200 and a top-level "result" of "ok". Otherwise onFailer gets
	 * "errorCode" (default -1) and "msg".
	 */
	@Override
	protected void onPostExecute(AslpResponse result) {
		if (result.getException() != null) {
			this.callBack.onError(result.getException());
		} else if (result.getResponseCode() != HttpURLConnection.HTTP_OK){
			this.callBack.onError(new AslpError(result.getResponseCode()));
		}else{
			try {
				JSONObject jsonObject = new JSONObject(result.getResult());
				if (!jsonObject.get("result").equals("ok")) {
					int code = -1;
					if (jsonObject.has("errorCode")) {
						code = jsonObject.getInt("errorCode");
					}
					callBack.onFailer(code, jsonObject.getString("msg"));
				} else {
					this.callBack.onSuccess(result.getResult());
				}
			}catch (JSONException e) {
				Log.e("ASLP","json 解析错误",e);
				this.callBack.onFailer(500, MyApplication.getInstance().getString(R.string.portal_server_othererr));
			}
		}
	}


	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	public static void trustAllHosts(Context mAppContext) {

	}

	@Override
	protected AslpResponse doInBackground(String... params) {
		AslpResponse aslpResponse = null;
		try {
			// Every call installs a fresh accept-all cookie manager as the process-wide default,
			// so cookies from earlier requests are not sent.
			CookieManager manager = new CookieManager();
			manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);//接受所有cookie
			CookieHandler.setDefault(manager);

			this.url = params[0];
			// The URL must contain '?': otherwise substring(0, -1) throws an uncaught
			// StringIndexOutOfBoundsException. For example, ".../r/jd?cmd=X&a=1" posts "cmd=X&a=1"
			// to ".../r/jd".
			int paramIndex = url.indexOf("?");
			String query = url.substring(paramIndex + 1,url.length());
			String urlstr = url.substring(0,paramIndex);
			URL url = new URL(urlstr);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(10*1000);
			conn.setReadTimeout(50*1000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.connect();
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(query.getBytes("utf-8"));
			out.flush();
			out.close();
			int responseCode = conn.getResponseCode();
			// getInputStream throws IOException for 4xx and 5xx statuses, so those come back as an
			// AslpError rather than a non-200 code.
			String result = IOUtils.toString(conn.getInputStream(),"utf-8");
			Uri uri = Uri.parse(getUrl());
			// Only the login command saves cookies. They are joined with "; " (a=1 and b=2 give
			// "a=1; b=2") and stored as the web cookie.
			if(uri.getQueryParameter("cmd")!=null && uri.getQueryParameter("cmd").equals("CLIENT_MOBILE_USER_LOGIN")){
				List<HttpCookie> cookies = manager.getCookieStore().getCookies();
				StringBuilder sb = new StringBuilder();
				for(HttpCookie cookie : cookies){
					if(sb.length() > 0){
						sb.append("; ");
					}
					sb.append(cookie).toString();
				}
				if(!TextUtils.isEmpty(sb.toString())){
					PreferenceHelper.setWebCookie(AwsClient.getInstance().getmContext(),sb.toString());
				}
			}
			aslpResponse = new AslpResponse(result, responseCode);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			aslpResponse = new AslpResponse(new AslpError(e));
		} catch (IOException e) {
			e.printStackTrace();
			aslpResponse = new AslpResponse(new AslpError(e));
		}
		return aslpResponse;
	}

}
