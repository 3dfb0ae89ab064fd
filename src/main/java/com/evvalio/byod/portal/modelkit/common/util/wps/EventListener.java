/*
 * Handles the office app's document callbacks: opening a document downloads it by HTTP GET from
 * EditdocEnv.downloadUrl into the supplied output stream, and saving posts the document as a
 * multipart form to EditdocEnv.uploadUrl. So EditdocEnv must be filled before a document is opened
 * or saved. Each outcome is reported by broadcasting a pair of intents, limited to this app's
 * package, whose "result" extra carries the state. The other callbacks return fixed answers, allow
 * every action and hide or forbid no view.
 */
package com.evvalio.byod.portal.modelkit.common.util.wps;

import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import cn.wps.moffice.client.ActionType;
import cn.wps.moffice.client.AllowChangeCallBack;
import cn.wps.moffice.client.OfficeEventListener;
import cn.wps.moffice.client.OfficeInputStream;
import cn.wps.moffice.client.OfficeOutputStream;
import cn.wps.moffice.client.ViewType;

import com.evvalio.byod.portal.modelkit.application.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class EventListener extends OfficeEventListener.Stub {

	/**
	 * Chunk size for both copy loops; each read moves at most 65536 bytes.
	 */
	private static final int BUFFER_SIZE = 65536;
	String fp = "";


	@Override
	public String getMenuText(String doc, String menuname) throws RemoteException {
		return null;
	}

	@Override
	public boolean isValidPackage(String original, String test)
			throws RemoteException {
		// Rejects every package pair.
		return false;
	}

	/**
	 * 隐藏菜单项
	 */
	@Override
	public boolean isViewInVisible(String doc, ViewType type)
			throws RemoteException {
		return false;
	}

	@Override
	public boolean isViewForbidden(String doc, ViewType type)
			throws RemoteException {
		return false;
	}

	@Override
	public int invoke(String msg, String detail) throws RemoteException {
		return 0;
	}

	/**
	 * 打开文件事件处理
	 */
	@Override
	public int onOpenFile(String doc, OfficeOutputStream output) throws RemoteException {

		// Stays -1 when the URL is empty, the status is not 200 or any step throws; otherwise becomes 0.
		int returnInt = -1;//下载失败
		Log.e("evvalio","open");
		// TextUtils.isEmpty treats null and "" alike, so an unset or reset URL (see
		// EditdocEnv.init) fails at once with a download-error broadcast and no network call.
		if(TextUtils.isEmpty(EditdocEnv.downloadUrl)){
			sendDownloadError();
			return returnInt;
		}
		try {
			URL url = new URL(EditdocEnv.downloadUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			// Only a 4000 ms connect timeout is set; no read timeout is set here.
			urlConnection.setConnectTimeout(4000);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(false);
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("Charset", "utf-8");
			urlConnection.connect();

			// Only status 200 counts as success; any other status, 204 included, takes the else
			// branch and returns -1.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream fin = urlConnection.getInputStream();
				byte[] buffer = new byte[BUFFER_SIZE];
				try {
					int count;
					// read returns -1 at end of stream, and the > 0 test also ends the loop on a
					// zero-length read; bytes go straight into the office app's output stream.
					while ((count = fin.read(buffer)) > 0) {
						output.write(buffer, 0, count);
					}
					// Both streams are closed before the success broadcast, so downloadOk goes out
					// only after the whole body was written.
					fin.close();
					output.close();
					sendDownloadSuccess();
				} catch (IOException e1) {
					e1.printStackTrace();
					sendDownloadError();
					return returnInt;
				}

			} else {
				sendDownloadError();
				return returnInt;
			}
			// Reached only after the copy succeeded; every failure path has already returned or
			// jumps to the catch below with -1.
			returnInt = 0;

		} catch (Exception e) {
			e.printStackTrace();
			sendDownloadError();
		}
		return returnInt;
	}

	/**
	 * 上传文件
	 */
	@Override
	public int onSaveFile(OfficeInputStream input, String doc)
			throws RemoteException {

		// -1 is returned only for a null stream; every other path ends in the return 0 below.
		int returnInt = -1;
		Log.e("evvalio","save");
		// Sent before the null check, so receivers see "saving" even when no stream arrives, and
		// in that case no outcome broadcast follows.
		sendUploadSave();
		if (input == null) {
			return returnInt;
		}
		try {
			// 拿到文件名后做上传操作根据第三方客户端自定义。
			Calendar cd = GregorianCalendar.getInstance();
			cd.setTimeInMillis(System.currentTimeMillis());
			String time = "" + cd.get(Calendar.YEAR)
					+ (cd.get(Calendar.MONTH) + 1);
			URL url;
			// An empty uploadUrl throws MalformedURLException here, which the catch turns into an
			// upload-error broadcast.
			url = new URL(EditdocEnv.uploadUrl);

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Charset", "UTF-8");
			con.setReadTimeout(70000); // 读取超时 单位毫秒
			con.setConnectTimeout(10000); // 连接超时 单位毫秒

			// The header names the boundary bare; inside the body each delimiter line prefixes it
			// with "--", and the closing one also ends with "--".
			String BOUNDARY = "---------------------------37531613912423";
			con.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + BOUNDARY);
			con.setRequestProperty("Connection", "close");
			OutputStream os = con.getOutputStream();

			// Single-slot out parameter; the loop takes each chunk's byte count from remaining[0].
			int remaining[] = new int[1];
			byte[] endData = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();
			os.write(new String("\r\n" + "--" + BOUNDARY + "\r\n").getBytes());
			// EditdocEnv.fileName serves as both the form field name and the uploaded filename;
			// getBytes() uses the platform default charset.
			os.write(new String("Content-Disposition: form-data; name=\"" + EditdocEnv.fileName + "\"; filename=\""
					+ EditdocEnv.fileName + "\"\r\n\r\n").getBytes());
			byte[] buffer = new byte[BUFFER_SIZE];
			// Stops when read returns a negative value or reports zero bytes; e.g. if each read
			// fills the buffer, a 100000-byte file goes out as 65536 then 34464 bytes, and a zero
			// count ends it.
			while (input.read(buffer, remaining) >= 0 && remaining[0] > 0) {
				os.write(buffer, 0, remaining[0]);
			}
			os.write(endData);
			os.flush();
			os.close();


			System.out.println("Sending request...");
			// Opening the output stream above already connected the request, so this call is
			// ignored; getResponseCode waits for the server's reply.
			con.connect();
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(),"utf-8"));
				String b = null;
				StringBuffer res = new StringBuffer();
				while ((b = in.readLine()) != null) {
					System.out.println(b);
					res.append(b);
				}
				// Expects a body like {"data":{"result":"ok"}}; a missing data object or result
				// key throws JSONException, reported as an upload error, and the raw body, not the
				// parsed object, becomes the success detail.
				JSONObject json = new JSONObject(res.toString());
				String jsondata = json.getJSONObject("data").getString("result");
				if (jsondata.equals("ok")) {
					sendUploadSuccess(res.toString());
				} else {
					sendUploadError();
				}

			} else {
				// Non-200 replies are broadcast as an upload error, then read from the error stream
				// and printed.
				sendUploadError();
				Log.e("evvalio", "响应码"+con.getResponseCode());

				BufferedReader in = new BufferedReader(new InputStreamReader(con.getErrorStream(),"utf-8"));
				String b = null;
				StringBuffer res = new StringBuffer();
				while ((b = in.readLine()) != null) {
					System.out.println(b);
					res.append(b);
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			sendUploadError();
		} catch (IOException e) {
			e.printStackTrace();
			sendUploadError();
		} catch (JSONException e) {
			e.printStackTrace();
			sendUploadError();
		}catch (RemoteException e) {
			e.printStackTrace();
			sendUploadError();
		}
		// Returns 0 whether the upload succeeded or failed; callers learn the outcome only from
		// the broadcasts.
		return 0;
	}

	@Override
	public void setAllowChangeCallBack(AllowChangeCallBack arg0)
			throws RemoteException {

	}

	@Override
	public int onCloseFile() throws RemoteException {
		// Logs and reports 0; nothing in EditdocEnv is reset here.
		Log.e("evvalio", "ha1");
		return 0;
	}

	@Override
	public void onMenuAtion(String cmd, String id) throws RemoteException {
	}

	@Override
	public boolean isActionAllowed(String doc, ActionType actiontype)
			throws RemoteException {
		// Every action is permitted for every document.
		return true;
	}

	/**
	 * Each send helper broadcasts the same pair of intents, with actions ending "re" and "re1",
	 * pinned to this app's package by setPackage so only its own receivers get them; the helpers
	 * differ only in the "result" value.
	 */
	public void sendDownloadSuccess(){
		Intent intent = new Intent();
		intent.setAction("com.evvalio.apps.portal.android.re");
		intent.setPackage(MyApplication.getInstance().getPackageName());
		intent.putExtra("result", "downloadOk");
		MyApplication.getInstance().sendBroadcast(intent);

		Intent intent11 = new Intent();
		intent11.setAction("com.evvalio.apps.portal.android.re1");
		intent11.setPackage(MyApplication.getInstance().getPackageName());
		intent11.putExtra("result", "downloadOk");
		MyApplication.getInstance().sendBroadcast(intent11);
	}

	/**
	 * Both intents carry "downloadError", whatever the cause.
	 */
	public void sendDownloadError(){
		Intent intent = new Intent();
		intent.setAction("com.evvalio.apps.portal.android.re");
		intent.setPackage(MyApplication.getInstance().getPackageName());
		intent.putExtra("result", "downloadError");
		MyApplication.getInstance().sendBroadcast(intent);

		Intent intent1 = new Intent();
		intent1.setAction("com.evvalio.apps.portal.android.re1");
		intent1.setPackage(MyApplication.getInstance().getPackageName());
		intent1.putExtra("result", "downloadError");
		MyApplication.getInstance().sendBroadcast(intent1);
	}

	/**
	 * Only upload success carries a "detail" extra: the raw server reply, the same string on both
	 * intents.
	 */
	public void sendUploadSuccess(String json){
		Intent intent1 = new Intent();
		intent1.setAction("com.evvalio.apps.portal.android.re");
		intent1.setPackage(MyApplication.getInstance().getPackageName());
		intent1.putExtra("result", "ok");
		intent1.putExtra("detail",json);
		MyApplication.getInstance().sendBroadcast(intent1);

		Intent intent2 = new Intent();
		intent2.setAction("com.evvalio.apps.portal.android.re1");
		intent2.setPackage(MyApplication.getInstance().getPackageName());
		intent2.putExtra("result", "ok");
		intent2.putExtra("detail",json);
		MyApplication.getInstance().sendBroadcast(intent2);

	}

	/**
	 * Both intents carry "error" and no detail, whatever the cause.
	 */
	public void sendUploadError(){
		Intent intent1 = new Intent();
		intent1.setAction("com.evvalio.apps.portal.android.re");
		intent1.setPackage(MyApplication.getInstance().getPackageName());
		intent1.putExtra("result", "error");
		MyApplication.getInstance().sendBroadcast(intent1);

		Intent intent2 = new Intent();
		intent2.setAction("com.evvalio.apps.portal.android.re1");
		intent2.setPackage(MyApplication.getInstance().getPackageName());
		intent2.putExtra("result", "error");
		MyApplication.getInstance().sendBroadcast(intent2);
	}

	/**
	 * Marks the start of a save with "saving"; onSaveFile sends it before checking anything else.
	 */
	public void sendUploadSave(){

		Intent intent1 = new Intent();
		intent1.setAction("com.evvalio.apps.portal.android.re");
		intent1.setPackage(MyApplication.getInstance().getPackageName());
		intent1.putExtra("result", "saving");
		MyApplication.getInstance().sendBroadcast(intent1);

		Intent intent2 = new Intent();
		intent2.setAction("com.evvalio.apps.portal.android.re1");
		intent2.setPackage(MyApplication.getInstance().getPackageName());
		intent2.putExtra("result", "saving");
		MyApplication.getInstance().sendBroadcast(intent2);
	}
}
