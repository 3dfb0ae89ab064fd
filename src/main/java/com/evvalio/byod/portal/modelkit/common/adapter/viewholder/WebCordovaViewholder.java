/*
 * Hosts a Cordova web view inside a RecyclerView item and turns what its pages do into native
 * actions. The constructor opens a download cache, reads Cordova configuration from the host
 * activity and then wires the SystemWebView with a progress-tracking chrome client, a web view
 * client that intercepts signal URLs and attachment loads, and a JavaScript bridge. Attachment
 * loads are either shown in PhotoViewActivity when they are images or passed to downloadCacheFile,
 * which stores the file in a per-URL cache folder and opens it. Session-timeout signals call
 * reLogin, which swaps the sid in the stored url and reloads it. The ViewHolderListener methods
 * forward lifecycle and permission results to the Cordova objects.
 */
package com.evvalio.byod.portal.modelkit.common.adapter.viewholder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evvalio.apps.tools.crypto.Crypto;
import com.evvalio.apps.tools.crypto.MD5;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.adapter.AppRecylerAdapter;
import com.evvalio.byod.portal.modelkit.common.http.HttpCallBack;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.common.listener.ViewHolderListener;
import com.evvalio.byod.portal.modelkit.common.util.DiskLruCache;
import com.evvalio.byod.portal.modelkit.common.util.FileUtils;
import com.evvalio.byod.portal.modelkit.common.util.OpenFileUtil;
import com.evvalio.byod.portal.modelkit.common.util.WebSave;
import com.evvalio.byod.portal.modelkit.other.ActivityCordovaOtherWeb;
import com.evvalio.byod.portal.modelkit.setting.PhotoViewActivity;
import com.evvalio.byod.portal.modelkit.widget.CProgressDialog;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.modellib.model.User;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.byod.portal.util.StringUtil;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONException;

public class WebCordovaViewholder extends RecyclerView.ViewHolder implements CordovaInterface, View.OnClickListener,ViewHolderListener {

	/**
	 * The item's web view. getActivity casts its context to Activity, so the item must be inflated
	 * with an Activity context.
	 */
	SystemWebView mWebView;
	private String url;
	private Context mContext;
	/**
	 * Suffixes that mark an attachment's file name as an image to show instead of download.
	 */
	private final String[] imgTypes = {".jpg", ".gif", ".tif", ".tiff", ".bmp", ".jpeg2000", ".psd", ".png", ".svg", ".pcx", ".dxf", ".wmf", ".emf", ".eps", ".tga"};
	/**
	 * Suffixes compared case-insensitively with the text after a plain resource URL's last dot to
	 * mark it as a document to download.
	 */
	private final String[] docTypes = {".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx", ".pdf", ".txt"};
	AppRecylerAdapter adapter;
	/**
	 * Last progress value reported by the chrome client, or -1 before the first report.
	 */
	private int process = -1;
	/**
	 * Set only by reLogin to the reloaded URL. A session-timeout signal re-logs in only when this
	 * starts with the portal domain, so it stays null until a reLogin has replaced a sid.
	 */
	private String lastUrl = null;
	ProgressBar progressbar;
	private Handler handle1;
	private boolean isClear = false;
	DiskLruCache mDiskLruCache = null;
	/**
	 * The running download, kept so that cancelling the progress dialog can cancel it.
	 */
	private HttpHandler handler = null;

	public WebCordovaViewholder(View itemView,Context context ,AppRecylerAdapter adapter) {
		super(itemView);
		mWebView = (SystemWebView) itemView.findViewById(R.id.web_view);
		mContext = context;
		this.adapter = adapter;
		handle1 = new Handler();
		// Creates the tempDownload folder and opens it with app version 0, one value per entry and
		// a limit of 30 * 1024 * 1024 = 31,457,280 bytes. On IOException mDiskLruCache stays null.
		try {
			File cacheDir = FileUtils.getDiskCacheDir(getActivity(), "tempDownload");
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			mDiskLruCache = DiskLruCache.open(cacheDir, 0, 1, 30 * 1024 * 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// loadConfig must run before the engine is created, because createEngine reads the
		// preferences it fills.
		cordovaInterface = new CordovaInterfaceImpl(getActivity());
		loadConfig();
		cWebView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(getActivity(), preferences));
		initCordovaWeb();
		
	}


	public void bindData(AppItem item) {
		// Reloads the start page only when the adapter flag is set, then clears the flag so later
		// binds keep the current page.
		if(adapter.isWebRefrush()){// 如果需要刷新
			url = "https://m.baidu.com/";
			mWebView.loadUrl(url);
			adapter.setWebRefrush(false);
		}
	}

	protected CordovaInterfaceImpl cordovaInterface;
	CordovaWebView cWebView;
	// 使用应用配置参数
	protected ArrayList<PluginEntry> pluginEntries;
	protected String launchUrl;
	protected CordovaPreferences preferences;
	private CProgressDialog progressDialog;

	/**
	 * Parses Cordova's config XML from the activity, merges the launching intent's extras into the
	 * preferences, and keeps the launch URL and plugin list for cWebView.init.
	 */
	protected void loadConfig() {
		ConfigXmlParser parser = new ConfigXmlParser();
		parser.parse(getActivity());
		preferences = parser.getPreferences();
		preferences.setPreferencesBundle(getActivity().getIntent().getExtras());
		launchUrl = parser.getLaunchUrl();
		pluginEntries = parser.getPluginEntries();
	}

	private void initCordovaWeb() {
		mWebView.setVisibility(View.VISIBLE);
		cordovaInterface.onCordovaInit(cWebView.getPluginManager());
		// This engine wraps the layout's own SystemWebView. cWebView is then rebuilt on it, so
		// pages render inside this item.
		SystemWebViewEngine engine = new SystemWebViewEngine(mWebView);
		mWebView.setHorizontalScrollBarEnabled(false);// 水平不显示滚动条
		mWebView.setVerticalScrollBarEnabled(false);// 垂直不显示滚动条
		mWebView.setWebChromeClient(new CustomWebChromeClient(engine));
		// Exposes Back to page scripts as the global object webview, so a page calls for example
		// webview.closeWebview().
		mWebView.addJavascriptInterface(new Back(), "webview");
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		mWebView.getSettings().setAppCacheEnabled(false);
		String ua = mWebView.getSettings().getUserAgentString();
		// Appends a portal tag and the app version to the default user agent string.
		mWebView.getSettings().setUserAgentString(ua + "; awsMobilePortal /" + StringUtil.getVersion());
		mWebView.setWebViewClient(new SSLAcceptingCordovaWebViewClient(engine));
		cWebView = new CordovaWebViewImpl(engine);
		// Initialises Cordova once, passing this holder as the CordovaInterface along with the
		// plugins and preferences from loadConfig.
		if (!cWebView.isInitialized()) {
			cWebView.init(this, pluginEntries, preferences);
		}
		adapter.setWebCordovaViewholder(this);

	}

	/**
	 * Methods that page JavaScript calls through the webview object. They run on the WebView's
	 * bridge thread, not the UI thread.
	 */
	private class Back {
		/**
		 * 网页发出的关闭信号
		 */
		@JavascriptInterface
		public void closeWebview() {
			closeProcess();
		}

		/**
		 * 处理会话过期问题
		 */
		@JavascriptInterface
		public void sessionTimeout() {
			reLogin(mWebView);
		}

		/**
		 * 重新打开一个webview加载网页
		 * 
		 * @param otherurl
		 *            要打开的网页的url
		 * @param goBack
		 *            是否需要回退
		 */
		@JavascriptInterface
		public void openWebview(String otherurl, boolean goBack) {
			if (!TextUtils.isEmpty(otherurl)) {
				// Stores the current web view in WebSave before starting ActivityCordovaOtherWeb
				// with the otherUrl and goBack extras. An empty URL does nothing.
				WebSave.setWebview(mWebView);
				Intent intent = new Intent(getActivity(), ActivityCordovaOtherWeb.class);
				try {
					intent.putExtra("otherUrl", otherurl);
					intent.putExtra("goBack", goBack);
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * 重新打开一个webview加载网页 post请求方式
		 * 
		 * @param otherurl
		 * @param params
		 *            请求参数
		 * @param goBack
		 */
		@JavascriptInterface
		public void openWebviewPost(String otherurl, String params, boolean goBack) {
			// Both URL and params must be non-empty. The URL goes under postUrl instead of
			// otherUrl, together with the raw params string.
			if (!TextUtils.isEmpty(otherurl) && !TextUtils.isEmpty(params)) {
				WebSave.setWebview(mWebView);
				Intent intent = new Intent(getActivity(), ActivityCordovaOtherWeb.class);
				try {
					intent.putExtra("postUrl", otherurl);
					intent.putExtra("params", params);
					intent.putExtra("goBack", goBack);
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class CustomWebChromeClient extends SystemWebChromeClient {

		public CustomWebChromeClient(SystemWebViewEngine parentEngine) {
			super(parentEngine);
		}

		/**
		 * 获取webview的加载网页的进度
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Re-shows the view and records the progress, then still calls super so Cordova's own
			// progress handling runs.
			if (mWebView != null) {
				mWebView.setVisibility(View.VISIBLE);
				process = newProgress;
			}
			super.onProgressChanged(view, newProgress);
		}

		/**
		 * 获取ui窗口第一次加载时拿到的title标题
		 */
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

	}

	@Override
	public void onClick(View v) {
	}

	private void closeProcess() {

	}

	public void reLogin(final WebView view) {
		// Runs after RequestHelper.reLogin succeeds: it refreshes the push tag set, then rewrites
		// the sid in url and reloads.
		HttpCallBack afterLogin = new HttpCallBack() {// 请求uid后的回调处理
			@Override
			public void onSuccess(JSONObject retObj) {
				User user = PortalEnv.getInstance().getUser();// 获取用户其他信息
				Set<String> mSet = new HashSet<String>();
				mSet.addAll(user.getDepartmentIds());// 获得部门ID
				mSet.addAll(user.getRoleIds());// 获得角色ID
				// The set merges department ids, role ids and the returned md5uid, and is saved
				// through PreferenceHelper.setJpushUser.
				mSet.add(retObj.getString("md5uid"));// 获得md5uid,保证存入的标识唯一
				PreferenceHelper.setJpushUser(getActivity(), mSet);// 设置guid进行推送消息
				// Splits the query after the first '?'. For example
				// "...?sid=a1&params={"sid":"a1"}" gives olds "sid=a1" and params
				// "params={"sid":"a1"}". With no '?' the whole url is split.
				String[] ss = url.substring(url.indexOf("?") + 1, url.length()).split("&");
				String olds = null;
				String params = null;
				for (String s : ss) {
					if (s.contains("sid=")) {
						olds = s;
					} else if (s.contains("params=")) {
						params = s;
					}
				}
				String news = PortalEnv.getInstance().getSid();
				String news1 = "sid=" + news;
				// Replaces the sid inside the params JSON only when that key exists. A parse
				// failure leaves the params segment unchanged.
				if (params != null) {
					try {
						String param = params.replace("params=", "");
						org.json.JSONObject json = new org.json.JSONObject(param);
						if (json.has("sid")) {
							json.put("sid", news);
						}
						url = url.replace(params, "params=" + json.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Reloads only when a sid= segment was found. Otherwise any params rewrite stays
				// in url without a reload.
				if (!TextUtils.isEmpty(olds)) {
					url = url.replace(olds, news1);
					lastUrl = url;
					isClear = true;
					view.loadUrl(lastUrl);// 令webview再次加载修改参数后的链接
				}
			}
		};
		// The stored password is decrypted with the 32-character MD5 of the device id before being
		// sent with the domain, UID and device.
		RequestHelper.reLogin(getActivity(), PreferenceHelper.getDomain(getActivity()), PreferenceHelper.getUID(getActivity()), Crypto.decrypt(getActivity(), MD5.MD5_32(PortalEnv.getInstance().getDevice().getDeviceId()), PreferenceHelper.getPasswordEncrypt(getActivity())), PortalEnv.getInstance().getDevice(),
				afterLogin);
	}

	/**
	 * Makes the URL requestable first. A trailing space is cut (for example "a b.pdf " becomes "a
	 * b.pdf" and keeps its inner space); otherwise every space becomes %20, and quotes and braces
	 * are percent-escaped.
	 */
	private void downloadCacheFile(String url, String title) {// 根据文件类型判断调用第三方方法打开文件
		if (url.contains(" ")) {
			if (url.substring(url.length() - 1).equals(" ")) {
				url = url.substring(0, url.length() - 1);
			} else {
				url = url.replace(" ", "%20");
			}
		}
		if (url.contains("\"")) {
			url = url.replace("\"", "%22");
		}

		if (url.contains("{")) {
			url = url.replace("{", "%7B");
		}

		if (url.contains("}")) {
			url = url.replace("}", "%7D");
		}
		// type is the title's suffix from its last dot, and the saved name is title plus type. So
		// "report.pdf" is saved as "report.pdf.pdf", and a title without a dot adds nothing.
		String type = "";
		if (title.contains(".")) {
			type = title.substring(title.lastIndexOf("."), title.length());
		}
		final String finalTitle = title;
		final String finalType = type;
		// The hashed URL names both the LRU entry and a subfolder of tempDownload that holds the
		// downloaded file.
		final String key = FileUtils.hashKeyForDisk(url);
		String pStr = FileUtils.getDiskCacheDir(getActivity(), "tempDownload") + File.separator + key;
		File pFile = new File(pStr);
		if (!pFile.exists()) {
			pFile.mkdirs();
		}
		// Refuses titles whose canonical path leaves the key folder, such as ones containing
		// "../". A toast reports the failure.
		if (!isInsideDir(pFile, new File(pStr + File.separator + finalTitle + finalType))) {
			Toast.makeText(getActivity(), R.string.portal_down_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// On a cache hit the file in the key folder is opened only if it exists and is
			// readable. Otherwise nothing happens.
			DiskLruCache.Snapshot snapShot = mDiskLruCache.get(key);
			if (snapShot != null) {
				File f = new File(FileUtils.getDiskCacheDir(getActivity(), "tempDownload") + File.separator + key + File.separator + finalTitle + finalType);
				if (f.exists() && f.canRead()) {// 请保证第三方打开方式都已经配置妥善
					OpenFileUtil.openDownloadFile(getActivity(), FileUtils.getDiskCacheDir(getActivity(), "tempDownload") + File.separator + key + File.separator + finalTitle + finalType);
				}
			} else {
				try {
					final DiskLruCache.Editor editor = mDiskLruCache.edit(key);
					HttpUtils http = new HttpUtils();
					// Downloads straight into the key folder. onStart shows the progress dialog
					// whose cancel listener stops this handler.
					handler = http.download(url, FileUtils.getDiskCacheDir(getActivity(), "tempDownload") + File.separator + key + File.separator + finalTitle + finalType, true, false, new RequestCallBack<File>() {
						@Override
						public void onStart() {
							openDownloadDialog();
						};

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							try {
								// Copies the downloaded file into value 0 of the cache entry,
								// committing on success and aborting on failure. The file in the
								// folder is opened either way.
								if (editor != null) {
									File f = new File(FileUtils.getDiskCacheDir(getActivity(), "tempDownload") + File.separator + key + File.separator + finalTitle + finalType);
									OutputStream outputStream = editor.newOutputStream(0);
									if (copyFile(f, outputStream)) {
										editor.commit();
									} else {
										editor.abort();
									}
									if (f.exists() && f.canRead()) {// 请保证第三方打开方式都已经配置妥善
										OpenFileUtil.openDownloadFile(getActivity(), FileUtils.getDiskCacheDir(getActivity(), "tempDownload") + File.separator + key + File.separator + finalTitle + finalType);
									}
								}
								// Writes the cache journal so the entry is recorded for later
								// cache hits.
								mDiskLruCache.flush();
							} catch (Exception e) {
								e.printStackTrace();
							}
							progressDialog.dismiss();
						}

						@Override
						public void onCancelled() {
							// Cancel and failure both discard the pending edit. Failure also
							// closes the dialog and shows a toast.
							DiskLruCache.abortQuietly(editor);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							DiskLruCache.abortQuietly(editor);
							progressDialog.dismiss();
							Toast.makeText(getActivity(), R.string.portal_down_fail, Toast.LENGTH_SHORT).show();
						}

					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public class SSLAcceptingCordovaWebViewClient extends SystemWebViewClient {

		public SSLAcceptingCordovaWebViewClient(SystemWebViewEngine parentEngine) {
			super(parentEngine);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = true;
			if (url.toLowerCase().startsWith("http://openurlinnewwebview")) {
				WebSave.setWebview(mWebView);
				Intent intent = new Intent(getActivity(), ActivityCordovaOtherWeb.class);
				try {
					intent.putExtra("url", Uri.parse(url).getQueryParameter("url"));// 穿进去相应的http链接
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (url.toLowerCase().startsWith("http://sessiontimeout")) {
				closeProcess();
				mWebView.stopLoading();
				if ((lastUrl != null) && (lastUrl.startsWith(PortalEnv.getInstance().getDomain(MyApplication.getInstance().getApplicationContext())))) {
					reLogin(mWebView);
				}
			} else {
				result = super.shouldOverrideUrlLoading(view, url);
			}

			return result;
		}

		/**
		 * Cancels the load on any SSL error, so a page with an invalid certificate is not shown.
		 */
		@TargetApi(8)
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// 证书无效时不继续加载
			handler.cancel();
		}

		/**
		 * 在webview中监听网页资源的加载状态
		 */
		@Override
		public void onLoadResource(WebView view, String url) {
			// Recognises three attachment forms: "/df?" with mobileAttachment=true, "downfile.wf?"
			// and converter DOWN_HTML URLs. Every other URL is judged by its extension.
			if (!url.equals("")) {
				if ((url.contains("/df?") && url.contains("mobileAttachment=true")) || url.contains("com.evvalio.apps.poi.converter.DOWN_HTML") || url.contains("downfile.wf?")) {
					// The image test here uses case-sensitive endsWith, so "a.png" opens
					// PhotoViewActivity with the full URL as data, while "A.PNG" is downloaded.
					if (url.contains("/df?") && url.contains("fileName")) {
						String title = Uri.parse(url).getQueryParameter("fileName");
						boolean isImg = false;
						for (int i = 0; i < imgTypes.length; i++) {
							if (title.endsWith(imgTypes[i])) {
								isImg = true;
								mWebView.stopLoading();
								closeProcess();
								Intent intent = new Intent();
								intent.setData(Uri.parse(url));
								intent.setClass(getActivity(), PhotoViewActivity.class);
								getActivity().startActivity(intent);
								break;
							}
						}
						if (!isImg) {
							closeProcess();
							downloadCacheFile(url, title);
						}
					} else if (url.contains("downfile.wf?") && url.contains("mobileattachment=true")) {// 获取文件名
						// This form uses the lower-case query keys mobileattachment and filename.
						// The suffix is compared ignoring case, and titles without a dot are
						// downloaded.
						String title = Uri.parse(url).getQueryParameter("filename");
						boolean isImg = false;
						if (title.contains(".")) {
							for (int i = 0; i < imgTypes.length; i++) {
								String tit = title.substring(title.lastIndexOf("."), title.length());
								if (tit.equalsIgnoreCase(imgTypes[i])) {
									isImg = true;
									mWebView.stopLoading();
									closeProcess();
									Intent intent = new Intent();
									intent.setData(Uri.parse(url));
									intent.setClass(getActivity(), PhotoViewActivity.class);
									mContext.startActivity(intent);
									break;
								}
							}
						}

						if (!isImg) {
							closeProcess();
							downloadCacheFile(url, title);
						}
					} else {
						// DOWN_HTML URLs, and attachment URLs lacking the expected file-name
						// parameter, fall through to Cordova's default handling.
						super.onLoadResource(view, url);
					}
				} else {
					if (url.contains(".")) {
						// The text after the last dot is compared, so ".../Report.PDF" matches
						// ".pdf", while "a.pdf?x=1" gives ".pdf?x=1" and does not match.
						String re = url.substring(url.lastIndexOf("."), url.length());
						boolean isdoc = false;
						for (int i = 0; i < docTypes.length; i++) {// 根据地址推断文件类型
							if (re.equalsIgnoreCase(docTypes[i])) {
								isdoc = true;
								break;
							}
						}
						if (isdoc) {
							mWebView.stopLoading();
							closeProcess();
							String title;
							// The file name is the MD5 of the query part from the last '?', or
							// else of the whole URL, plus the matched extension, for example a
							// 32-character hex string followed by ".pdf".
							if (url.contains("?")) {
								title = url.substring(url.lastIndexOf("?"), url.length());
								downloadCacheFile(url, MD5.MD5_32(title) + re);
							} else {
								downloadCacheFile(url, MD5.MD5_32(url) + re);
							}
						} else {
							super.onLoadResource(view, url);
						}
					} else {
						super.onLoadResource(view, url);
					}
				}
			}
		}
	}

	/**
	 * Appending the separator keeps a sibling such as ".../abc" from passing as inside ".../ab".
	 * An IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void openDownloadDialog() {
		// Shown from the download's onStart. Cancelling the dialog cancels the running download
		// and clears handler.
		progressDialog = CProgressDialog.show(getActivity(), "", true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (handler != null) {
					handler.cancel();
					handler = null;
				}
			}
		});
	}

	/**
	 * 拷贝文件的方法
	 * 
	 * @param f
	 * @param os
	 * @return
	 */
	private boolean copyFile(File f, OutputStream os) {
		// Copies f into os in 2048-byte chunks and closes both streams in every case, so the
		// caller must not reuse os. It returns false after any read or write error.
		boolean success = true;
		InputStream input = null;
		try {
			input = new BufferedInputStream(new FileInputStream(f));
			byte[] buf = new byte[2048];
			int r = 0;
			while ((r = input.read(buf)) != -1) {
				os.write(buf, 0, r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return success;
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {

	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {

	}

	@Override
	public Activity getActivity() {
		// Called during construction before any Cordova setup, so mWebView must already be looked
		// up by then.
		return (Activity) mWebView.getContext();
	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		return null;
	}

	@Override
	public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {

	}

	@Override
	public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {

	}



	@Override
	public boolean hasPermission(String permission) {
		// Reports every permission as not granted.
		return false;
	}

	@Override
	public void onHolderDestroy() {
		if (cWebView != null){
			// Forwards the adapter's lifecycle events to the Cordova web view, skipping them while
			// it is null.
			cWebView.handleDestroy();
		}
	}

	@Override
	public void onHolderPause() {
		if (cWebView != null){
			// Passes true as the keep-running flag to Cordova's pause handling.
			cWebView.handlePause(true);
		}
	}

	@Override
	public void onHolderResume() {
		if (cWebView != null){
			// Passes true as the keep-running flag to Cordova's resume handling.
			cWebView.handleResume(true);
		}
	}

	@Override
	public void onHolderActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onHolderRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (cordovaInterface != null) {
			try {
				// Hands permission results to CordovaInterfaceImpl. A JSONException thrown while
				// it processes them is only logged.
				cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onHolderActivityResult() {

	}
}
