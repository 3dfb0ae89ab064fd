/*
 * Hosts a portal web page in a WebView under a toolbar and turns certain page requests into native
 * actions: attachment and document URLs are stopped and opened as images or downloaded, a
 * session-timeout URL or JS call triggers a silent re-login, and file inputs open the system
 * chooser. initWebView wires the chrome and view clients and picks the start URL from the intent.
 * Downloads pass through downloadCacheFile, which consults a DiskLruCache opened in onCreate, and
 * the progress dialogs are shared between page loads and downloads. lastUrl holds the page to
 * reload after re-login, and isClear tells onPageFinished to drop the timed-out history.
 */
package com.evvalio.byod.portal.modelkit.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvalio.apps.tools.crypto.Crypto;
import com.evvalio.apps.tools.crypto.MD5;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.http.HttpCallBack;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.common.util.DiskLruCache;
import com.evvalio.byod.portal.modelkit.common.util.FileUtils;
import com.evvalio.byod.portal.modelkit.common.util.OpenFileUtil;
import com.evvalio.byod.portal.modelkit.common.util.ToastUtil;
import com.evvalio.byod.portal.modelkit.setting.PhotoViewActivity;
import com.evvalio.byod.portal.modelkit.widget.CProgressDialog;
import com.evvalio.byod.portal.modelkit.widget.CTitleBar;
import com.evvalio.byod.portal.modelkit.widget.CTitleBarContainer;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.model.User;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.byod.portal.util.StringUtil;
import com.evvalio.byod.portal.util.SystemUtils;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.taobao.weex.devtools.common.LogUtil;
import com.weigit.AndroidMPortal;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

/**
 * Implements OnCancelListener so that cancelling the page-loading dialog stops the WebView load.
 */
public class ActivityWeb extends BaseActivity implements CTitleBarContainer, DialogInterface.OnCancelListener {

	/**
	 * Intent extra keys read by this activity; initWebView reads the "url" extra by the literal
	 * string, which equals URL.
	 */
	public static String URL = "url";
	public static String TAG_TITLE = "title";

	/**
	 * When true, enables the overflow menu with copy link, refresh and open-in-browser actions.
	 */
	public static String OPEN_BROWSER = "browser";
	public static String TAG_HAS_BACK_BUTTON = "isShowBackButton";
	public static String TAG_BACK_BUTTON_TEXT = "BackButtonText";

	CTitleBar bar;
	View backView;

	// 用于监听网络变化
	class netWorkStateChagedReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			}
		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or the
	 * receiver leaks or the unregister throws.
	 */
	private netWorkStateChagedReceive receive = new netWorkStateChagedReceive();
	private WebView webView;
	private CProgressDialog progressDialog;
	private CProgressDialog progressDialog1;
	/**
	 * Used only for its width, which sets the minimum width of the bottom menu dialog.
	 */
	private Display display;// 屏幕宽高
	/**
	 * URL given to the copy-link and open-in-browser menu actions; set once from the intent.
	 */
	private String linkUrl;
	private Dialog dialogMenu;
	/**
	 * URL rewritten with the new sid and reloaded by reLogin; while null, a session-timeout URL
	 * only stops loading.
	 */
	private String lastUrl = null;
	/**
	 * Set by reLogin and consumed by the next onPageFinished, which clears history so back does
	 * not return to pages of the expired session.
	 */
	private boolean isClear = false;// 用于判断是否清HISTORY用于重新登陆的
	/**
	 * Matched against an attachment's fileName with a case-sensitive endsWith, so ".JPG" counts as
	 * a non-image and is downloaded.
	 */
	private final String[] imgTypes = {".jpg",".gif",".tif",".tiff",".bmp",".jpeg2000",".psd",".png",".svg",".pcx",".dxf",".wmf",".emf",".eps",".tga"};
	/**
	 * Matched case-insensitively against the URL's last dot suffix to spot direct document links.
	 */
	private final String[] docTypes = {".doc",".docx",".ppt",".pptx",".xls",".xlsx",".pdf",".txt"};
	/**
	 * Cache of downloaded files in the tempDownload directory; stays null if opening fails, in
	 * which case downloadCacheFile only logs the exception.
	 */
	DiskLruCache mDiskLruCache = null;
	/**
	 * Handle of the running download, kept so cancelling progressDialog1 can abort it.
	 */
	private HttpHandler handler = null;
	private boolean isMoreShow = false;

    /**
     * Request code shared by every file chooser launch, matched in onActivityResult.
     */
    public static final int FILECHOOSER_RESULTCODE = 10001;


	/**
	 * Registers the connectivity receiver, sets the toolbar up so its navigation icon walks back
	 * through WebView history before closing, builds the WebView, then opens the download cache.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(receive, filter);
		setContentView(R.layout.activity_web);
		WindowManager windowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final ActionBar bar=getSupportActionBar();
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				}else{
					finish();
				}
			}
		});
		bar.setTitle(getIntent().getStringExtra(TAG_TITLE));
		// webView加载
		initWebView();
		// Opens the cache with app version 0, one value per entry and a 30 MiB limit (31,457,280
		// bytes); failures are logged and leave mDiskLruCache null.
		try {
			File cacheDir = FileUtils.getDiskCacheDir(this.getApplicationContext(),"tempDownload");
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			// 创建DiskLruCache实例，初始化缓存数据
			mDiskLruCache = DiskLruCache.open(cacheDir, 0, 1, 30 * 1024 * 1024);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The flag is read later in onCreateOptionsMenu to show or hide the more action.
		if(getIntent().hasExtra(OPEN_BROWSER) && getIntent().getBooleanExtra(OPEN_BROWSER, false)){
			isMoreShow = true;
		}
	}

	/**
	 * Configures the WebView, installs the JS bridges and clients, then loads the first URL chosen
	 * from the intent.
	 */
	@SuppressLint("NewApi")
	private void initWebView() {
		webView = (WebView) findViewById(R.id.webview);
		WebSettings setting = webView.getSettings();

		// JavaScript is required both by the pages and by the injected bridge objects.
		setting.setJavaScriptEnabled(true);

		setting.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
		setting.setSupportZoom(false);
		setting.setBuiltInZoomControls(false);
		setting.setDisplayZoomControls(false);
		setting.setUseWideViewPort(true);// 将图片调整到适合 webview 的大小
		setting.setLoadWithOverviewMode(true);
		setting.setAppCacheEnabled(false);
		setting.setDomStorageEnabled(true); // 缓存时使用
		// 设置缓存容量
		setting.setAppCacheMaxSize(1024 * 1024 * 8);
		// The application cache lives in the app's private cache directory with an 8 MiB limit.
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		setting.setAppCachePath(appCachePath);
		setting.setAllowFileAccess(true);
		setting.setAppCacheEnabled(true);
		// Appends an app marker and version to the default user agent so portal pages can tell
		// they run inside the app.
		String ua = setting.getUserAgentString();
		setting.setUserAgentString(ua + "; awsMobilePortal /"
				+ StringUtil.getVersion());
		// Below API 19 the page is zoomed out by default; from 19 on, remote WebView debugging
		// follows the app's debuggable flag.
		if (Build.VERSION.SDK_INT < 19) {
			setting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (Build.VERSION.SDK_INT >= 19) {
			WebView.setWebContentsDebuggingEnabled(
					(getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}

		// Exposes Back to page scripts as window.webview, offering closeWebview and
		// sessionTimeout.
		webView.addJavascriptInterface(new AndroidMPortal(this, webView), " ");
		webView.addJavascriptInterface(new Back(), "webview");

		// Mirrors page titles into the action bar, drives the loading dialog, replaces JS dialogs
		// with native ones and routes file inputs to the system chooser.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				getSupportActionBar().setTitle(title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress is shown only while the loading dialog is visible; at 100 it is
				// dismissed, so later progress events are ignored until onPageStarted shows it
				// again.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setProgress(newProgress);
					if (newProgress == 100) {
						progressDialog.dismiss();
					}
					super.onProgressChanged(view, newProgress);
				}
			}

			// js confirm支持
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					final JsResult result) {
				// The dialog is not cancelable, so the JsResult is always resolved by one of the
				// two buttons and the page script is never left blocked.
				new AlertDialog.Builder(ActivityWeb.this)
						.setTitle("Confirm")
						.setMessage(message)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {
										result.confirm();
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {
										result.cancel();
									}
								}).setCancelable(false).create().show();
				return true;
			}

			// js prompt支持
			@Override
			public boolean onJsPrompt(WebView view, String url,
					String message, String defaultValue, JsPromptResult result) {
				result.confirm();
				return false;
			}

			// js alert支持
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Returning true tells WebView the alert is handled here; confirm or cancel must
				// then be called on the result.
				new AlertDialog.Builder(ActivityWeb.this)
						.setTitle("Android拦截JavaScript的Confirm弹窗")
						.setMessage(message + " , 确定吗？")
						.setPositiveButton("确定访问",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										result.confirm();
									}
								})
						.setNegativeButton("取消访问",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										result.cancel();
									}
								}).setCancelable(false).show();
				return true;
			}

        	// 选择上传的文件
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // A pending callback from an earlier chooser is answered with null first, because
                // WebView waits for every callback to receive a value.
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i,
                        getString(R.string.portal_file_tip)),
                        FILECHOOSER_RESULTCODE);
            }

            // These openFileChooser overloads carry no @Override because they are not public
            // WebChromeClient API; older WebView builds call them by signature, while API 21+ uses
            // onShowFileChooser.
            public void openFileChooser(ValueCallback uploadMsg,
                                        String acceptType) {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
                startActivityForResult(Intent.createChooser(i,
                        getString(R.string.portal_file_tip)),
                        FILECHOOSER_RESULTCODE);
            }

            // Same flow as the other overloads; the capture hint is not used.
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
                startActivityForResult(Intent.createChooser(i,
                        getString(R.string.portal_file_tip)),
                        FILECHOOSER_RESULTCODE);
            }

            // API 21+ chooser; its callback takes an array of Uris and is answered in
            // onActivityResult, where a single picked file is wrapped in a one-element array.
            @Override
            @SuppressLint("NewApi")
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Answers any earlier pending callback with null before replacing it, as for the
                // older overloads.
                if (mUploadMessagesAboveL != null) {
                    mUploadMessagesAboveL.onReceiveValue(null);
                }
                mUploadMessagesAboveL = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                if (fileChooserParams != null) {
                    if (fileChooserParams.getAcceptTypes() != null
                            && fileChooserParams.getAcceptTypes().length > 0) {
                        i.setType(fileChooserParams.getAcceptTypes()[0]);
                    } else {
                        i.setType("*/*");
                    }
                } else {
                    i.setType("*/*");
                }
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i,
                        getString(R.string.portal_file_tip)),
                        FILECHOOSER_RESULTCODE);
                return true;
            }
		});

		// Intercepts resource loads for downloads and the close signal, shows the loading dialog
		// as pages start, clears history after re-login and refuses pages with certificate errors.
		webView.setWebViewClient(new WebViewClient() {
			// Set by onReceivedError and cleared by the next onPageStarted, which then skips
			// showing the loading dialog.
			private boolean onError = false;

			// Runs for every resource the page requests, so the checks here also catch attachment
			// links fetched from inside a page, not only top-level navigations.
			@Override
			public void onLoadResource(WebView view, String url) {
				// Any URL containing "backView" closes the activity with result code 1 for the
				// caller.
				if(url.contains("backView")){
					setResult(1);
					finish();
				}
				if (url.equals("")) {
					return;
				}
				// Attachment URLs are the "/df?" endpoint with mobileAttachment=true, or the
				// converter download marker; those without a fileName parameter are neither opened
				// nor passed to super.
				if ( (url.contains("/df?") && url.contains("mobileAttachment=true")) ||
						 url.contains("com.evvalio.apps.poi.converter.DOWN_HTML")) {
					// Only the last path segment of fileName is kept, so "docs/a/b.png" becomes
					// "b.png".
					if (url.contains("/df?") && url.contains("fileName")) {
						String fileName = Uri.parse(url).getQueryParameter("fileName");
						if (fileName != null) {
							fileName = new File(fileName).getName();
						}

						// Images open in PhotoViewActivity with the original URL; every other file
						// is downloaded and opened through downloadCacheFile.
						boolean isPic = false;
						for(int i=0;i<imgTypes.length;i++){
							if(!fileName.endsWith(imgTypes[i])){continue;}
							isPic = true;
							webView.stopLoading();
							closeProcess();
							Intent intent = new Intent();
							intent.setData(Uri.parse(url));
							intent.setClass(ActivityWeb.this,
									PhotoViewActivity.class);
							startActivity(intent);
							break;
						}
						if (!isPic) {
							webView.stopLoading();
							closeProcess();
							downloadCacheFile(url, fileName);
						}
						return;
					}
				}else if (url.contains(".")) {// 下载文档

					String re = url.substring(url.lastIndexOf("."), url.length());

					boolean isdoc = false;
					for(int i=0;i<docTypes.length;i++){
						if(re.equalsIgnoreCase(docTypes[i])){
							isdoc = true;
							break;
						}
					}

					if(isdoc){
						webView.stopLoading();
						closeProcess();
						if (url.contains("?")) {
							String name = url.substring(
									url.lastIndexOf("?"), url.length());
							downloadCacheFile(url, MD5.MD5_32(name) + re);
						} else {
							downloadCacheFile(url, MD5.MD5_32(url) + re);
						}
						return;
					}

					super.onLoadResource(view, url);
				} else {
					super.onLoadResource(view, url);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (!url.equals("")) {
					if (url.indexOf("mobileportal://sessiontimeout") > -1) {
						view.stopLoading();
						// 链接超时
						if(lastUrl != null){
							reLogin(view);
						}
					} else {
						super.onLoadResource(view, url);
					}
				}
			    // After an error the error page starts loading; skipping the dialog there keeps
			    // the spinner from covering it.
			    if(onError){
			    	// 如果出现错误界面,隐藏花轮
					onError = false;
			    }else {
					// Only real scheme URLs show the dialog; it is created once with this activity
					// as cancel listener, and later shown again unless the activity is destroyed.
					if (url != null && url.contains("://")) {
						if (progressDialog == null) {
							progressDialog = CProgressDialog.show(
									ActivityWeb.this,
									ActivityWeb.this.getResources().getString(R.string.msg_loading), true);
							progressDialog.setOnCancelListener(ActivityWeb.this);
						}else if (!ActivityWeb.this.isDestroyed()){
							progressDialog.show();
						}
					}
				}
			}

			// 页面加载结束
			public void onPageFinished(WebView view, String url) {
			    // Refreshes the back view first, then clears history once if reLogin asked for it,
			    // so the reloaded page becomes the first history entry.
			    super.onPageFinished(view, url);
			    invalitBackView();
			    if (isClear) {
					view.clearHistory();
					isClear = false;
				}
			}

			// 页面错误
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			    // Only sets the flag read by the next onPageStarted.
			    onError = true;
			    super.onReceivedError(view, errorCode, description, failingUrl);
			}

			// 证书错误时取消加载
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// Cancelling makes WebView refuse the page rather than continue past the
				// certificate error.
				handler.cancel();
			}
		});

		// Focus is requested up front and again on every touch down or up so inputs in the page
		// can raise the soft keyboard; the touch listener returns false so WebView still handles
		// the event.
		webView.requestFocus(View.FOCUS_DOWN);
		webView.requestFocusFromTouch();

		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
				}
				return false;
			}
		});

		webView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				View view = getCurrentFocus();
				System.out.println(view);
			}

		});

		// Scheme launches strip the custom scheme prefix from the intent data and load the rest;
		// otherwise the "url" extra wins, falling back to the intent data.
		if (getIntent().hasExtra("isScheme")) {
			boolean isScheme = getIntent().getBooleanExtra("isScheme", false);
			if (isScheme) {
				String temUrl = getIntent().getData().toString().replaceFirst(
						"com.evvalio.apps.poatal.android.web://", "");
				linkUrl = temUrl;
				lastUrl = temUrl;
				webView.loadUrl(temUrl);
			}
		} else {
			if (!TextUtils.isEmpty(getIntent().getExtras().getString("url"))) {
				linkUrl = getIntent().getExtras().getString("url");
				lastUrl = getIntent().getExtras().getString("url");
				LogUtil.e(linkUrl);
				if (!TextUtils.isEmpty(getIntent().getExtras()
						.getString("ID"))) {
					// When an ID extra is present, a GET marks that item as read on the portal
					// server before the page loads; its reply is only logged.
					HttpUtils httpUtils = new HttpUtils();

					String id = getIntent().getExtras().getString("ID");

					// Builds domain + readUrl + params + authentication sid; for ID 42 the params
					// part reads "&params={infoid:%2742%27}".
					String mReadUrl = PreferenceHelper.getDomain(this) + readUrl + "&params={infoid:%27" + id + "%27}&authentication=" + PreferenceHelper.getSid(this);

					if (mReadUrl.contains(" ")){
						if (mReadUrl.substring(mReadUrl.length()-1) == " "){
							mReadUrl = mReadUrl.substring(0, mReadUrl.length()-1);
						}else{
							mReadUrl = mReadUrl.replace(" ", "%20");
						}
					}
					// Quotes and braces are percent-encoded so the JSON-like params survive as a
					// URL, turning "{infoid:%2742%27}" into "%7Binfoid:%2742%27%7D".
					if (mReadUrl.contains("\"")){
						mReadUrl = mReadUrl.replace("\"", "%22");
					}
					if (mReadUrl.contains("{")){
						mReadUrl = mReadUrl.replace("{", "%7B");
					}
					if (mReadUrl.contains("}")){
						mReadUrl = mReadUrl.replace("}", "%7D");
					}
					// The request runs asynchronously, so loadUrl below does not wait for it.
					httpUtils.send(HttpRequest.HttpMethod.GET,
							mReadUrl,
							new RequestCallBack<String>() {
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									LogUtil.e("yidu success" + responseInfo.result);
								}

								@Override
								public void onFailure(HttpException e, String s) {
									LogUtil.e("yidu onFailure");
									LogUtil.e("yidu e：" + e.toString());
								}
							});
				}
				webView.loadUrl(getIntent().getExtras().getString("url"));
			} else {

				// Without a url extra, the intent data must be present; it also becomes linkUrl
				// and lastUrl.
				linkUrl = getIntent().getData().toString();
				lastUrl = getIntent().getData().toString();
				webView.loadUrl(getIntent().getData().toString());
			}
		}
	}

    /**
     * Path and query of the mark-as-read call; initWebView prefixes the saved domain and appends
     * params and the sid.
     */
    private String readUrl = "/r/jd?cmd=API_CALL_ASLP&sourceAppId=com.awspaas.user.apps.szbu.appext&aslp=aslp://com.awspaas.user.apps.szbu.appext/readPromptInfo";
	
	/**
	 * Returns the text after "requestType=pageFileShow" and one separator character, with "&"
	 * turned into ","; for "a?requestType=pageFileShow&x=1&y=2" it gives "x=1,y=2".
	 */
	private String getParam(String url){
		return url.substring(url.indexOf("requestType=pageFileShow")+"requestType=pageFileShow".length()+1).replaceAll("&", ",");
	}

	@Override
	public void initializeTitleBar(Context context) {

	}

	/**
	 * The hardware back key walks WebView history first and only falls through to the default
	 * close when there is nothing to go back to.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Tells the page over JavaScript whether the active network is Wi-Fi by calling its setWifi
	 * function; with no available network nothing is sent.
	 */
	private void checkWiFiState() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				if (webView != null) {
					webView.loadUrl("javascript:setWifi(true)");
				}

			} else {
				if (webView != null) {
					webView.loadUrl("javascript:setWifi(false)");
				}

			}
		}
	}

	/**
	 * Builds the bottom menu lazily; because dismiss nulls dialogMenu, the view is inflated again
	 * after every menu choice.
	 */
	public void showDialog() {
		if (dialogMenu == null) {
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.view_dialog_web, null);
			LinearLayout copyBtn = (LinearLayout) view
					.findViewById(R.id.copy_link);
			LinearLayout refreshBtn = (LinearLayout) view
					.findViewById(R.id.refresh_link);
			LinearLayout openBtn = (LinearLayout) view
					.findViewById(R.id.open_browser);
			copyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					SystemUtils.copyClipText(getApplicationContext(),
							linkUrl);
					ToastUtil.showToast(getApplicationContext(),
							getApplicationContext().getString(
									R.string.copy_link_success));
				}
			});
			refreshBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					webView.reload();
				}
			});
			openBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					try {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(linkUrl);
						intent.setData(content_url);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Stretches the menu to the screen width and pins it to the bottom-left corner with
			// zero offsets.
			view.setMinimumWidth(display.getWidth());
			dialogMenu = new Dialog(this, R.style.custom_dialog);
			dialogMenu.setContentView(view);
			Window dialogWindow = dialogMenu.getWindow();
			dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.x = 0;
			lp.y = 0;
			dialogWindow.setAttributes(lp);
		}
		dialogMenu.show();
	}

	/**
	 * Dropping the reference makes the next showDialog build a fresh dialog.
	 */
	public void dismiss() {
		if (dialogMenu != null && dialogMenu.isShowing()) {
			dialogMenu.dismiss();
			dialogMenu = null;
		}
	}

	/**
	 * Cancels the loading dialog so its window does not outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		unregisterReceiver(receive);
		super.onDestroy();
	}

	/**
	 * Called when the user cancels the loading dialog: stops the load and updates the back view
	 * for the history that remains.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		webView.stopLoading();
		invalitBackView();
	}

	/**
	 * Shows backView only while the WebView has history to go back to; does nothing while backView
	 * is null.
	 */
	private void invalitBackView() {
		if (backView != null) {
			if (webView.canGoBack()) {
				if (backView.getVisibility() != View.VISIBLE) {
					backView.setVisibility(View.VISIBLE);
				}
			} else {
				if (backView.getVisibility() == View.VISIBLE) {
					backView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Bridge object registered as window.webview; page scripts can close the screen or ask for a
	 * silent re-login.
	 */
	private class Back {

		// 关闭webview，返回原生
		@JavascriptInterface
		public void closeWebview() {
			// Closes the activity without setting a result.
			finish();
		}

		// 登出重新登陆，刷新下
		@JavascriptInterface
		public void sessionTimeout() {
			// Re-logs in and reloads lastUrl with the new session id.
			reLogin(webView);
		}

	}

	/**
	 * The more action appears and is enabled only when the activity was started with the browser
	 * flag.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu1) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.qr_web_menu, menu1);

		MenuItem actionSetting =(MenuItem) menu1.findItem(R.id.action_more);
		if (isMoreShow){
			actionSetting.setEnabled(true);
			actionSetting.setVisible(true);
		}else{
			actionSetting.setEnabled(false);
			actionSetting.setVisible(false);
		}

		return super.onCreateOptionsMenu(menu1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = (int) item.getItemId();
		if (id == R.id.action_more) {
			showDialog();
		}
		return super.onOptionsItemSelected(item);
	}

    ValueCallback<Uri> mUploadMessage;
    ValueCallback<Uri[]> mUploadMessagesAboveL;

    /**
     * Delivers the chooser's pick to whichever WebView callback is pending for this API level and
     * clears it so the next chooser starts clean.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only when the callback matching the running API level is set; on 21+
        // that is the array callback.
        if (requestCode == FILECHOOSER_RESULTCODE
                && (Build.VERSION.SDK_INT >= 21 ? mUploadMessagesAboveL != null
                : mUploadMessage != null)) {
            // A cancelled chooser or one with no data counts as no file.
            Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null
                    : data.getData();
            if (result != null) {
                // Content Uris are turned into a file path and then a file Uri; when no path can
                // be resolved the pick is treated as no file.
                String path = FileUtils.getPath(this, result);
                result = TextUtils.isEmpty(path) ? null : Uri.fromFile(new File(
                        path));
            }
            // The callback is always answered, with null on failure, because WebView will not open
            // another chooser until it gets a value.
            if (result == null) {
                if (Build.VERSION.SDK_INT >= 21) {
                    mUploadMessagesAboveL.onReceiveValue(null);
                    mUploadMessagesAboveL = null;
                } else {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            } else {
                if (Build.VERSION.SDK_INT >= 21) {
                    mUploadMessagesAboveL.onReceiveValue(new Uri[]{result});
                    mUploadMessagesAboveL = null;
                } else {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            }
        }
    }

	@Override
	public void finish() {
		super.finish();
	}

	/** 重新登陆 */

	public void reLogin(final WebView view) {
		// Runs after a successful re-login: saves the push tag set, rewrites lastUrl with the new
		// sid and reloads it.
		HttpCallBack afterLogin = new HttpCallBack() {
			@Override
			public void onSuccess(JSONObject result) {
				/*JPush*/
				User user = PortalEnv.getInstance().getUser();
				// The tag set holds the user's department ids, role ids and the md5uid from the
				// login reply; duplicates collapse in the set.
				Set<String> set = new HashSet<String>();
				set.addAll(user.getDepartmentIds());
				set.addAll(user.getRoleIds());
				set.add(result.getString("md5uid"));
				PreferenceHelper.setJpushUser(getApplicationContext(), set);
				/*用新取到的SID进行url处理*/
				String spString = lastUrl.substring(lastUrl.indexOf("?") + 1, lastUrl.length());

				// Looks at the query after the first "?"; if several parameters contain "sid=" or
				// "params=", the last one found is used.
				String[] paramArray = spString.split("&");
				String oldSid = null;
				String jsonParam = null;
				// For "w?sid=old&params={sid:'old'}" oldSid is "sid=old" and jsonParam is
				// "params={sid:'old'}".
				for (String param : paramArray) {
					if (param.contains("sid=")) {
						oldSid = param;
					} else if (param.contains("params=")) {
						jsonParam = param;
					}
				}
				String newSid = PortalEnv.getInstance().getSid();
				String sid = "sid=" + newSid;
				// Inside params a sid key is replaced only if it already exists, so params without
				// one are unchanged; a JSON parse error leaves params untouched but the plain sid
				// is still swapped.
				if (jsonParam != null) {
					try {
						String json = jsonParam.replace("params=", "");
						// org.json accepts unquoted keys and single quotes, so params such as
						// {sid:'old'} parse, and toString writes them back quoted.
						org.json.JSONObject jsonObject = new org.json.JSONObject(json);
						if (jsonObject.has("sid")) {
							jsonObject.put("sid", newSid);
						}
						lastUrl = lastUrl.replace(jsonParam, "params=" + jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Plain string replace of the whole "sid=old" pair with "sid=" plus the new
				// session id.
				if (oldSid != null) {
					lastUrl = lastUrl.replace(oldSid, sid);
				}
				// Makes onPageFinished clear history once this reload ends.
				isClear = true;
				view.loadUrl(lastUrl);
			}
		};
		// Logs in again with the saved domain and UID and the stored password, decrypted with the
		// MD5 of the device id as key; afterLogin runs only on success.
		RequestHelper.reLogin(
				ActivityWeb.this,
				PreferenceHelper.getDomain(ActivityWeb.this),
				PreferenceHelper.getUID(ActivityWeb.this),
				Crypto.decrypt(
						ActivityWeb.this,
						MD5.MD5_32(PortalEnv.getInstance().getDevice()
								.getDeviceId()), PreferenceHelper
								.getPasswordEncrypt(ActivityWeb.this)),
						PortalEnv.getInstance().getDevice(), afterLogin);
	}

	/**
	 * Opens a file from the download cache or downloads it first; the cache key is a hash of the
	 * URL and every file lives under tempDownload/key.
	 */
	private void downloadCacheFile(String url,String fileName) {
		String temp = "";
		if (fileName.contains(".")) {
			temp = fileName.substring(fileName.lastIndexOf("."),
					fileName.length());
		}
		final String type = temp;

		// The saved file path is name plus its own extension again, so "a.pdf" is stored as
		// "a.pdf.pdf" and "report" with no dot stays "report".
		final String key = FileUtils.hashKeyForDisk(url);
		String pStr = FileUtils.getDiskCacheDir(this,
				"tempDownload")
				+ File.separator + key;
		File pFile = new File(pStr);
		// The per-key directory must exist before the download writes the file into it.
		if (!pFile.exists()) {
			pFile.mkdirs();// 创建多层目录
		}
		DiskLruCache.Snapshot snapShot;
		// Cache lookups and downloads throw if mDiskLruCache failed to open; those exceptions are
		// only logged.
		try {
			snapShot = mDiskLruCache.get(key);
			// On a cache hit the downloaded file on disk is opened directly if still readable;
			// otherwise nothing happens.
			if (snapShot != null) {
				// 文件已存在，直接打开
				File f = new File(FileUtils.getDiskCacheDir(this,
						"tempDownload") + File.separator + key + File.separator + fileName + type);

				if (f.exists() && f.canRead()) {

					OpenFileUtil
							.openDownloadFile(
									ActivityWeb.this,
									FileUtils.getDiskCacheDir(
											ActivityWeb.this,
											"tempDownload")
											+ File.separator + key
											+ File.separator + fileName + type);
				}
			} else {
				try {
					// The editor reserves the cache entry for the duration of the download and is
					// committed or aborted in the callbacks.
					DiskLruCache.Editor editor = mDiskLruCache.edit(key);
					HttpUtils http = new HttpUtils();
					// Downloads to the cache path with resume enabled and rename disabled; the
					// handler is kept so cancelling the download dialog can stop it.
					handler = http.download(
							url,
							FileUtils.getDiskCacheDir(this,
									"tempDownload")
									+ File.separator
									+ key
									+ File.separator
									+ fileName
									+ type, true, false,
							new RequestCallBack<File>() {

								@Override
								public void onStart() {
									openDownloadDialog();
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
								}

								@Override
								public void onSuccess(ResponseInfo<File> responseInfo) {
									// Copies the downloaded file into cache value 0, committing
									// only if the copy succeeded, then opens the file and flushes
									// the cache journal.
									try {
										if (editor != null) {
											File f = new File(
													FileUtils
															.getDiskCacheDir(
																	ActivityWeb.this,
																	"tempDownload")
															+ File.separator
															+ key
															+ File.separator
															+ fileName + type);
											OutputStream outputStream = editor
													.newOutputStream(0);
											// copyFile closes the editor's stream itself, so
											// commit or abort follows directly.
											if (copyFile(f, outputStream)) {
												// 取成功就把文档数据写入缓存
												editor.commit();
											} else {
												editor.abort();
											}

											if (f.exists()
													&& f.canRead()) {
												OpenFileUtil
														.openDownloadFile(
																ActivityWeb.this,
																FileUtils
																		.getDiskCacheDir(
																				ActivityWeb.this,
																				"tempDownload")
																		+ File.separator
																		+ key
																		+ File.separator
																		+ fileName + type);
											}
										}
										mDiskLruCache.flush();
									} catch (Exception e) {
										e.printStackTrace();
									}
									// progressDialog1 is created in onStart, which the download
									// calls before any result.
									progressDialog1.dismiss(); // 将Dialog关闭
								}

								@Override
								public void onCancelled() {
									// Cancelling or failing aborts the editor so the key is not
									// left locked for later edits.
									DiskLruCache.abortQuietly(editor);
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									DiskLruCache.abortQuietly(editor);
									progressDialog1.dismiss(); // 将Dialog关闭
									Toast.makeText(ActivityWeb.this, R.string.portal_down_fail, Toast.LENGTH_SHORT).show();
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Shows the untitled download dialog; cancelling it aborts the running download through
	 * handler.
	 */
	private void openDownloadDialog() {
		progressDialog1 = CProgressDialog.show(this, "", true);
		progressDialog1.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// 下载取消，取消下载的handler
				if (handler != null) {
					handler.cancel();
					handler = null;
				}
			}
		});
	}

	/**
	 * Copies a file into a stream in 2048-byte chunks and returns false if opening or writing
	 * throws.
	 */
	private boolean copyFile(File f, OutputStream os) {
		boolean result = true;
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(f));
			try {
				byte[] buf = new byte[2048];
				int i;
				while ((i = is.read(buf)) != -1) {
					os.write(buf, 0, i);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				// The output stream is always closed here, including on failure, so the caller
				// must not write to it afterwards.
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Bridge method that hands control back to the app's login flow through the registered
	 * back-login listener; without a listener it does nothing.
	 */
	private class SessionTimeout {
		@JavascriptInterface
		public void gotoLogin() {
			if (AwsClient.getInstance().getAwsBackLoginListener() != null) {
				AwsClient.getInstance().getAwsBackLoginListener()
						.onCancelLogin(ActivityWeb.this);
			}
		}
	}

	// 关闭加载进度框
	private void closeProcess() {
		// Cancels the page-loading dialog before a download or image view takes over, unless the
		// activity is already finishing.
		if (progressDialog != null && !this.isFinishing()) {
			progressDialog.cancel();
		}
	}

}
