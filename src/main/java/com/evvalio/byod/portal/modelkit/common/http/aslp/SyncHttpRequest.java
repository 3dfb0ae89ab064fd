/*
 * Sends the same form-encoded POST as AslpAsyncTask, but on the calling thread. It returns the
 * reply text with its status code, or the caught exception, in the tools library's AslpResponse.
 * Callers must run it off the main thread, since Android forbids network I/O there. Unlike
 * AslpAsyncTask, it saves received cookies after every request, not only after login.
 */
package com.evvalio.byod.portal.modelkit.common.http.aslp;

import android.text.TextUtils;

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

public class SyncHttpRequest {

	public static com.evvalio.apps.tools.aslp.AslpResponse syncRequest(String param){
		com.evvalio.apps.tools.aslp.AslpResponse aslpResponse = null;
		try{
			// Each call installs a new, empty accept-all store as the process default, so only
			// cookies from this response are saved below.
			CookieManager manager = new CookieManager();
			manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);//接受所有cookie
			CookieHandler.setDefault(manager);
			// param must contain '?'; otherwise substring throws a StringIndexOutOfBoundsException
			// that is not caught.
			int paramIndex = param.indexOf("?");
			String query = param.substring(paramIndex + 1,param.length());
			String urlstr = param.substring(0,paramIndex);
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
			String result = IOUtils.toString(conn.getInputStream(),"utf-8");
			List<HttpCookie> cookies = manager.getCookieStore().getCookies();
			StringBuilder sb = new StringBuilder();
			for(HttpCookie cookie : cookies){
				// "; " goes between cookies only, so a=1 and b=2 give "a=1; b=2".
				sb.append(sb.length() > 0 ? "; " : "").append(cookie).toString();
			}
			if(!TextUtils.isEmpty(sb.toString())){
				PreferenceHelper.setWebCookie(AwsClient.getInstance().getmContext(),sb.toString());
			}
			aslpResponse = new com.evvalio.apps.tools.aslp.AslpResponse(result, responseCode);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			aslpResponse = new com.evvalio.apps.tools.aslp.AslpResponse(new com.evvalio.apps.tools.aslp.AslpError(e));
		} catch (IOException e) {
			e.printStackTrace();
			aslpResponse = new com.evvalio.apps.tools.aslp.AslpResponse(new com.evvalio.apps.tools.aslp.AslpError(e));
		}
		return aslpResponse;
	}
}
