/*
 * Downloads a policy profile by form POST on a background thread. Back on the main thread it loads
 * the profile, reports it installed and encrypts the cache copy. It applies the policy list once
 * the download manager's check passes. doInBackground saves the reply to a cache file named after
 * outputPath, or to outputPath itself when no name was derived. It returns outputPath, or null on
 * I/O failure. profileId, the second execute argument, ties together the download, the installed
 * report and the manager status.
 */
package com.evvalio.byod.portal.modelkit.common.http.aslp;

import android.content.Context;
import android.os.AsyncTask;

import com.evvalio.apps.tools.crypto.Crypto;
import com.evvalio.apps.tools.crypto.MD5;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.common.policy.ConfigUtil;
import com.evvalio.byod.portal.modelkit.common.policy.FileUtils;
import com.evvalio.byod.portal.modelkit.common.policy.MobileConfigGenerator;
import com.evvalio.byod.portal.modellib.policy.download.ProfileDownloadManager;
import com.evvalio.byod.portal.modellib.policy.model.Policy;
import com.evvalio.byod.portal.util.PortalEnv;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Key;
import java.util.List;

import xmlwise.XmlParseException;

public class PolicyAsyncTask extends AsyncTask<String, Void, String> {
	private Context context;
	private String outputPath;
	private ProfileDownloadManager manager;
	private String url;
	private List<Policy> policies;
	private String fileName;
	/**
	 * Set only by the second constructor. When true, onPostExecute passes false as configPolicy's
	 * last argument; otherwise it passes true.
	 */
	private boolean isPush =false;
	private String profileId;
	private int version;

	public PolicyAsyncTask(Context context, String outputPath, ProfileDownloadManager manager, List<Policy> policies,int version) {
		this.context = context;
		this.outputPath = outputPath;
		this.fileName = FileUtils.getFileName(outputPath);
		this.manager = manager;
		this.policies = policies;
		this.version = version;
	}

	public PolicyAsyncTask(Context context, String outputPath, ProfileDownloadManager manager, List<Policy> policies, boolean isPush,int version) {
		this.context = context;
		this.outputPath = outputPath;
		this.fileName = FileUtils.getFileName(outputPath);
		this.manager = manager;
		this.policies = policies;
		this.isPush = isPush;
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			// Reads the cache copy even when doInBackground wrote to outputPath. A null result
			// skips straight to the status check.
			File mf = new File(context.getCacheDir().getAbsolutePath() + "//" + fileName);
			if (mf.exists()) {
				MobileConfigGenerator util = new MobileConfigGenerator();
				try {
					util.loadConfig(mf);
					// The installed report is sent only if loadConfig did not throw. Encryption
					// below runs either way.
					RequestHelper.postPolicyInstalled(context,profileId,version);
				} catch (XmlParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					String appId = context.getApplicationContext().getPackageName();
					String secrteKey = generateSecretKey(appId);
					Key key = FileUtils.generateKey(secrteKey);
					boolean sta = FileUtils.EncodeFile(context,mf,key);
					// The plain copy is deleted only when EncodeFile reports success.
					if (sta && mf.exists()) {
						mf.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (manager != null) {
					manager.setDownloadStatus(profileId,ProfileDownloadManager.PROFILE_DOWNLOAD_OVER);
				}
			}
		}

		// Runs whether or not this download succeeded; policies are applied only when
		// checkDownloadStatus returns true.
		if(manager!=null && manager.checkDownloadStatus()){
			if(isPush){
				ConfigUtil.configPolicy(context,policies,false);
			}else{
				ConfigUtil.configPolicy(context,policies,true);
			}
		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}


	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			this.url = params[0];
			profileId = params[1];
			// As in AslpAsyncTask, the URL must contain '?', and the part after it becomes the
			// form body.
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
			// getInputStream throws IOException for 4xx and 5xx statuses, which makes this method
			// return null. Bodies with other statuses are saved.
			InputStream in = conn.getInputStream();
			OutputStream output; //输出流
			if(fileName!=null){
				output = new FileOutputStream(context.getCacheDir().getAbsolutePath() + "//" + fileName);
			}else{
				output = new FileOutputStream(outputPath);
			}
			byte[] b = new byte[1024];
			int j = 0;
			while( (j = in.read(b))!=-1){
				output.write(b,0,j);
			}
			in.close();
			output.close();
			// Returns outputPath even when the bytes went to the cache file; onPostExecute only
			// tests it for null.
			return outputPath;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The key text is the MD5 of the package name plus device id, passed through Crypto.encrypt
	 * with the package name.
	 */
	private String generateSecretKey(String appId) {
		String deviceId = PortalEnv.getInstance().getDevice().getDeviceId();
		String cryptoParam = appId + deviceId;
		String result = MD5.MD5_32(cryptoParam);
		return Crypto.encrypt(context, appId, result);
	}
}
