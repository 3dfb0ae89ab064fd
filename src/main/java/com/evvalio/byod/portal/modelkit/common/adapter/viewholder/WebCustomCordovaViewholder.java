/*
 * Hosts a Cordova-driven WebView inside a RecyclerView item and turns page events into native
 * actions. The constructor opens a download cache and reads the Cordova config. It then wires a
 * Cordova engine around the item's SystemWebView and hands the holder to the adapter. The
 * WebViewClient catches pseudo-URLs that open a new screen or signal a session timeout. It also
 * catches attachment loads: pictures go to a photo viewer, and other files go through
 * downloadCacheFile, which caches them by URL hash and then opens them. A JavaScript bridge named
 * "webview" lets pages ask for a re-login or a new screen, and adapter lifecycle calls are
 * forwarded to Cordova.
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
import com.evvalio.byod.portal.modelkit.common.adapter.AppCustomRecylerAdapter;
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
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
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

/**
 * Acts as the CordovaInterface for its own Cordova view, so plugins get their Activity from
 * getActivity, which casts the WebView's context; the item view must therefore be inflated with an
 * Activity context.
 */
public class WebCustomCordovaViewholder extends RecyclerView.ViewHolder implements CordovaInterface, View.OnClickListener, ViewHolderListener {
    /**
     * The WebView from the item layout; getActivity reads its context, so it must be assigned
     * before anything else in the constructor.
     */
    SystemWebView mWebView;
    /**
     * The constructor builds one instance from the preferences, and initCordovaWeb then replaces
     * it with one wrapping mWebView; the lifecycle handlers reach that second instance.
     */
    CordovaWebView cWebView;
    /**
     * These three fields are filled by loadConfig and must be set before the Cordova view is
     * created or initialised.
     */
    protected CordovaPreferences preferences;
    protected ArrayList<PluginEntry> pluginEntries;
    protected String launchUrl;
    protected CordovaInterfaceImpl cordovaInterface;
    ProgressBar progressbar;
    private Handler mainHandler;
    private CProgressDialog progressDialog;
    /**
     * A file name with one of these suffixes is opened in PhotoViewActivity instead of being
     * downloaded.
     */
    private final String[] imgTypes = new String[]{".jpg", ".gif", ".tif", ".tiff", ".bmp", ".jpeg2000",
            ".psd", ".png", ".svg", ".pcx", ".dxf", ".wmf", ".emf", ".eps", ".tga"};
    /**
     * If the text after the last dot of a loaded URL matches one of these suffixes, ignoring case,
     * the URL is downloaded through the cache.
     */
    private final String[] docTypes = new String[]{".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx", ".pdf", ".txt"};
    /**
     * Holds the latest page progress (0 to 100) and stays -1 until the first progress callback.
     */
    private int process = -1;
    /**
     * Set only by reLogin after the sid is rewritten, and null until then; the session-timeout URL
     * handler re-logs in only when this value starts with the portal domain.
     */
    private String lastUrl = null;
    private boolean isClear = false;//启动登陆后跳转
    /**
     * The page address that bindData loads and reLogin parses and rewrites; reLogin calls
     * substring on it, so it must be non-null before a re-login succeeds.
     */
    private String url;
    private boolean mIsLoading;
    /**
     * Download cache kept under the "tempDownload" folder; it stays null if opening fails, and the
     * exception is then thrown and caught inside downloadCacheFile.
     */
    DiskLruCache mDiskLruCache = null;
    /**
     * The running download, kept so the progress dialog's cancel listener can stop it.
     */
    private HttpHandler handler = null;

    AppCustomRecylerAdapter adapter;
    private Context mContext;

    /**
     * Order matters here: cache, then the Cordova interface, then config, then engine, then
     * initCordovaWeb, because each step reads what the one before it set.
     */
    public WebCustomCordovaViewholder(View itemView, Context context, final AppCustomRecylerAdapter adapter) {
        super(itemView);
        mWebView = (SystemWebView) itemView.findViewById(R.id.web_view);
        mContext = context;
        this.adapter = adapter;
        mainHandler = new Handler();
        try {
            File cacheDir = FileUtils.getDiskCacheDir(getActivity(), "tempDownload");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // Version 0 with one value per entry, capped at 30 * 1024 * 1024 = 31,457,280 bytes.
            mDiskLruCache = DiskLruCache.open(cacheDir, 0, 1, 30 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
        cordovaInterface = new CordovaInterfaceImpl(getActivity());
        // Must run before createEngine, which reads the preferences.
        loadConfig();
        cWebView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(getActivity(), preferences));
        initCordovaWeb();
    }

    /**
     * Loads the page only while the adapter's refresh flag is set, then clears the flag, so
     * rebinding the same holder does not reload it.
     */
    public void bindData(AppItem item) {
        if (adapter.isWebRefrush()){
            url = "https://m.baidu.com/";
            mWebView.loadUrl(url);
            adapter.setWebRefrush(false);
        }
    }

    /**
     * Parses the activity's Cordova config.xml; extras from the launching Intent are layered onto
     * the parsed preferences.
     */
    protected void loadConfig() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(getActivity());
        preferences = parser.getPreferences();
        preferences.setPreferencesBundle(getActivity().getIntent().getExtras());
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
    }

    /**
     * Configures mWebView, puts a SystemWebViewEngine around it with custom Chrome and view
     * clients, then builds and initialises the Cordova view that the lifecycle handlers use.
     */
    private void initCordovaWeb() {
        mWebView.setVisibility(View.VISIBLE);
        cordovaInterface.onCordovaInit(cWebView.getPluginManager());
        SystemWebViewEngine engine = new SystemWebViewEngine(mWebView);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setWebChromeClient(new CustomWebChromeClient(engine));
        // Exposes the Back methods to page scripts as the global object "webview".
        mWebView.addJavascriptInterface(new Back(), "webview");
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Turns off the application cache for this view; zoom stays enabled but its on-screen
        // controls are hidden.
        mWebView.getSettings().setAppCacheEnabled(false);
        String ua = mWebView.getSettings().getUserAgentString();
        // Pages and servers see the app marker and version appended to the default user agent.
        mWebView.getSettings().setUserAgentString(
                ua + "; awsMobilePortal /" + StringUtil.getVersion());
        mWebView.setWebViewClient(new SSLAcceptingCordovaWebViewClient(engine));
        // Replaces the constructor's Cordova view with one bound to the engine that wraps
        // mWebView.
        cWebView = new CordovaWebViewImpl(engine);
        if (!cWebView.isInitialized()) {
            // Binds this holder as the CordovaInterface, together with the plugins and preferences
            // from loadConfig.
            cWebView.init(this, this.pluginEntries, this.preferences);
        }
        adapter.setWebCordovaViewholder(this);
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {

    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {

    }

    @Override
    public Activity getActivity() {
        // Throws ClassCastException if the WebView was created with a non-Activity context.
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
        // Plugins that ask through this method see every permission as not granted.
        return false;
    }

    /**
     * Logs in again with the stored domain, user id and decrypted password. On success it updates
     * the push tag set, puts the new sid into the current url, and reloads the page in the given
     * view.
     */
    public void reLogin(final WebView view) {
        HttpCallBack afterLogin = new HttpCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                User user = PortalEnv.getInstance().getUser();
                // A set, so an id that is both a department and a role is stored once.
                Set<String> set = new HashSet<String>();
                set.addAll(user.getDepartmentIds());
                set.addAll(user.getRoleIds());
                set.add(result.getString(("md5uid")));
                PreferenceHelper.setJpushUser(getActivity(), set);
                String[] paramArray = url.substring(url.indexOf("?") + 1, url.length()).split("&");
                String sidParam = null;
                String jsonParam = null;
                for (String param : paramArray) {
                    // Uses contains rather than a prefix test, so the last parameter holding
                    // "sid=" anywhere wins.
                    if (param.contains("sid=")) {
                        sidParam = param;
                    } else if (param.contains("params=")) {
                        jsonParam = param;
                    }
                }
                String newSid = PortalEnv.getInstance().getSid();
                String newSidParam = "sid=" + newSid;
                if (jsonParam != null) {
                    try {
                        String json = jsonParam.replace("params=", "");
                        org.json.JSONObject jsonObject = new org.json.JSONObject(json);
                        // Only an existing sid key is updated; other keys are kept, but the JSON
                        // is re-serialised by org.json.
                        if (jsonObject.has("sid")) {
                            jsonObject.put("sid", newSid);
                        }
                        url = url.replace(jsonParam, "params=" + jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The page reloads only when a sid= parameter was found; a change made only inside
                // params updates url without reloading.
                if (!TextUtils.isEmpty(sidParam)) {
                    url = url.replace(sidParam, newSidParam);
                    lastUrl = url;
                    isClear = true;
                    view.loadUrl(lastUrl);
                }
            }
        };
        // The stored password is decrypted with the 32-character MD5 of the device id as the key.
        RequestHelper.reLogin(getActivity(), PreferenceHelper.getDomain(getActivity()),
                PreferenceHelper.getUID(getActivity()),
                Crypto.decrypt(getActivity(),
                        MD5.MD5_32(PortalEnv.getInstance().getDevice()
                                .getDeviceId()),
                        PreferenceHelper.getPasswordEncrypt(getActivity())), PortalEnv
                        .getInstance().getDevice(), afterLogin);
    }

    private void closeProcess() {

    }


    /**
     * Downloads url into the cache folder named by its hash, or opens the copy already there. Hits
     * and misses both end by opening the file through OpenFileUtil.
     */
    private void downloadCacheFile(String url, String fileName) {
        // Space, double quote and braces are percent-encoded before hashing, so the cache key
        // comes from the encoded URL.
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
        String temp = "";
        // type is the extension including its dot, e.g. "report.pdf" gives ".pdf", and the file is
        // saved as fileName + type, here "report.pdf.pdf".
        if (fileName.contains(".")) {
            temp = fileName.substring(fileName.lastIndexOf("."),
                    fileName.length());
        }
        final String type = temp;
        // The same encoded URL always maps to the same key, and so to the same cache entry and
        // folder.
        final String key = FileUtils.hashKeyForDisk(url);
        // 新建文件夹用来装所有下载下来的文件
        String pStr = FileUtils.getDiskCacheDir(getActivity(),
                "tempDownload") + File.separator + key;
        File pFile = new File(pStr);
        // Stops without downloading if fileName resolves outside the key folder, for example
        // through "../" segments.
        if (!isInsideFolder(pFile, new File(pFile, fileName + type))) {
            return;
        }
        if (!pFile.exists()) {
            pFile.mkdirs();
        }
        try {
            // A non-null snapshot means a committed entry exists for this key.
            DiskLruCache.Snapshot snapShot = mDiskLruCache.get(key);
            if (snapShot != null) {
                // 文件已存在，从缓存中获取文件
                File f = new File(
                        FileUtils.getDiskCacheDir(getActivity(),
                                "tempDownload")
                                + File.separator
                                + key
                                + File.separator
                                + fileName
                                + type);

                // If the extracted file was deleted while the cache entry remains, nothing is
                // opened.
                if (f.exists() && f.canRead()) {
                    OpenFileUtil.openDownloadFile(getActivity(),
                            FileUtils.getDiskCacheDir(getActivity(),
                                    "tempDownload")
                                    + File.separator
                                    + key
                                    + File.separator
                                    + fileName
                                    + type);
                }
            } else {
                // 设置线程读取数据,网络请求不能放在主程序中
                try {
                    // The editor is captured for the callbacks; if it is null, onSuccess skips the
                    // copy and the open.
                    final DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                    // 下载文件到指定目录
                    HttpUtils http = new HttpUtils();
                    // Resumes partial downloads and keeps the given name instead of one taken from
                    // the response.
                    handler = http.download(
                            url,
                            FileUtils.getDiskCacheDir(getActivity(),
                                    "tempDownload")
                                    + File.separator
                                    + key
                                    + File.separator + fileName + type,
                            true, // 设置支持断点续传
                            false, // 响应信息中获取文件名字
                            new RequestCallBack<File>() {
                                @Override
                                public void onStart() {
                                    // Shows the dialog whose cancel action stops this download
                                    // through the handler field.
                                    openDownloadDialog();
                                }

                                @Override
                                public void onLoading(long total,
                                                      long current, boolean isUploading) {

                                }

                                @Override
                                public void onSuccess(
                                        ResponseInfo<File> responseInfo) {
                                    try {
                                        if (editor != null) {
                                            File f = new File(
                                                    FileUtils
                                                            .getDiskCacheDir(
                                                                    getActivity(),
                                                                    "tempDownload")
                                                            + File.separator
                                                            + key
                                                            + File.separator
                                                            + fileName
                                                            + type);
                                            // Copies the downloaded file into value 0 of the
                                            // entry, and commits only if the whole copy succeeded.
                                            OutputStream outputStream = editor
                                                    .newOutputStream(0);
                                            if (copyFile(f, outputStream)) {
                                                editor.commit();
                                            } else {
                                                editor.abort();
                                            }
                                            // Opens the downloaded file whether the cache commit
                                            // succeeded or not.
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
                                                                        + fileName
                                                                        + type);
                                            }
                                        }
                                        // 刷新
                                        mDiskLruCache.flush();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // progressDialog was set in onStart, which runs before
                                    // success.
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onCancelled() {
                                    // Aborting releases the entry's edit, so a later request for
                                    // the same key can write it.
                                    DiskLruCache.abortQuietly(editor);
                                }

                                @Override
                                public void onFailure(
                                        HttpException error, String msg) {
                                    // Releases the entry, closes the dialog and shows a
                                    // download-failed toast.
                                    DiskLruCache.abortQuietly(editor);
                                    progressDialog.dismiss();
                                    Toast.makeText(getActivity(),
                                            R.string.portal_down_fail, Toast.LENGTH_SHORT).show();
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
     * Adding the separator stops a sibling such as "/c/key2" from matching the base "/c/key/". A
     * path that cannot be resolved counts as outside.
     */
    private boolean isInsideFolder(File dir, File f) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return f.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void openDownloadDialog() {
        // Stored in a field so the download callbacks can dismiss it later.
        progressDialog = CProgressDialog.show(getActivity(),
                "", true);
        // Cancelling the dialog cancels the running download and clears the handler, so a later
        // cancel does nothing.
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

    // Copies the file into the given stream and closes both
    private boolean copyFile(File f, OutputStream os) {
        // Result is false only if the read or write throws; a failure while closing is only
        // logged. The copy uses 2048-byte chunks.
        boolean success = true;
        InputStream fis = null;
        try {
            fis = new BufferedInputStream(new FileInputStream(f));
            byte[] buf = new byte[2048];
            int i = 0;
            while ((i = fis.read(buf)) != -1) {
                os.write(buf, 0, i);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            success = false;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                os.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return success;
    }


    /**
     * WebViewClient that catches pseudo-URLs and attachment loads and passes everything else to
     * Cordova's default client.
     */
    public class SSLAcceptingCordovaWebViewClient extends SystemWebViewClient {

        public SSLAcceptingCordovaWebViewClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean handled = false;
            // The prefix is checked on the lower-cased URL, so the host may be written in any
            // case.
            if (url.toLowerCase().startsWith("http://openurlinnewwebview")) {
                // Stores the current WebView in WebSave before the other screen starts.
                WebSave.setWebview(mWebView);
                Intent intent = new Intent(getActivity(),
                        ActivityCordovaOtherWeb.class);
                try {
                    handled = true;
                    intent.putExtra("url",
                            Uri.parse(url).getQueryParameter("url"));
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (url.toLowerCase().startsWith("http://sessiontimeout")) {
                handled = true;
                closeProcess();
                // Stops the timeout page from loading, so the current page stays shown.
                mWebView.stopLoading();
                // Re-logs in only if lastUrl is under the portal domain.
                if ((lastUrl != null && lastUrl.startsWith(PortalEnv.getInstance()
                        .getDomain(MyApplication
                                .getInstance().getApplicationContext())))) {
                    reLogin(mWebView);
                }
            } else {
                // Any other URL gets Cordova's default handling.
                handled = super.shouldOverrideUrlLoading(view, url);
            }
            return handled;
        }

        @TargetApi(8)
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Defers entirely to SystemWebViewClient's handling of the error.
            super.onReceivedSslError(view, handler, error);
        }

        /**
         * Recognises three attachment URL shapes and one generic document shape, and intercepts
         * them instead of passing them on.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            // An empty URL is dropped, and super is not called for it.
            if (!url.equals("")) {
                if ((url.contains("/df?")
                        && url.contains("mobileAttachment=true"))
                        || url.contains("com.evvalio.apps.poi.converter.DOWN_HTML")
                        || url.contains("downfile.wf?")) {
                    // This branch matches the suffix with endsWith, which is case-sensitive, so
                    // "A.PNG" is downloaded rather than shown as a picture.
                    if (url.contains("/df?") && url.contains("fileName")) {
                        // 获取文件名
                        String fileName = Uri.parse(url).getQueryParameter(
                                "fileName");
                        boolean isPic = false;
                        for (int i = 0; i < imgTypes.length; i++) {
                            if (fileName.endsWith(imgTypes[i])) {
                                isPic = true;
                                mWebView.stopLoading();
                                closeProcess();
                                Intent intent = new Intent();
                                intent.setData(Uri.parse(url));
                                intent.setClass(getActivity(),
                                        PhotoViewActivity.class);
                                getActivity().startActivity(intent);
                                break;
                            }

                        }
                        // Not a picture, so the file is downloaded under its own name.
                        if (!isPic) {
                            closeProcess();
                            downloadCacheFile(url, fileName);
                        }

                    } else if (url.contains("downfile.wf?")
                            && url.contains("mobileattachment=true")) {
                        // 获取文件名
                        String fileName = Uri.parse(url).getQueryParameter(
                                "filename");
                        boolean isPic = false;
                        // 处理且后缀名不为空
                        if (fileName.contains(".")) {
                            for (int i = 0; i < imgTypes.length; i++) {
                                // Compared ignoring case: "IMG.PNG" gives ".PNG", which matches
                                // ".png".
                                String ext = fileName.substring(fileName.lastIndexOf("."),
                                        fileName.length());
                                if (ext.equalsIgnoreCase(imgTypes[i])) {
                                    isPic = true;
                                    mWebView.stopLoading();
                                    closeProcess();

                                    Intent intent = new Intent();
                                    intent.setData(Uri.parse(url));
                                    intent.setClass(getActivity(),
                                            PhotoViewActivity.class);
                                    mContext.startActivity(intent);
                                    break;
                                }

                            }
                        }
                        // 是图片时，上面已经跳转，不是图片时就按正常下载处理
                        if (!isPic) {
                            closeProcess();
                            downloadCacheFile(url, fileName);
                        }
                    } else {
                        // Matched the outer test but neither inner shape, for example a DOWN_HTML
                        // URL, so default handling applies.
                        super.onLoadResource(view, url);
                    }
                } else {
                    if (url.contains(".")) {
                        String suffix = (url.substring(url.lastIndexOf("."),
                                url.length()));
                        boolean isdoc = false;
                        for (int i = 0; i < docTypes.length; i++) {
                            if (suffix.equalsIgnoreCase(docTypes[i])) {
                                isdoc = true;
                                break;
                            }
                        }
                        if (isdoc) {
                            mWebView.stopLoading();
                            closeProcess();
                            // The cache name hashes the text from the last "?" onward, e.g.
                            // "?id=7.docx", and then the suffix is appended again.
                            if (url.contains("?")) {
                                String name = url.substring(url
                                        .lastIndexOf("?"), url
                                        .length());
                                downloadCacheFile(url, MD5.MD5_32(name)
                                        + suffix);
                            } else {
                                downloadCacheFile(url, MD5.MD5_32(url)
                                        + suffix);
                            }
                            // Returning here keeps the document URL from reaching super.
                            return;
                        }
                    }
                    super.onLoadResource(view, url);
                }
            }
        }

    }

    /**
     * Chrome client that records load progress and keeps the WebView visible while pages load.
     */
    public class CustomWebChromeClient extends SystemWebChromeClient {

        public CustomWebChromeClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // The null check guards progress callbacks that arrive after mWebView is gone.
            if (mWebView != null) {
                mWebView.setVisibility(View.VISIBLE);
                process = newProgress;
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

            super.onReceivedTitle(view, title);
        }
    }

    /**
     * Bridge exposed to page scripts as "webview"; Android calls these methods on a background
     * thread, not on the UI thread.
     */
    private class Back {

        @JavascriptInterface
        public void closeWebview() {
            closeProcess();
        }

        @JavascriptInterface
        public void sessionTimeout() {
            // A page-triggered re-login, without the lastUrl domain check used by the timeout URL
            // route.
            reLogin(mWebView);
        }

        @JavascriptInterface
        public void openWebview(final String url, final boolean goBack) {
            // An empty url is ignored; the "otherUrl" extra differs from the "url" extra that the
            // pseudo-URL route sends.
            if (!TextUtils.isEmpty(url)) {
                WebSave.setWebview(mWebView);
                Intent intent = new Intent(getActivity(),
                        ActivityCordovaOtherWeb.class);
                try {
                    intent.putExtra("otherUrl", url);
                    intent.putExtra("goBack", goBack);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void openWebviewPost(final String url, final String params, final boolean goBack) {
            // Both the target and the post parameters are needed; if either is empty, nothing
            // happens.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(params)) {
                WebSave.setWebview(mWebView);
                Intent intent = new Intent(getActivity(),
                        ActivityCordovaOtherWeb.class);
                try {
                    intent.putExtra("postUrl", url);
                    intent.putExtra("params", params);
                    intent.putExtra("goBack", goBack);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onHolderDestroy() {
        // Releases Cordova and its plugins; these handlers run only when the adapter forwards the
        // event.
        if (cWebView != null) {
            cWebView.handleDestroy();
        }

    }

    @Override
    public void onHolderPause() {
        if (cWebView != null) {
            // Passes true so Cordova keeps its timers running while paused.
            cWebView.handlePause(true);
        }
    }

    @Override
    public void onHolderResume() {
        if (cWebView != null) {
            // Gives focus back to the window before Cordova resumes.
            getActivity().getWindow().getDecorView().requestFocus();
            cWebView.handleResume(true);
        }
    }

    @Override
    public void onHolderActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onHolderActivityResult() {

    }

    @Override
    public void onHolderRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (cordovaInterface != null) {
            try {
                // Cordova routes the result to the plugin that made the request; a JSONException
                // from that plugin is only logged.
                cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
