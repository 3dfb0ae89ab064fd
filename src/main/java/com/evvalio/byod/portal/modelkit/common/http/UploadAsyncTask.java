/*
 * Uploads one local file as a multipart/form-data POST on a background thread and maps the
 * server's JSON reply onto the inherited AslpCallBack. doInBackground checks the file, picks the
 * URL, streams the file between boundary lines and returns an AslpResponse whose code is 200 only
 * when the reply's data.result is "ok". onPostExecute then turns that response, or a null one,
 * into onError, onFailer or onSuccess.
 */
package com.evvalio.byod.portal.modelkit.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpAsyncTask;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpCallBack;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpError;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpResponse;
import com.evvalio.byod.portal.modellib.model.UploadFile;
import com.evvalio.byod.portal.util.PortalEnv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAsyncTask extends AslpAsyncTask {
	/**
	 * FILE_NO is the AslpError code for a path that is not a readable file. FILE_UPLOAD_FAILED
	 * replaces the HTTP code when the server does not confirm the upload.
	 */
	private static final int  FILE_NO=-1001;
	private static final int FILE_UPLOAD_FAILED=-1002;
	private static final String TWO_HYPHENS = "--";
	private static final String NEW_LINE = "\r\n";
	private UploadFile uploadFile;
	private Context context;
	private static final int READ_SIZE_LIMIT = 4096;
	private static final long REFRESH_INTEVAL_SIZE =  100 * 1024;
	private static final long REFRESH_INTEVAL_TIME = 75; //  75 ms
	public UploadAsyncTask(AslpCallBack callBack, Context context, UploadFile uploadFile) {
		super(callBack);
		this.context = context;
		this.uploadFile = uploadFile;
	}
	@Override
	protected void onPostExecute(AslpResponse result) {
		// A null result means doInBackground returned before trying, because uploadFile or its
		// path was missing.
		if (result != null) {
			if (result.getException() != null) {
				this.callBack.onError(result.getException());
			} else {
				// doInBackground sets 200 only for a confirmed upload. Anything else carries -1002
				// and goes to the else branch, which reports it as onError with code -1002.
				if (result.getResponseCode() == HttpURLConnection.HTTP_OK) {
					try {
						JSONObject jsonObject = new JSONObject(result.getResult());
						// The result flag is read from the nested "data" object, not the top level
						// as in AslpAsyncTask. A 200 body without "data" invokes no callback.
						if (jsonObject.has("data")) {
							if(!jsonObject.getJSONObject("data").get("result").equals("ok")){
								int code = -1;
								if (jsonObject.has("errorCode")) {
									code = jsonObject.getInt("errorCode");
								}
								callBack.onFailer(code, context.getResources().getString(R.string.upload_error));
							}else{
								callBack.onSuccess(result.getResult());

							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Reached when the body is not JSON or "data" has no "result". It is
						// reported as ERROR_JSON_EXCEPTION (7001).
						this.callBack.onError(new AslpError(AslpError.ERROR_JSON_EXCEPTION));

					}
				} else {
					this.callBack.onError(new AslpError(result.getResponseCode()));

				}
			}
		} else {
		      callBack.onError(new AslpError(context.getResources().getString(R.string.upload_error),null));
		}

	}

	@Override
	protected AslpResponse doInBackground(String... params) {
		AslpResponse aslpResponse = null;
		boolean isSuccess = false;
		if(uploadFile==null||TextUtils.isEmpty(uploadFile.getFilePath())){
			return aslpResponse;
		}
		try {
			while (!isSuccess) {
				isSuccess = true;
				File sourceFile = new File(uploadFile.getFilePath());
				// A missing file, a directory or an unreadable path becomes an AslpError with code
				// -1001 instead of an exception.
				if (sourceFile == null || !sourceFile.isFile() || !sourceFile.canRead()) {
					aslpResponse = new AslpResponse(new AslpError(FILE_NO));
					break;
				}
				Calendar now = GregorianCalendar
						.getInstance();
				now.setTimeInMillis(System.currentTimeMillis());
				String year_Month = "" + now.get(Calendar.YEAR)+(now.get(Calendar.MONTH) + 1);
				String domain = PortalEnv.getInstance().getDomain(context);
				// This default endpoint uses PortalEnv's domain, sid, user uid and unique id. It
				// is used only when the UploadFile has no upload URL of its own.
				String params2 = domain + "/r/uf" + "?" + "sid=" + PortalEnv.getInstance().getSid() + "&" + "groupValue="
						+ PortalEnv.getInstance().getUser().getUid() + "&" + "repositoryName=!photo-&"
						+ "appId=_bpm.platform&fileValue=" + PortalEnv.getInstance().getUser().getUniqueId();
				URL url = null;
				if(!TextUtils.isEmpty(uploadFile.getUploadUrl())){
					url = new URL(uploadFile.getUploadUrl());
				}else{
					url = new URL(params2);
				}

				HttpURLConnection request = (HttpURLConnection) url.openConnection();
				request.setDoOutput(true);
				request.setDoInput(true);
				request.setRequestMethod("POST");
				request.setRequestProperty("Charset", "UTF-8");
				// Reads may wait 70 s for the reply, longer than the 50 s in AslpAsyncTask.
				request.setReadTimeout(70 * 1000);// milliseconds
				request.setConnectTimeout(10 * 1000);// milliseconds
				String BOUNDARY = "---------------------------37531613912423"; // boundary就是request头和上传文件内容的分隔符
				// The same boundary must appear in this header and in the opening and closing
				// delimiters, or the server cannot split the parts.
				request.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				// getOutputStream opens the connection, so all request properties must be set
				// before it.
				OutputStream ops = request.getOutputStream();
				StringBuilder end_data = new StringBuilder();
				end_data.append(NEW_LINE).append(TWO_HYPHENS).append(BOUNDARY).append(TWO_HYPHENS).append(NEW_LINE);// 数据结束标志
				byte[] tmp = end_data.toString().getBytes();
        FileInputStream in = new FileInputStream(sourceFile);
				byte[] buf = new byte[READ_SIZE_LIMIT];
				int len = 0;
				long totalSize = 0;// 总共读取大小
				long beforeTime = System.currentTimeMillis(); // 进度刷新，超过100K 且间隔至少75ms 刷新一次
				long size = 0;
				long totalSent = 0;// 已经发送大小
				long fileLength = sourceFile.length();
				StringBuilder sb = new StringBuilder();
				// Part header: CRLF, --boundary, CRLF, then Content-Disposition using the file
				// name as both field name and filename, and a blank line. Bytes come from the
				// platform default charset.
				sb.append(NEW_LINE).append(TWO_HYPHENS).append(BOUNDARY).append(NEW_LINE);
				ops.write(sb.toString().getBytes());
				sb.setLength(0);
				sb.append("Content-Disposition: form-data; name=");
				sb.append("\"" + uploadFile.getFileName() + "\"");
				sb.append("; filename=\"" + uploadFile.getFileName());
				sb.append("\"").append(NEW_LINE).append(NEW_LINE);// 参数头设置完以后需要两个换行，然后才是参数内容
				ops.write(sb.toString().getBytes());
				while ((len = in.read(buf, 0, buf.length)) > 0) {// 开始上传
					ops.write(buf, 0, len);
					totalSent = totalSent + len;
					totalSize = totalSize + len;
					long intervalSize = totalSize - size;
					// Worked example: 25 chunks of 4096 bytes total exactly 102400, which is not
					// above the limit, so the 26th chunk (106496 bytes) is the first that can move
					// the mark. The mark moves only if 75 ms have also passed; otherwise bytes
					// keep accumulating.
					if (intervalSize > REFRESH_INTEVAL_SIZE) {
						long refreshTime = System.currentTimeMillis() - beforeTime;
						if (refreshTime >= REFRESH_INTEVAL_TIME) {
							long speed = (intervalSize * 1000 / refreshTime);
							beforeTime = System.currentTimeMillis();
							size = totalSize;
          }
				}
			}
			ops.write(tmp);// 最后添上结束数据
			ops.flush();
			ops.close();
			System.out.println("Sending request...");
			request.connect();
			System.out.println("Response: " + request.getResponseCode() + " " + request.getResponseMessage());
			// getInputStream throws IOException for 4xx and 5xx statuses, so those replies end in
			// the catch below, not in the else branch.
			final BufferedReader reader = new BufferedReader(
					new InputStreamReader(request.getInputStream(), "utf-8"));
			StringBuffer res = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {
				System.out.println(line);
				res.append(line);
			}
				// A 200 reply whose data.result is not "ok" is returned with -1002 in place of its
				// HTTP code, and so is any other non-error status.
				if (request.getResponseCode() == HttpURLConnection.HTTP_OK) {
				JSONObject jsonObject = new JSONObject(res.toString());
				String result = jsonObject.getJSONObject("data").getString("result");
				if (result.equals("ok")) {
            aslpResponse = new AslpResponse(res.toString(), 200);
				} else {
						aslpResponse = new AslpResponse(res.toString(), FILE_UPLOAD_FAILED);
				}
			} else {
					aslpResponse = new AslpResponse(res.toString(), FILE_UPLOAD_FAILED);
			}
		}
		} catch (MalformedURLException e){
			e.printStackTrace();
			isSuccess = false;
		}catch (IOException e) {
			e.printStackTrace();
			isSuccess = false;
		}catch (JSONException e) {
			e.printStackTrace();
			isSuccess = false;
		}
		// Any caught exception replaces the response with a generic upload_error AslpError that
		// has no cause attached.
		if(!isSuccess){
			aslpResponse = new AslpResponse(new AslpError(context.getResources().getString(R.string.upload_error),null));

		}
		return aslpResponse;
	}
}
