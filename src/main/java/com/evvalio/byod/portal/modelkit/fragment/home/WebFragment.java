/*
 * Shows a portal page in a Cordova web view inside a fragment that has its own toolbar, and
 * handles the page's navigation, file attachments and session expiry on the native side.
 * onCreateView inflates the layout and opens a 30 MB disk cache. onActivityCreated then reads the
 * Cordova config, builds the engine, installs the custom clients and JavaScript bridges, and loads
 * the home address once. Page events come back through onMessage and the two client classes, which
 * drive the progress bar through the shared process field. Attachment and document links are sent
 * to downloadCacheFile, which reuses cached copies or downloads them under a dialog. A
 * session-timeout signal calls reLogin, which logs in again and reloads the same page with the new
 * sid.
 */
package com.evvalio.byod.portal.modelkit.fragment.home;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalio.apps.tools.crypto.Crypto;
import com.evvalio.apps.tools.crypto.MD5;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.http.HttpCallBack;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.common.util.CordovaContext;
import com.evvalio.byod.portal.modelkit.common.util.DiskLruCache;
import com.evvalio.byod.portal.modelkit.common.util.FileUtils;
import com.evvalio.byod.portal.modelkit.common.util.OpenFileUtil;
import com.evvalio.byod.portal.modelkit.common.util.WebSave;
import com.evvalio.byod.portal.modelkit.fragment.BaseFragment;
import com.evvalio.byod.portal.modelkit.other.ActivityCordovaOtherWeb;
import com.evvalio.byod.portal.modelkit.setting.PhotoViewActivity;
import com.evvalio.byod.portal.modelkit.widget.CProgressDialog;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.model.User;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.byod.portal.util.StringUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cn.watermark.MarkConst;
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
import java.util.List;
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

/**
 * @describe 交易
 */

public class WebFragment extends BaseFragment implements CordovaInterface, View.OnClickListener {

    /**
     * Inflated only once and then reused: later onCreateView calls return this same view, so the
     * widget fields stay bound to it.
     */
    private View mView;

    private SystemWebView mWebView = null;

    private CProgressDialog progressDialog;

    private ProgressBar progressbar;

    private Context context;

    protected CordovaInterfaceImpl cordovaInterface;

    private TextView title;

    private Toolbar toolbar;

    /**
     * 定义文件后缀名
     */
    private final String[] imgTypes = new String[]{".jpg", ".gif",
            ".tif", ".tiff", ".bmp", ".jpeg2000", ".psd", ".png", ".svg",
            ".pcx", ".dxf", ".wmf", ".emf", ".eps", ".tga"};

    /**
     * Extensions compared, ignoring case, with the text after a URL's last dot in onLoadResource;
     * a match makes the link get downloaded and opened instead of loaded, e.g. ".../plan.XLSX"
     * matches ".xlsx".
     */
    private final String[] docTypes = new String[]{".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx", ".pdf", ".txt"};

    // 进度
    private int process = -1;

    private Handler handle1 = new Handler();

    /**
     * Address of the portal page this fragment last loaded. syncCookies sets cookies for it and
     * reLogin rewrites its sid, so it must be assigned before either of them runs.
     */
    private String url = "";

    /**
     * Session-timeout handling calls reLogin only when this starts with the portal domain; reLogin
     * sets it to the rewritten address.
     */
    private String lastUrl = null;

    /**
     * Set by reLogin after it reloads the page with a new sid. The next onPageFinished at progress
     * 100 clears the history and resets this flag, so going back cannot reach pages loaded under
     * the expired sid.
     */
    private boolean isClear = false;

    // 多媒体文件有限内存检索缓存对象
    DiskLruCache mDiskLruCache = null;

    /**
     * The running xUtils download. It is kept so that cancelling the progress dialog can stop it,
     * and it is set to null after the cancel.
     */
    private HttpHandler handler = null;

    /**
     * Makes onActivityCreated build the web view and load the home page only once per fragment
     * instance, even if onActivityCreated is called again.
     */
    private boolean isLoaded = false;

    /**
     * The address actually loaded. onActivityCreated builds it from the stored domain and sid.
     */
    private String homeUrl = "";

    /**
     * Title shown in the toolbar. It starts as the tab string and is replaced by a non-empty
     * homeName from the stored home config.
     */
    private String homeName = "";

    // 变量
    CordovaWebView cWebView;
    /**
     * These three fields are filled by loadConfig. preferences must exist before onActivityCreated
     * calls createEngine.
     */
    protected ArrayList<PluginEntry> pluginEntries;
    protected CordovaPreferences preferences;
    protected String launchUrl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * 加载配置文件
     */
    protected void loadConfig() {
        // ConfigXmlParser reads the app's Cordova config.xml. The preferences are then overlaid
        // with the hosting activity's intent extras, so launch extras can override configured
        // values.
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(getActivity());
        preferences = parser.getPreferences();
        preferences.setPreferencesBundle(getActivity().getIntent().getExtras());
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Everything below runs only on the first call; later calls hand back the cached view with
        // its cache, toolbar and web view unchanged.
        if (mView == null) {
            // Cloning the inflater with a CordovaContext built from the activity and this fragment
            // gives the inflated views, including the SystemWebView, that context instead of the
            // bare activity.
            LayoutInflater localInflater = inflater.cloneInContext(new CordovaContext(getActivity(), this));
            mView = localInflater.inflate(R.layout.fragment_web,container,false );
            // Receives plugin permission results forwarded by onRequestPermissionsResult. It
            // restores its saved state when there is some.
            cordovaInterface = new CordovaInterfaceImpl(getActivity());
            if (savedInstanceState != null) {
                cordovaInterface.restoreInstanceState(savedInstanceState);
            }
            try {
                File cacheDir = FileUtils.getDiskCacheDir(getActivity(), "tempDownload");
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                // The cache folder is "tempDownload": app version 0, one value per entry, and a
                // cap of 30*1024*1024 = 31,457,280 bytes. If an IOException occurs here,
                // mDiskLruCache stays null.
                mDiskLruCache = DiskLruCache.open(cacheDir, 0, 1, 30 * 1024 * 1024);
            } catch (IOException e) {
                e.printStackTrace();
            }
            toolbar = (Toolbar) mView.findViewById(R.id.toolbar);
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
            // The toolbar becomes the activity's support action bar. Its home and up affordances
            // are hidden, so no back arrow appears.
            ActionBar mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            if (mActionBar != null) {//用该工具类时返回上一层图标不显示按钮
                mActionBar.setDisplayShowHomeEnabled(false);
                mActionBar.setDisplayHomeAsUpEnabled(false);
            }
            toolbar.setTitle("");
            title = (TextView) toolbar.findViewById(R.id.common_title);
            homeName = getActivity().getString(R.string.tab_deal);
            title.setText(homeName);
            progressbar = (ProgressBar) mView.findViewById(R.id.processBar);
            context = inflater.getContext();
            mWebView = (SystemWebView) mView.findViewById(R.id.webview);

        }
        return mView;
    }

    // 同步Cookie
    private void syncCookies() {
        // Runs only when a stored cookie string exists and url starts with the portal domain.
        // Session cookies are removed before the stored string is set for url. CookieSyncManager
        // is created first because its getInstance fails without createInstance.
        String cookies = PreferenceHelper.getWebCookie(MyApplication.getInstance());
        if (!TextUtils.isEmpty(cookies) && (url.startsWith(PortalEnv.getInstance()
                .getDomain(MyApplication.getInstance())))) {
            CookieSyncManager.createInstance(MyApplication.getInstance());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.setCookie(url, cookies);
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Precondition: cWebView already exists, because its plugin manager is read first. The method
     * wraps the layout's SystemWebView in a new engine, installs the chrome and view clients, the
     * JS bridges, zoom settings and a user-agent suffix. It then replaces cWebView with a
     * CordovaWebViewImpl on that engine, initialized with this fragment and the config's plugins
     * and preferences.
     */
    private void initCordovaWeb() {
        mWebView.setVisibility(View.VISIBLE);
        // This plugin manager belongs to the cWebView made in onActivityCreated, which is created
        // before this engine and before cWebView is replaced below.
        cordovaInterface.onCordovaInit(cWebView.getPluginManager());
        SystemWebViewEngine engine = new SystemWebViewEngine(mWebView);
        mWebView.setWebChromeClient(new CustomWebChromeClient(engine)); // 设置支持alert
        // Pages reach these objects as window.androidForm and window.webview.
        mWebView.addJavascriptInterface(new Hide(), "androidForm");
        mWebView.addJavascriptInterface(new Back(), "webview");
        // 支持手势缩放
        WebSettings webSettings = mWebView.getSettings();
        // Wide viewport with pinch zoom, but no on-screen zoom buttons.
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        mWebView.getSettings().setAppCacheEnabled(false);
        // 添加User-Agent标识
        String ua = mWebView.getSettings().getUserAgentString();
        // Pages see the client token and StringUtil.getVersion() at the end of the stock
        // user-agent string.
        mWebView.getSettings().setUserAgentString(ua + "; awsMobilePortal /"
                + StringUtil.getVersion());
        // 设置自定义WebViewClient
        mWebView.setWebViewClient(new SSLAcceptingCordovaWebViewClient(engine));

        // Create new web view
        cWebView = new CordovaWebViewImpl(engine);
        // The instance was just built, so this check passes and init binds it to this fragment as
        // its CordovaInterface.
        if (!cWebView.isInitialized()) {
            cWebView.init(this, pluginEntries, preferences);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cWebView != null) {
            cWebView.handleDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cWebView != null) {
            // Passing true lets the Cordova view keep running while paused.
            cWebView.handlePause(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cWebView != null) {
            // The decor view gets focus before Cordova resumes the page.
            getActivity().getWindow().getDecorView().requestFocus();
            cWebView.handleResume(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1 && intent != null) {
            getActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            // Forwards permission results so that a plugin waiting on a request gets its answer. A
            // JSONException from that plugin is only printed.
            cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here: config → engine from preferences → initCordovaWeb, which needs
        // cWebView → title from stored config → build the address → cookies → load.
        if (!isLoaded) {
            loadConfig();
            cWebView = new CordovaWebViewImpl(
                    CordovaWebViewImpl.createEngine(getActivity(), preferences));
            initCordovaWeb();

            String homeconfig = PreferenceHelper
                    .getHomeConfig(getActivity());
            if (!TextUtils.isEmpty(homeconfig)) {
                // The stored config is parsed with fastjson. Only a non-empty homeName changes the
                // toolbar title.
                JSONObject obj = JSON.parseObject(homeconfig);
                if (obj.containsKey("homeUrl"))
                    homeUrl = obj.getString("homeUrl");
                if (obj.containsKey("homeName")) {
                    homeName = obj.getString("homeName");
                    if (!TextUtils.isEmpty(homeName))
                        title.setText(homeName);
                }
            }

            // The address is the stored domain, a fixed query and the stored sid. It replaces any
            // homeUrl read from the config above.
            homeUrl = PreferenceHelper.getDomain(getActivity())
                    + "/r/w?cmd=CLIENT_DW_PORTAL&processGroupId=obj_d2a442d03c81448ca0145bd662dc7895&appId=com.awspaas.user.apps.cmes.partner.trade&dwViewId=obj_10c3c0deab554b6280a9835b31387c94&sid="
                    + PreferenceHelper.getSid(getActivity());
            if (!TextUtils.isEmpty(homeUrl)) {
                // The sid is replaced only for portal-domain addresses. If replaceSid throws, the
                // address stays as built.
                if (homeUrl.startsWith(PortalEnv.getInstance()
                        .getDomain(getActivity()))) {
                    try {
                        homeUrl = StringUtil.replaceSid(homeUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // url is set before syncCookies, which reads it. lastUrl is set so that a later
                // timeout passes the domain check.
                url = homeUrl;
                lastUrl = homeUrl;
                syncCookies();
                mWebView.loadUrl(homeUrl);
            }
            // Set even when homeUrl is empty, so no second attempt is made.
            isLoaded = true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.red_pack_lay) {
        }
    }

    @Override
    public void startActivityForResult(CordovaPlugin cordovaPlugin, Intent intent, int i) {

    }

    @Override
    public void setActivityResultCallback(CordovaPlugin cordovaPlugin) {

    }

    /**
     * Cordova passes engine events here by id. Data is cast to String for "spinner" and
     * "onPageStarted". Every branch returns null.
     */
    @Override
    public Object onMessage(String id, Object data) {
        if ("spinner".equals(id) && ((String) data).equals("stop")) {
            closeProcess();
        } else if ("onPageStarted".equals(id)) {
            // The bar shows on every page start. The close-page URL clears history and finishes
            // the activity. A session-timeout URL stops loading and calls reLogin only when
            // lastUrl is on the portal domain.
            progressbar.setVisibility(View.VISIBLE);
            String url = (String) data;
            if (!url.equals("")) {
                if (url.equalsIgnoreCase("http://closeFormPage/")) {
                    closeProcess();
                    mWebView.clearHistory();
                    mWebView.stopLoading();
                    getActivity().finish();
                } else if (url.indexOf("http://sessiontimeout") > -1) {// 登录session超时
                    closeProcess();
                    mWebView.stopLoading();
                    if (lastUrl != null && lastUrl.startsWith(PortalEnv.getInstance()
                            .getDomain(MyApplication.getInstance().getApplicationContext()))) {
                        reLogin(mWebView);
                    }
                }
            }
        } else if ("onPageFinished".equals(id)) {
            // process is set by onProgressChanged. A finish that arrives while progress is below
            // 100 leaves the bar visible; a finish at 100 hides it and also runs any history clear
            // that reLogin requested.
            if (process == 100) {
                closeProcess();
                if (isClear) {
                    mWebView.clearHistory();
                    isClear = false;
                }
            }
        } else if ("onReceivedError".equals(id)) { // WebViewClient.onReceivedError/onReceivedError
            // Load and SSL errors only hide the progress bar.
            closeProcess();
        } else if ("onReceivedSslError".equals(id)) { // WebViewClient.onReceivedSslError
            closeProcess();
        }

        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        return null;
    }

    @Override
    public void requestPermission(CordovaPlugin cordovaPlugin, int i, String s) {

    }

    @Override
    public void requestPermissions(CordovaPlugin cordovaPlugin, int i, String[] strings) {

    }

    @Override
    public boolean hasPermission(String s) {
        return false;
    }

    // 自定义webview加载资源
    public class SSLAcceptingCordovaWebViewClient extends SystemWebViewClient {

        /**
         * Intercepts two special URL prefixes and file links. Everything else falls through to
         * Cordova's own client.
         */
        public SSLAcceptingCordovaWebViewClient(SystemWebViewEngine engine) {
            super(engine);
        }

        /*
         * webview点击链接
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // The prefix is compared in lower case. The "url" query parameter, which
            // getQueryParameter decodes, is opened in ActivityCordovaOtherWeb. Returning true
            // keeps this view on its current page, even when parsing fails.
            if (url.toLowerCase().startsWith("http://openurlinnewwebview")) {
                WebSave.setWebview(mWebView);
                Intent i = new Intent(getActivity(),
                        ActivityCordovaOtherWeb.class);// 用自身实现的
                try {
                    Uri uri = Uri.parse(url);
                    String url1 = uri.getQueryParameter("url");
                    i.putExtra("url", url1);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.toLowerCase().startsWith("http://sessiontimeout")) {
                closeProcess();
                mWebView.stopLoading();
                if (lastUrl != null && lastUrl.startsWith(PortalEnv.getInstance()
                        .getDomain(MyApplication.getInstance().getApplicationContext()))) {
                    reLogin(mWebView);
                }
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }

        }

        @TargetApi(8)
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // SSL errors are handled entirely by Cordova's client.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onLoadResource(WebView view, final String url) {

            // Checks every resource the page requests. Attachment URLs become either an image
            // viewer or a cached download; links ending in a document extension are downloaded;
            // everything else loads normally.
            if (!url.equals("")) {
                // 判断图片
                if ((url.contains("/df?") && url.contains("mobileAttachment=true"))
                        || url.contains("com.evvalio.apps.poi.converter.DOWN_HTML")
                        || url.contains("downfile.wf?")) {
                    // For "/df?" URLs the fileName suffix is matched with endsWith, which is
                    // case-sensitive here. The first match stops loading and opens
                    // PhotoViewActivity with the full URL; otherwise the file is downloaded under
                    // fileName.
                    if (url.contains("/df?") && url.contains("fileName")) {
                        Uri uri = Uri.parse(url);
                        String fileName = uri.getQueryParameter("fileName");

                        boolean isPic = false;
                        for (int i = 0; i < imgTypes.length; i++) {
                            if (!fileName.endsWith(imgTypes[i])) {
                                continue;
                            }

                            isPic = true;
                            mWebView.stopLoading();
                            closeProcess();
                            Intent intent = new Intent();
                            intent.setData(Uri.parse(url));
                            intent.setClass(getActivity(),
                                    PhotoViewActivity.class);// 新建一个展示图片的Activity用于查看大图
                            getActivity().startActivity(intent);
                            break;
                        }

                        if (!isPic) {
                            closeProcess();
                            downloadCacheFile(url, fileName);
                        }
                    } else if (url.contains("downfile.wf?")
                            && url.contains("mobileattachment=true")) {
                        Uri uri = Uri.parse(url);
                        String fileName = uri.getQueryParameter("filename");

                        boolean isPic = false;
                        if (fileName.contains(".")) {
                            for (int i = 0; i < imgTypes.length; i++) {
                                String lastName = fileName.substring(
                                        fileName.lastIndexOf("."), fileName.length());
                                if (lastName.equalsIgnoreCase(imgTypes[i])) {
                                    isPic = true;
                                    mWebView.stopLoading();
                                    closeProcess();
                                    Intent intent = new Intent();
                                    intent.setData(Uri.parse(url));
                                    intent.setClass(getActivity(),
                                            PhotoViewActivity.class);// 新建一个展示图片的Activity用于查看大图
                                    startActivity(intent);
                                    break;
                                }

                            }
                        }

                        if (!isPic) {
                            closeProcess();
                            downloadCacheFile(url, fileName);
                        }

                    } else {
                        // Attachment-style URLs that fit neither pattern load as usual.
                        super.onLoadResource(view, url);
                    }

                } else if (url.contains(".")) {
                    String re = url.substring(url.lastIndexOf("."), url.length());
                    boolean isdoc = false;
                    for (int i = 0; i < docTypes.length; i++) {
                        if (re.equalsIgnoreCase(docTypes[i])) {
                            isdoc = true;
                            break;
                        }
                    }

                    if (isdoc) {
                        mWebView.stopLoading();
                        closeProcess();
                        if (url.contains("?")) {
                            String name = url.substring(url.lastIndexOf("?"), url.length());
                            downloadCacheFile(url, MD5.MD5_32(name) + re);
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

    // 自定义WebChromeClient
    public class CustomWebChromeClient extends SystemWebChromeClient {
        public CustomWebChromeClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            // Posted to uihandler, so the bar and process change together on that handler's
            // thread, where onMessage reads process.
            uihandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.setVisibility(View.VISIBLE);
                        progressbar.setProgress(newProgress);
                        process = newProgress;
                    }
                }
            });
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    }

    /**
     * JS调用的回调接口
     */
    private class Back {
        /**
         * 触发关闭
         */
        @JavascriptInterface
        public void closeWebview() {
            // Only hides the progress bar; the web view stays open.
            closeProcess();

        }

        @JavascriptInterface
        public void sessionTimeout() {
            // Called by the page, so unlike the URL-based path it skips the lastUrl domain check.
            reLogin(mWebView);
        }

        /**
         * 打开新的url
         *
         * @param url
         */
        @JavascriptInterface
        public void openWebview(String url, boolean canBack) {
            // Empty URLs are ignored. mWebView is handed to WebSave before ActivityCordovaOtherWeb
            // opens with the extras "otherUrl" and "goBack".
            if (!TextUtils.isEmpty(url)) {
                WebSave.setWebview(mWebView);
                Intent intent = new Intent(getActivity(),
                        ActivityCordovaOtherWeb.class);
                try {
                    intent.putExtra("otherUrl", url);
                    intent.putExtra("goBack", canBack);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 打开新的url（post）
         *
         * @param url,params
         */
        @JavascriptInterface
        public void openWebviewPost(String url, String params, boolean canBack) {
            // Both url and params must be non-empty. The extras "postUrl", "params" and "goBack"
            // go to the same activity as openWebview.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(params)) {
                WebSave.setWebview(mWebView);
                Intent intent = new Intent(getActivity(),
                        ActivityCordovaOtherWeb.class);
                try {
                    intent.putExtra("postUrl", url);
                    intent.putExtra("params", params);
                    intent.putExtra("goBack", canBack);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 打开指定应用
         *
         * @param action
         */
        @JavascriptInterface
        public void openApp(final String action) {
            // JavascriptInterface methods run on the WebView's bridge thread, so the launch is
            // posted to uihandler.
            uihandler.post(new Runnable() {
                public void run() {
                    try {
                        // action is parsed as the data of a VIEW intent. Session extras are added
                        // only when pinToSessionApp returns true; token and sid both carry the
                        // current sid. "marks" and "markColor" are added only for a non-empty mark
                        // list.
                        Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
                        if (LocalAppManager.getInstance().pinToSessionApp(MyApplication.getInstance(), mIntent)) {
                            mIntent.putExtra("domain", PortalEnv.getInstance().getDomain(
                                    MyApplication.getInstance()));
                            mIntent.putExtra("token", PortalEnv.getInstance().getSid());
                            mIntent.putExtra("sid", PortalEnv.getInstance().getSid());
                            mIntent.putExtra("uid", PortalEnv.getInstance().getUser().getUid());
                            if (PortalEnv.getInstance().getMarks() != null && PortalEnv.getInstance().getMarks().size() > 0) {
                                mIntent.putStringArrayListExtra("marks", PortalEnv.getInstance().getMarks());
                                mIntent.putExtra("markColor", MarkConst.markTextColor);
                            }
                        }
                        // NEW_TASK is needed because the intent is started from the application
                        // context, not from an activity.
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.getInstance().startActivity(mIntent);
                    } catch (ActivityNotFoundException e) {
                        // If nothing handles the intent, a toast is chosen by the action's prefix,
                        // e.g. an action with the calendar prefix shows web_openapp_sch. An empty
                        // action shows no toast.
                        if (!TextUtils.isEmpty(action)) {
                            if (action.startsWith("com.evvalio.apps.meetingmanager.android")) {
                                Toast.makeText(MyApplication.getInstance(),
                                        R.string.web_openapp_meeting, Toast.LENGTH_SHORT).show();
                            } else if (action.startsWith("com.evvalio.apps.vote.android")) {
                                Toast.makeText(MyApplication.getInstance(),
                                        R.string.web_openapp_vote, Toast.LENGTH_SHORT).show();
                            } else if (action.startsWith("networkSchema")) {
                                Toast.makeText(MyApplication.getInstance(),
                                        R.string.web_openapp_network, Toast.LENGTH_SHORT).show();
                            } else if (action.startsWith("com.evvalio.apps.taskmgt.android.task")) {
                                Toast.makeText(MyApplication.getInstance(),
                                        R.string.web_openapp_task, Toast.LENGTH_SHORT).show();
                            } else if (action.startsWith("com.evvalio.apps.calendar.android")) {
                                Toast.makeText(MyApplication.getInstance(),
                                        R.string.web_openapp_sch, Toast.LENGTH_SHORT).show();
                            } else if (action.startsWith("com.evvalio.apps.processcenter.android")) {
                                Toast.makeText(MyApplication.getInstance(),
                                        R.string.web_openapp_process, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MyApplication.getInstance(),
                                        R.string.web_openapp_other, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                }
            });
        }

        /**
         * 调指定应用详情
         * @param action
         */
        @JavascriptInterface
        public void openAppDetail(final String action) {
            // Same launch and fallback toasts as openApp, without the mark extras.
            uihandler.post(new Runnable() {
                public void run() {
                    try {
                        Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
                        if (LocalAppManager.getInstance().pinToSessionApp(MyApplication.getInstance(), mIntent)) {
                            mIntent.putExtra("domain", PortalEnv.getInstance().getDomain(
                                    MyApplication.getInstance()));
                            mIntent.putExtra("token", PortalEnv.getInstance().getSid());
                            mIntent.putExtra("sid", PortalEnv.getInstance().getSid());
                            mIntent.putExtra("uid", PortalEnv.getInstance().getUser().getUid());
                        }
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.getInstance().startActivity(mIntent);
                    } catch (ActivityNotFoundException e) {
                        if (!TextUtils.isEmpty(action)) {
                            if (action.startsWith("com.evvalio.apps.meetingmanager.android")) {
                                Toast.makeText(MyApplication.getInstance(),
                                        R.string.web_openapp_meeting, Toast.LENGTH_SHORT).show();
                            } else if (action.startsWith("com.evvalio.apps.vote.android")) {
                                Toast.makeText(MyApplication.getInstance(),
                                        R.string.web_openapp_vote, Toast.LENGTH_SHORT).show();
                            } else if (action.startsWith("networkSchema")) {
                                Toast.makeText(MyApplication.getInstance(),
                                        R.string.web_openapp_network, Toast.LENGTH_SHORT).show();
                            } else if (action.startsWith("com.evvalio.apps.taskmgt.android.task")) {
                                Toast.makeText(MyApplication.getInstance(),
                                        R.string.web_openapp_task, Toast.LENGTH_SHORT).show();
                            } else if (action.startsWith("com.evvalio.apps.calendar.android")) {
                                Toast.makeText(MyApplication.getInstance(),
                                        R.string.web_openapp_sch, Toast.LENGTH_SHORT).show();
                            } else if (action.startsWith("com.evvalio.apps.processcenter.android")) {
                                Toast.makeText(MyApplication.getInstance(),
                                        R.string.web_openapp_process, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MyApplication.getInstance(),
                                        R.string.web_openapp_other, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Exposed to pages as androidForm. showTrack has an empty body, so calling it from a page has
     * no effect.
     */
    private class Hide {
        /**
         * js调用android的方法
         */
        @JavascriptInterface
        public void showTrack() {
        }
    }

    /**
     * Created while the fragment is constructed, so it posts to the looper of the constructing
     * thread and is ready before any client or bridge uses it.
     */
    Handler uihandler = new Handler();

    private void downloadCacheFile(String url, String filename) {

        // Spaces, double quotes and braces are percent-encoded before the URL is hashed and
        // downloaded, e.g. "a b{1}" becomes "a%20b%7B1%7D".
        if (url.contains(" ")) {
            if (url.substring(url.length() - 1) == " ") {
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
        // type is the filename's extension including its dot, and it is appended again in every
        // path. For example, "report.pdf" is stored as "<key>/report.pdf.pdf". A name without a
        // dot gives an empty type.
        String temp = "";
        if (filename.contains(".")) {
            temp = filename.substring(filename.lastIndexOf("."), filename.length());
        }
        final String type = temp;

        // 生成一个用于缓存的key值
        final String key = FileUtils.hashKeyForDisk(url);

        // The key comes from the cleaned URL, so the same link always maps to the same folder.
        // That folder is created so the downloader can write into it.
        String pStr = FileUtils.getDiskCacheDir(getActivity(), "tempDownload")
                + File.separator + key;
        File pFile = new File(pStr);
        if (!pFile.exists()) {
            pFile.mkdirs();

        }
        // 检查下此下载地址文件是否已经存在
        try {
            // A non-null snapshot means an earlier download was committed. The file is then
            // reopened from disk, with no network call, but only if it exists and can be read.
            DiskLruCache.Snapshot snapShot = mDiskLruCache.get(key);
            if (snapShot != null) {
                // 直接使用缓存文件并返回文件
                File f = new File(FileUtils.getDiskCacheDir(getActivity(),
                        "tempDownload")
                        + File.separator + key + File.separator + filename + type);
                if (f.exists() && f.canRead())
                    OpenFileUtil.openDownloadFile(getActivity(),
                            FileUtils.getDiskCacheDir(getActivity(), "tempDownload")
                                    + File.separator + key + File.separator + filename
                                    + type);
            } else {
                // 否则下载文件
                try {
                    // The cache editor is taken before the download starts and may be null, which
                    // onSuccess checks. handler keeps the request so the dialog can cancel it.
                    final DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                    HttpUtils http = new HttpUtils();
                    // xUtils downloads to dir/key/filename+type, with autoResume true and
                    // autoRename false.
                    handler = http.download(url,
                            FileUtils.getDiskCacheDir(getActivity(), "tempDownload")
                                    + File.separator + key + File.separator + filename
                                    + type, true, false,
                            new RequestCallBack<File>() {

                                @Override
                                public void onStart() {
                                    // The dialog appears when the request starts; cancelling it
                                    // stops this request through handler.
                                    openDownloadDialog();

                                }

                                @Override
                                public void onLoading(long total, long current,
                                                      boolean isUploading) {

                                }

                                @Override
                                public void onSuccess(ResponseInfo<File> arg0) {
                                    try {
                                        // 代表 写入 0 位置 一共 写入一个 就是一个文件
                                        if (editor != null) {
                                            // The downloaded file is copied into entry stream 0.
                                            // The entry is committed only if the whole copy
                                            // worked; otherwise it is aborted. The file then opens
                                            // from its download path either way.
                                            File f = new File(
                                                    FileUtils
                                                            .getDiskCacheDir(getActivity(),
                                                                    "tempDownload")
                                                            + File.separator + key
                                                            + File.separator + filename
                                                            + type);
                                            OutputStream outputStream = editor
                                                    .newOutputStream(0);
                                            if (copyFile(f, outputStream))
                                                editor.commit();// 保存和提交
                                            else
                                                editor.abort();
                                            if (f.exists() && f.canRead()) {
                                                OpenFileUtil
                                                        .openDownloadFile(
                                                                getActivity(),
                                                                FileUtils
                                                                        .getDiskCacheDir(
                                                                                getActivity(),
                                                                                "tempDownload")
                                                                        + File.separator
                                                                        + key
                                                                        + File.separator
                                                                        + filename
                                                                        + type);
                                            }
                                        }
                                        // 刷新缓存文件
                                        mDiskLruCache.flush();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // 下载完成，关闭进度框
                                    progressDialog.dismiss();

                                }

                                @Override
                                public void onCancelled() {
                                    // A cancel only releases the cache entry; the dialog has
                                    // already closed through its cancel listener.
                                    DiskLruCache.abortQuietly(editor);
                                }

                                @Override
                                public void onFailure(HttpException arg0, String arg1) {
                                    // On failure the entry is released, the dialog is closed and a
                                    // failure toast is shown.
                                    DiskLruCache.abortQuietly(editor);
                                    progressDialog.dismiss();
                                    Toast.makeText(getActivity(),
                                            R.string.portal_down_fail, Toast.LENGTH_SHORT).show();
                                }
                            });

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void openDownloadDialog() {
        progressDialog = CProgressDialog.show(
                getActivity(), "", true);
        // Cancelling stops the active download and clears handler, so a repeated cancel does
        // nothing.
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

    private long deleteFiles(String path, long size) {
        // Example: a folder of 31 MB passes the 30 MB test, so its oldest file is deleted, the
        // size is measured again and the method recurses until it is below 30 MB. It returns the
        // final folder size.
        if (size >= 30 * 1024 * 1024) {
            // 按时间先后排序，删除最早的文件
            List<File> fs = FileUtils.getFileSort(path);
            if (fs.size() > 0) {
                File f = fs.get(0);
                f.delete();
            }
            return deleteFiles(path, FileUtils.getFolderSize(new File(path)));

        } else {
            return FileUtils.getFolderSize(new File(path));
        }
    }

    // 文件move 源文件地址 目标文件地址
    private boolean copyFile(File f, OutputStream os) {
        // Copies in 2048-byte chunks and returns false on any read or write exception. Both
        // streams are closed, including the caller's output stream.
        boolean b = true;
        InputStream fis = null; // 源文件输入流
        try {
            fis = new BufferedInputStream(new FileInputStream(f));
            byte[] buf = new byte[2048];
            int i = 0;
            while ((i = fis.read(buf)) != -1) {
                os.write(buf, 0, i);
            }
        } catch (Exception e) {
            b = false;
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return b;
    }

    /**
     * The bar is hidden only if it is visible. process then resets to -1, so a later
     * onPageFinished needs a fresh report of 100.
     */
    private void closeProcess() {
        // 页面加载完成关闭进度条
        if (progressbar != null && progressbar.getVisibility() == View.VISIBLE) {
            progressbar.setVisibility(View.GONE);
            process = -1;
        }
    }

    /**
     * Logs in again with the stored domain and UID and the stored password, decrypted with MD5_32
     * of the device id as key. On success it refreshes the push tags and reloads url with the new
     * sid.
     */
    public void reLogin(final WebView view) {

        HttpCallBack loginCall = new HttpCallBack() {

            @Override
            public void onSuccess(JSONObject data) {
                User user = PortalEnv.getInstance().getUser();
                // The push tag set combines department ids, role ids and the response's md5uid;
                // the HashSet drops duplicates.
                Set<String> set = new HashSet<>();
                set.addAll(user.getDepartmentIds());
                set.addAll(user.getRoleIds());
                set.add(data.getString("md5uid"));
                PreferenceHelper.setJpushUser(getActivity(), set);
                // The query after '?' is split on '&' to find the sid item and the params item.
                String[] strs = url.substring(url.indexOf("?") + 1, url.length())
                        .split("&");
                String sidStr = null;
                String paramsStr = null;
                for (String item : strs) {
                    if (item.contains("sid=")) {
                        sidStr = item;
                    } else if (item.contains("params=")) {
                        paramsStr = item;
                    }
                }
                String sid = PortalEnv.getInstance().getSid();
                String newSidStr = "sid=" + sid;
                // The sid inside the params JSON is replaced only when that key exists. If the
                // JSON is malformed, params are left as they were.
                if (paramsStr != null) {

                    try {
                        String json = paramsStr.replace("params=", "");
                        org.json.JSONObject jsonObject = new org.json.JSONObject(json);
                        if (jsonObject.has("sid")) {
                            jsonObject.put("sid", sid);
                        }

                        url = url.replace(paramsStr, "params="
                                + jsonObject.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(sidStr)) {
                    url = url.replace(sidStr, newSidStr);
                    lastUrl = url;
                    isClear = true;
                    syncCookies();
                    view.loadUrl(lastUrl);
                }

            }

        };

        RequestHelper.reLogin(getActivity(),
                PreferenceHelper.getDomain(getActivity()),
                PreferenceHelper.getUID(getActivity()),
                Crypto.decrypt(
                        getActivity(),
                        MD5.MD5_32(PortalEnv.getInstance().getDevice().getDeviceId()),
                        PreferenceHelper.getPasswordEncrypt(getActivity())),
                PortalEnv.getInstance().getDevice(), loginCall);
    }

}
