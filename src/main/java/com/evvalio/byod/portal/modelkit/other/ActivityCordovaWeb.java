package com.evvalio.byod.portal.modelkit.other;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalio.apps.tools.crypto.Crypto;
import com.evvalio.apps.tools.crypto.MD5;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.http.CallBackWithProgress;
import com.evvalio.byod.portal.modelkit.common.http.HttpCallBack;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.common.http.UploadAsyncTask;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpCallBack;
import com.evvalio.byod.portal.modelkit.common.util.AssetsUtils;
import com.evvalio.byod.portal.modelkit.common.util.DiskLruCache;
import com.evvalio.byod.portal.modelkit.common.util.FileUtils;
import com.evvalio.byod.portal.modelkit.common.util.OpenFileUtil;
import com.evvalio.byod.portal.modelkit.common.util.ToastUtil;
import com.evvalio.byod.portal.modelkit.common.util.WebSave;
import com.evvalio.byod.portal.modelkit.common.util.WpsUtils;
import com.evvalio.byod.portal.modelkit.common.util.wps.EditdocEnv;
import com.evvalio.byod.portal.modelkit.setting.PhotoViewActivity;
import com.evvalio.byod.portal.modelkit.widget.CProgressDialog;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.model.UploadFile;
import com.evvalio.byod.portal.modellib.model.User;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.byod.portal.util.StringUtil;
import com.evvalio.byod.portal.util.SystemUtils;
import com.evvalio.byod.portal.util.UtilDate;
import com.evvalio.modules.choosepersonmodule.ui.widget.DialogSheetMenu;
import com.evvalio.modules.choosepersonmodule.util.PlatformInfo;
import com.cn.watermark.WaterMarkDrawable;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.weigit.AndroidMPortal;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CordovaInterface itself, so Cordova plugins receive this activity from getActivity
 * and the shared cached pool from getThreadPool; the plugin result and permission hooks below do
 * no work of their own.
 */
public class ActivityCordovaWeb extends CordovaActivity implements CordovaInterface {


    /**
     * Request code for the web file chooser; onActivityResult matches it to hand the picked file
     * to whichever ValueCallback is pending.
     */
    public static final int FILECHOOSER_RESULTCODE = 0x2711;
    /**
     * Request codes for the image picker opened from showphotoMenu; onActivityResult only handles
     * them together with result code 1004, and only the gallery code applies the photo time limit.
     */
    static final int REQUEST_CAMERA = 0x15E1;
    static final int REQUEST_PHOTOS = 0x15E2;
    /**
     * Intent extra keys read in onCreate: TAG_TITLE gives a fixed title that page titles then
     * cannot replace, OPEN_BROWSER turns on the toolbar's more menu, and APP_ID names the per-app
     * download folder and is forwarded to child web activities.
     */
    public static String TAG_TITLE = "title";
    public static String OPEN_BROWSER = "browser";
    public static String APP_ID = "appId";
    private Display display;
    private Dialog dialogMenu;
    protected NfcAdapter mNfcAdapter;
    //nfc
    private PendingIntent mPendingIntent;
    Toolbar toolbar;
    private ProgressBar progressbar;
    private SystemWebView mWebView;
    private CProgressDialog progressDialog;
    private TextView titleText;
    private TextView closeText;
    /**
     * Text to write to the next NFC tag; setNFCContent sets it, and onNewIntent only attempts a
     * write while it is non-empty.
     */
    private String mText;
    /**
     * Options from the page's uploadPhoto call: numLimit caps the picker, timeLimit filters
     * gallery photos by age, SERVER is the upload address, and the form fields are passed back to
     * saveFile after each upload.
     */
    private JSONObject photoJson = null;
    /**
     * Created during construction on the main thread, so Runnables posted here from JavaScript
     * bridge threads run on the UI thread.
     */
    Handler uihandler = new Handler();
    private String nfcReadCallback;
    private String nfcWriteCallback;
    /**
     * Handed to Cordova plugins through getThreadPool; threads are created on demand and reused.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Last load progress reported by onProgressChanged, or -1 after closeProcess; onPageFinished
     * hides the bar only once this has reached 100, so a finish event for a sub-frame at lower
     * progress leaves the bar up.
     */
    private int process = -1;
    /**
     * Extensions that make onLoadResource open an attachment in PhotoViewActivity instead of
     * downloading it.
     */
    private final String[] imgTypes = {".jpg", ".gif", ".tif", ".tiff", ".bmp",
            ".jpeg2000", ".psd", ".png", ".svg", ".pcx", ".dxf", ".wmf", ".emf", ".eps", ".tga", ".jpeg"};
    /**
     * Extensions that make onLoadResource stop the page load and download the URL through the
     * attachment cache for an external viewer.
     */
    private final String[] docTypes = {".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx", ".pdf", ".txt"};
    /**
     * Handle of the most recent download; the progress dialog's cancel listener cancels it and
     * clears it.
     */
    private HttpHandler handler = null;
    /**
     * Index of downloaded attachments opened in onCreate with 30 * 1024 * 1024 = 31,457,280 bytes
     * of space and one value per key; it stays null if opening throws.
     */
    DiskLruCache mDiskLruCache = null;
    private Handler handle1 = new Handler();
    /**
     * Colon-separated tag id the page expects, in the form produced by getCid; onNewIntent only
     * writes to a tag whose id equals it.
     */
    private String setId;
    /**
     * Application id from the launch intent or, without one, the package name; it forms one level
     * of every download path and is passed to child web activities.
     */
    private String h5AppId;
    /**
     * Address checked against the portal domain before a session-timeout re-login; reLogin
     * replaces it with the rewritten address it reloads.
     */
    private String lastUrl = null;
    /**
     * True only when the launcher passed OPEN_BROWSER as true; it decides whether onCreate
     * inflates the toolbar menu.
     */
    private boolean isMoreShow = false;
    /**
     * Set by reLogin so the next fully loaded page clears the web history, keeping the
     * expired-session page out of back navigation; onMessage resets it.
     */
    private boolean isClear = false;
    /**
     * Fixed title from the launch intent; while it is empty, onReceivedTitle shows each page's own
     * title instead.
     */
    private String titStr = "";
    /**
     * linkUrl is the address used by the copy and open-in-browser menu entries; url is the address
     * actually loaded, which reLogin rewrites with the new session id.
     */
    private String linkUrl;
    private String url;
    /**
     * Sets the layout before any view lookup, reads the launch extras, then loads the page; the
     * attachment cache and broadcast receivers are set up afterwards, so they are ready by the
     * time page scripts can request downloads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cordova_web);
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Gives the back arrow a default gray tint; the page can recolor it later through
        // setTitleColor.
        setBackIconColor("#d0d0d0");
        toolbar.setTitle("");
        // Back walks the web history first and only finishes the activity when there is none;
        // after stepping back, the close button is shown if history remains so the user can still
        // leave with one tap.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    if (mWebView.canGoBack()) {
                        closeText.setVisibility(View.VISIBLE);
                    }
                } else {
                    finish();
                }
            }
        });

        closeText = (TextView) findViewById(R.id.close_text);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The close button stays hidden until back navigation has been used.
        closeText.setVisibility(View.GONE);

        titleText = (TextView) toolbar.findViewById(R.id.common_title);
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (getIntent().hasExtra(TAG_TITLE)) {

            titStr = getIntent().getStringExtra(TAG_TITLE);
            titleText.setText(getIntent().getStringExtra(TAG_TITLE));
        } else {
            titleText.setText("");
        }
        // NFC id and content handed in by the launcher; getNFCContent returns these values to the
        // page unchanged.
        if (getIntent().hasExtra("nfcId")) {
            tranNfcId = getIntent().getStringExtra("nfcId");
        }
        if (getIntent().hasExtra("nfcContent")) {
            tranNfcContent = getIntent().getStringExtra("nfcContent");
        }
        // Without APP_ID the package name keys the download folders, so all such launches share
        // one folder.
        if (getIntent().hasExtra(APP_ID)) {
            h5AppId = getIntent().getStringExtra(APP_ID);
        } else {
            h5AppId = getPackageName();
        }

        // initView resolves the address and starts loading it, which also builds the Cordova web
        // view through makeWebView.
        initView();
        // 获取一个缓存路径
        try {
            // DiskLruCache.open needs the directory to exist, so it is created first; an
            // IOException here leaves mDiskLruCache null.
            File cacheDir = FileUtils.getDiskCacheDir(getActivity(), "tempDownload");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // 初始化文件至文件缓存器
            mDiskLruCache = DiskLruCache.open(cacheDir, 0, 1, 30 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The extra must be present and true; otherwise the toolbar carries no menu and showDialog
        // is only reachable through the options menu.
        if (getIntent().hasExtra(OPEN_BROWSER) && getIntent().getBooleanExtra(OPEN_BROWSER, false)) {
            isMoreShow = true;
        }
        if (isMoreShow) {

            toolbar.inflateMenu(R.menu.qr_web_menu);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.action_more) {
                        showDialog();
                    }
                    return false;
                }
            });
        }

        // Listens for the external office app's close and save broadcasts and for a third action
        // whose 'result' extra ReReceiver interprets; all three receivers are removed in
        // onDestroy, so they must stay registered in this order of lifecycle.
        closeReceiver = new CloseReceiver();
        IntentFilter closeFilter = new IntentFilter();
        closeFilter.addAction("cn.wps.moffice.broadcast.AfterClosed");
        registerReceiver(closeReceiver, closeFilter);

        saveReceiver = new SaveReceiver();
        IntentFilter saveFilter = new IntentFilter();
        saveFilter.addAction("cn.wps.moffice.broadcast.AfterSaved");
        registerReceiver(saveReceiver, saveFilter);

        reReceiver = new ReReceiver();
        IntentFilter reFilter = new IntentFilter();
        reFilter.addAction("com.evvalio.apps.portal.android.re1");
        registerReceiver(reReceiver, reFilter);
    }

    CloseReceiver closeReceiver = null;
    /**
     * True from a 'saving' result until ReReceiver sees the final result; while it is set,
     * CloseReceiver leaves the progress dialog up so closing the editor doesn't hide a running
     * upload.
     */
    boolean isSave = false;
    SaveReceiver saveReceiver = null;
    ReReceiver reReceiver = null;
    /**
     * Unregisters the three receivers added in onCreate before Cordova tears down the web view.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(closeReceiver);
        unregisterReceiver(saveReceiver);
        unregisterReceiver(reReceiver);
        super.onDestroy();
    }
    /**
     * Addresses from the last editDoc call; editDoc copies them into EditdocEnv, where the editing
     * flow reads them.
     */
    String editUploadUrl="";
    String editDownloadUrl="";

    /**
     * Local path of the last document opened for editing by downloadCacheDoc.
     */
    String editDocPath = "";

    /**
     * Closing the editor without a save in progress dismisses the download dialog that editDoc
     * opened.
     */
    class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isSave){
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        }

    }

    class SaveReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

    class ReReceiver extends BroadcastReceiver {

        /**
         * Dispatches on the 'result' extra: 'ok', 'saving', 'downloadOk' and 'downloadError' each
         * have a branch, and any other value is treated as a failed upload.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // On 'ok' the 'detail' extra is JSON whose optional 'files' object supplies the saved
            // name and size; without it the page receives an empty name and size 0.
            if (intent.getStringExtra("result").equals("ok")) {
                String result = intent.getStringExtra("detail");
                String fileName = "";
                // When editDoc received no saveJson, editJson is null and the page is not told
                // about the save; the dialog is still dismissed below.
                if (editJson != null) {
                    long fSize = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("files")) {
                            JSONObject js = jsonObject.getJSONObject("files");
                            fileName = js.getString("name");
                            fSize = js.getLong("size");
                        }
                        String boItemName = editJson.getString("boItemName");
                        String boId = editJson.getString("boId");
                        String groupValue = editJson.getString("groupValue");
                        String fileValue = editJson.getString("fileValue");
                        String repositoryName = editJson.getString("repositoryName");
                        // Calls the JavaScript function the page named in editDoc with the file
                        // name, size and the five form fields from saveJson, in that order; the
                        // name goes through jsString, the other values are wrapped in single
                        // quotes.
                        mWebView.loadUrl("javascript:" + saveFunc + "(" + jsString(fileName) + ",'" + fSize + "','" + boItemName + "','" + boId + "','" + groupValue + "','" + fileValue + "','" + repositoryName + "')");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                isSave = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else if (intent.getStringExtra("result").equals("saving")) {
                // A save has started in the editor: the dialog covers the upload, and isSave keeps
                // CloseReceiver from dismissing it early.
                isSave = true;
                openDownloadDialog();
            } else if (intent.getStringExtra("result").equals("downloadOk")) {
                // The document download for editing finished, so the waiting dialog can go.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else if (intent.getStringExtra("result").equals("downloadError")) {
                Toast.makeText(ActivityCordovaWeb.this, R.string.portal_down_fail, Toast.LENGTH_SHORT).show();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else {
                // Any result not matched above counts as a failed upload; isSave is cleared so a
                // later close event can dismiss dialogs again.
                Toast.makeText(ActivityCordovaWeb.this, R.string.upload_error, Toast.LENGTH_SHORT).show();
                isSave = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

    }

    /**
     * Form fields parsed from editDoc's saveJson, or null when the page passed none; saveFunc is
     * the page function ReReceiver calls after a successful save.
     */
    private JSONObject editJson = null;
    private String saveFunc;

    private class WebViewDownLoadListener implements DownloadListener {
        /**
         * Handles WebView downloads except attachment URLs that contain both '/df?' and
         * 'mobileAttachment=true', which onLoadResource handles as resources instead.
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            if (!(url.contains("/df?")) || !(url.contains("mobileAttachment=true"))) {
                closeProcess();
                String fileName = "";
                // The file name is cut from Content-Disposition: for "attachment;
                // filename*=UTF-8''report.pdf" the text after the first quote plus one more
                // character gives "report.pdf"; for "attachment; filename=a.pdf" the text after
                // the first '=' gives "a.pdf".
                if (contentDisposition.indexOf("filename*=UTF-8") != -1) {
                    fileName = contentDisposition.substring(contentDisposition.indexOf("'") + 2, contentDisposition.length());
                } else {
                    fileName = contentDisposition.substring(contentDisposition.indexOf("=") + 1, contentDisposition.length());
                }
                downloadCacheFile(url, fileName);
            }
        }
    }

    /**
     * Chooses the address to load from the launch intent, registers the portal bridge, and either
     * loads the address or shows a tip and finishes when it is empty.
     */
    private void initView() {
        // When the isScheme extra is present but false, url stays null and the empty-address
        // branch below closes the screen.
        if(getIntent().hasExtra("isScheme")){
             boolean isScheme = getIntent().getBooleanExtra("isScheme",false);
            if(isScheme){
                // For a custom-scheme launch the scheme prefix is removed, so the rest of the data
                // URI must itself be a complete address.
                String temUrl = getIntent().getData().toString().replaceFirst("com.evvalio.apps.poatal.android.web://", "");
                linkUrl = temUrl;
                url = temUrl;
                lastUrl = url;
            }
        }else{

            // A normal launch must carry a data URI; the whole URI string is loaded.
            linkUrl = getIntent().getData().toString();
            url = linkUrl;
            lastUrl = url;
        }
        progressbar = (ProgressBar) findViewById(R.id.processBar);
        mWebView = (SystemWebView) findViewById(R.id.webview);

        mWebView.addJavascriptInterface(new AndroidMPortal(this, mWebView), "androidMPortal");


        if (!TextUtils.isEmpty(url)) {
            // Cookies are copied into the WebView before loading so the first request already
            // carries the portal session.
            syncCookies();

            loadUrl(url);
        } else {
            Toast.makeText(ActivityCordovaWeb.this, R.string.portal_address_tip, Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * Copies the login cookie string saved in preferences into the WebView cookie store, but only
     * when one is saved and the address starts with the portal domain; other addresses load
     * without it.
     */
    private void syncCookies() {
        String cookies = PreferenceHelper.getWebCookie(this);
        if (!TextUtils.isEmpty(cookies) && url.startsWith(PortalEnv.getInstance().getDomain(this))) {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();// 移除旧的
            cookieManager.setCookie(url, cookies);
            // Persists the cookie change so the WebView sees it for the following load.
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.qr_web_menu, menu);
        menu.findItem(R.id.action_more);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Clearing the reference makes the next showDialog build a fresh dialog.
     */
    public void dismiss() {
        if (dialogMenu != null && dialogMenu.isShowing()) {
            dialogMenu.dismiss();
            dialogMenu = null;
        }
    }

    /**
     * Builds the bottom menu with copy, refresh and open-in-browser actions on first use and
     * reuses it until dismiss clears it; every action dismisses the menu first.
     */
    public void showDialog() {
        if (dialogMenu == null) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_dialog_web, null);
            LinearLayout copyBtn = (LinearLayout) view.findViewById(R.id.copy_link);
            LinearLayout refreshBtn = (LinearLayout) view.findViewById(R.id.refresh_link);
            LinearLayout openBtn = (LinearLayout) view.findViewById(R.id.open_browser);
            copyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Copies linkUrl, the launch address, rather than the page currently shown.
                    SystemUtils.copyClipText(getApplicationContext(), linkUrl);
                    ToastUtil.showToast(getApplicationContext(), getApplicationContext().getString(R.string.copy_link_success));
                }
            });
            refreshBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    mWebView.reload();
                }
            });
            openBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // 打开其他浏览器访问

                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(linkUrl);
                        intent.setData(content_url);
                        // Any failure, such as no app able to view the address, is printed and
                        // otherwise ignored.
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The menu view is stretched to the full display width so the dialog spans the bottom
            // edge.
            view.setMinimumWidth(display.getWidth());

            dialogMenu = new Dialog(this, R.style.custom_dialog);
            dialogMenu.setContentView(view);
            Window dialogWindow = dialogMenu.getWindow();
            // Anchors the dialog to the bottom-left with zero offsets, so it sits flush with the
            // screen bottom.
            dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0;
            lp.y = 0;
            dialogWindow.setAttributes(lp);

        }
        dialogMenu.show();
    }

    /**
     * Routes the options-menu 'more' item to the same bottom menu as the toolbar listener.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_more) {

            showDialog();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by Cordova to build its web view: it reuses the SystemWebView from the layout,
     * installs the download listener, chrome client, JavaScript bridges and URL-intercepting
     * client, tunes settings, and wraps the engine in CordovaWebViewImpl.
     */
    @Override
    protected CordovaWebView makeWebView() {

        mWebView = (SystemWebView) findViewById(R.id.webview);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.setDownloadListener(new WebViewDownLoadListener());

        SystemWebViewEngine engine = new SystemWebViewEngine(mWebView);

        mWebView.setWebChromeClient(new CustomWebChromeClient(engine));

        // Page scripts reach these objects as window.androidForm, window.webview and
        // window.androidMPortal.
        mWebView.addJavascriptInterface(new Hide(), "androidForm");
        mWebView.addJavascriptInterface(new Back(), "webview");
        mWebView.addJavascriptInterface(new AndroidMPortal(this, mWebView), "androidMPortal");

        WebSettings webSettings = mWebView.getSettings();
        // Wide viewport plus pinch zoom without on-screen zoom buttons.
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // App cache, DOM storage and databases are enabled so web apps keep offline data between
        // visits.
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(0);
        }

        // WebView databases and app cache live in an EvvaLio/webview folder on external storage,
        // created on first use.
        File webViewCache = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "EvvaLio" + File.separator + "webview");
        if (!webViewCache.exists()) {
            webViewCache.mkdirs();
        }
        mWebView.getSettings().setDatabasePath(webViewCache.getAbsolutePath());
        mWebView.getSettings().setAppCachePath(webViewCache.getAbsolutePath());
        mWebView.getSettings().setAppCacheEnabled(true);

        // Appends a portal marker and the app version to the default user agent, letting the
        // server recognise requests from this app.
        String ua = mWebView.getSettings().getUserAgentString();
        mWebView.getSettings().setUserAgentString(ua + "; " + "awsMobilePortal /" + StringUtil.getVersion());

        mWebView.setWebViewClient(new SSLAcceptingCordovaWebViewClient(engine));

        return new CordovaWebViewImpl(engine);
    }

    @Override
    protected CordovaWebViewEngine makeWebViewEngine() {
        return super.makeWebViewEngine();
    }

    /**
     * Replaces Cordova's view creation so the layout set in onCreate stays in place; only focus is
     * requested for the web view.
     */
    @Override
    protected void createViews() {
        appView.getView().requestFocusFromTouch();
    }

    /**
     * Receives Cordova's page events: it hides the progress bar when loading stops or fails,
     * closes the screen on the close address, and re-logins on a session timeout.
     */
    @Override
    public Object onMessage(String id, Object data) {
        if ("spinner".equals(id) && ((String) data).equals("stop")) {
            closeProcess();

        } else if ("onPageStarted".equals(id)) {
            progressbar.setVisibility(View.VISIBLE);
            String url = (String) data;
            if (!url.equals("")) {
                // Pages close the screen by navigating to this address; history is cleared and
                // loading stopped before finish.
                if (url.equalsIgnoreCase("http://closeFormPage/")) {

                    closeProcess();
                    mWebView.clearHistory();
                    appView.stopLoading();

                    finish();

                } else if (url.indexOf("http://sessiontimeout") > -1) {
                    // A session-timeout address triggers re-login only when the page came from the
                    // portal domain, so foreign pages cannot force a login with stored
                    // credentials.
                    closeProcess();
                    appView.stopLoading();
                    if (lastUrl != null && lastUrl.startsWith(PortalEnv.getInstance().getDomain(MyApplication.getInstance().getApplicationContext()))) {
                        reLogin(mWebView);
                    }
                }
            }

        } else if ("onPageFinished".equals(id)) {
            // Only a page at 100% progress hides the bar; after a re-login this is also where the
            // expired history is cleared, once.
            if (process == 100) {
                closeProcess();
                if (isClear) {
                    mWebView.clearHistory();
                    isClear = false;
                }
            }

        } else if ("onReceivedError".equals(id)) {
            closeProcess();
        } else if ("onReceivedSslError".equals(id)) {
            closeProcess();
        }
        return null;
    }

    /**
     * Hides the bar and resets process only while the bar is visible, so repeated calls do
     * nothing.
     */
    private void closeProcess() {
        if (progressbar != null && progressbar.getVisibility() == View.VISIBLE) {
            progressbar.setVisibility(View.GONE);
            process = -1;
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
    }

    @Override
    public boolean hasPermission(String permission) {
        return false;
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {

    }

    /**
     * Routes picker results: the file chooser code delivers one Uri to the pending WebView
     * callback, and the two photo codes upload each chosen image through uploadImage.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // With no pending callback for this platform level the result has nowhere to go and is
            // dropped.
            if ((Build.VERSION.SDK_INT >= 21 ? mUploadMessagesAboveL : mUploadMessage) == null) {
                return;
            }
            Uri result = null;
            if (intent != null && resultCode == RESULT_OK) {
                result = intent.getData();
            }
            // 判断camera返回值
            if (result == null && intent == null && resultCode == RESULT_OK) {
                // When the camera wrote to EXTRA_OUTPUT it returns no data intent, so the file
                // prepared in createCameraIntent is used and announced to the media scanner.
                File cameraFile = new File(mCameraFilePath);
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);
                    // Broadcast to the media scanner that we have a new photo
                    // so it will be added into the gallery for the user.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
            }
            else if (result == null) {
                // Cancelled or empty results still answer the callback with null; the WebView does
                // not open another chooser until the pending callback has been answered.
                if (Build.VERSION.SDK_INT >= 21) {
                    mUploadMessagesAboveL.onReceiveValue(null);
                    mUploadMessagesAboveL = null;
                } else {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
                return;
            }
            // Content Uris are turned into a file path and then a file Uri; when no path can be
            // resolved the page receives null.
            String fileSrc = FileUtils.getPath(this, result);

            if (TextUtils.isEmpty(fileSrc)) {
                if (Build.VERSION.SDK_INT >= 21) {
                    mUploadMessagesAboveL.onReceiveValue(null);
                    mUploadMessagesAboveL = null;
                } else {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            } else {
                result = Uri.fromFile(new File(fileSrc));
                if (Build.VERSION.SDK_INT >= 21) {
                    mUploadMessagesAboveL.onReceiveValue(new Uri[]{result});
                    mUploadMessagesAboveL = null;
                } else {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            }

        } else if (resultCode == 1004 && requestCode == REQUEST_PHOTOS) {
            // Gallery results with result code 1004 carry the chosen ImageItems; photoJson from
            // the earlier uploadPhoto call supplies the limits.
            if (intent != null) {

                ArrayList<ImageItem> items = (ArrayList<ImageItem>) intent.getSerializableExtra("extra_result_items");
                if (photoJson.has("timeLimit")) {
                    try {
                        String timeLimit = photoJson.getString("timeLimit");
                        // timeLimit is in hours; an empty or non-numeric value leaves limit at 0,
                        // which uploads every image without checking its age.
                        double limit = 0;
                        if (timeLimit != null) {
                            if (timeLimit.trim().length() > 0) {
                                try {
                                    limit = Double.valueOf(timeLimit);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        for (ImageItem item : items) {

                            try {
                                if (limit > 0) {
                                    // The EXIF capture time is parsed with dateFormat; an
                                    // unreadable file or date is printed and that image is
                                    // skipped.
                                    ExifInterface exifInterface = new ExifInterface(item.path);
                                    String time = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                                    if (time != null && time.trim().length() > 0) {
                                        Date timed = dateFormat.parse(time);
                                        long nowTime = System.currentTimeMillis();
                                        long subTime = nowTime - timed.getTime();
                                        // Example: timeLimit "2" gives 2 * 60 * 60 * 1000 =
                                        // 7,200,000 ms, so a photo taken three hours ago is
                                        // rejected with a toast and one taken an hour ago is
                                        // uploaded.
                                        if (subTime > limit * 60 * 60 * 1000) {
                                            Toast.makeText(this, getApplicationContext().getString(R.string.app_photo_tips_limit) + timeLimit + getApplicationContext().getString(R.string.app_photo_tips_limittime), Toast.LENGTH_SHORT).show();

                                        } else {

                                            uploadImage(item);
                                        }
                                    } else {
                                        // With a limit set, a photo without an EXIF capture time
                                        // is rejected, because its age cannot be checked.
                                        Toast.makeText(this, getApplicationContext().getString(R.string.app_photo_tips_none), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    uploadImage(item);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    for (ImageItem item : items) {

                        try {
                            uploadImage(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == 1004) {
            // Camera captures with result code 1004 are uploaded without the time limit, since
            // they were just taken.
            ArrayList<ImageItem> items = (ArrayList<ImageItem>) intent.getSerializableExtra("extra_result_items");
            for (ImageItem item : items) {

                try {
                    uploadImage(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Wraps the capture intents as extra initial choices in a titled chooser; callers add the
     * file-picking intent as EXTRA_INTENT.
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, getString(R.string.portal_file_tip));
        return chooser;
    }

    /**
     * Each call chooses a new timestamped .jpg under DCIM/browser-photos and records it in
     * mCameraFilePath, which onActivityResult reads when the camera returns no data.
     */
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return cameraIntent;
    }

    private Intent createCamcorderIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    private Intent createSoundRecorderIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    /**
     * Streams the file in 2048-byte chunks into the cache editor's stream and then closes both
     * streams; returns false when opening, reading or writing throws, and the caller then aborts
     * the cache edit.
     */
    private boolean copyFile(File source, OutputStream output) {
        InputStream input = null;
        try {
            input = new BufferedInputStream(new FileInputStream(source));

            byte[] buffer = new byte[2048];
            int amount;
            while ((amount = input.read(buffer)) != -1) {
                output.write(buffer, 0, amount);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                input.close();
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    String mCameraFilePath = "";// 开启相机对应的文件路径
    ValueCallback<Uri> mUploadMessage; // 5.0以下 上传文件的对象
    ValueCallback<Uri[]> mUploadMessagesAboveL; //5.0以上

    /**
     * Tracks load progress and titles and opens the system chooser for HTML file inputs on both
     * old and new WebView entry points.
     */
    public class CustomWebChromeClient extends SystemWebChromeClient {

        public CustomWebChromeClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        //加载进度回调
        public void onProgressChanged(WebView view, int newProgress) {
            // Each progress step updates the bar and process, which onPageFinished compares with
            // 100.
            if (mWebView != null) {
                mWebView.setVisibility(View.VISIBLE);
                progressbar.setProgress(newProgress);
                process = newProgress;
            }
            super.onProgressChanged(view, newProgress);
        }

        //获取Web页中的标题
        public void onReceivedTitle(WebView view, String title) {

            // Page titles replace the toolbar title only when the launcher gave no fixed title.
            super.onReceivedTitle(view, title);
            if (TextUtils.isEmpty(titStr)) {
                titleText.setText(title);
            }

        }

        /**
         * Older WebViews call these openFileChooser overloads; any earlier callback is answered
         * with null first so the page is not left waiting, then the new one is kept until
         * onActivityResult.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            // The chooser offers camera, camcorder and sound recorder next to the generic file
            // picker.
            Intent chooserIntent = createChooserIntent(createCameraIntent(), createCamcorderIntent(), createSoundRecorderIntent());
            chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
            startActivityForResult(Intent.createChooser(chooserIntent, getString(R.string.portal_file_tip)),
                    FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // An empty accept type falls back to every type.
            i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);

            Intent chooserIntent = createChooserIntent(createCameraIntent(), createCamcorderIntent(), createSoundRecorderIntent());
            chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
            startActivityForResult(Intent.createChooser(chooserIntent, getString(R.string.portal_file_tip)), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
            Intent chooserIntent = createChooserIntent(createCameraIntent(), createCamcorderIntent(), createSoundRecorderIntent());
            chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
            startActivityForResult(Intent.createChooser(chooserIntent, getString(R.string.portal_file_tip)), FILECHOOSER_RESULTCODE);
        }

        /**
         * Entry point on API 21 and later; a camera permission request runs alongside opening the
         * chooser, and a permanent refusal offers system app settings, after which either button
         * closes this screen.
         */
        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            RxPermissions.getInstance(ActivityCordovaWeb.this).requestEach(Manifest.permission.CAMERA)
                    .subscribe(permission -> {
                        if (permission.granted) {
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            //用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                        } else {
                            //用户拒绝了该权限，并且选中『不再询问』
                            new AlertDialog.Builder(ActivityCordovaWeb.this)
                                    .setTitle(R.string.mis_permission_dialog_title1)
                                    .setMessage(R.string.mis_permission_camera1)
                                    .setPositiveButton(R.string.mis_permission_dialog_go1, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setAction("android.intent.action.MAIN");
                                            intent.setClassName("com.android.settings", "com.android.settings.ManageApplications");
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .setNegativeButton(R.string.mis_permission_dialog_go_cancel1, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    });

            if (mUploadMessage != null) {
                mUploadMessagesAboveL.onReceiveValue(null);
            }
            // The new callback is stored for onActivityResult, which answers it with an array of
            // one Uri or null.
            mUploadMessagesAboveL = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                i.setType(fileChooserParams.getAcceptTypes()[0]);
            } else {
                i.setType("*/*");
            }
            i.setType("*/*");
            Intent chooserIntent = createChooserIntent(createCameraIntent(), createCamcorderIntent(), createSoundRecorderIntent());
            chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
            startActivityForResult(Intent.createChooser(chooserIntent, getString(R.string.portal_file_tip)), FILECHOOSER_RESULTCODE);
            return true;

        }

    }

    private class Hide {
        @JavascriptInterface
        public void showTrack() {

        }
    }

    /**
     * Exposed to page JavaScript as 'webview'. These methods run on a WebView background thread,
     * which is why view changes are posted to uihandler or runOnUiThread.
     */
    private class Back {

        @JavascriptInterface
        public void closeWebview() {
            closeProcess();
            finish();
        }

        /**
         * Re-logins at the page's request without the domain check used for timeout redirects.
         */
        @JavascriptInterface
        public void sessionTimeout() {
            reLogin(mWebView);
        }

        /**
         * Opens ActivityCordovaOtherWeb for the address after handing the current WebView to
         * WebSave; a relative address such as "/r/w?cmd=x" is first completed by
         * StringUtil.getFullUrl.
         */
        @JavascriptInterface
        public void openWebview(String url, boolean goBack) {
            if (!TextUtils.isEmpty(url)) {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = StringUtil.getFullUrl(url);
                }

                WebSave.setWebview(mWebView);
                Intent intent = new Intent(getActivity(), ActivityCordovaOtherWeb.class);
                try {
                    intent.putExtra(APP_ID, h5AppId);
                    intent.putExtra("otherUrl", url);
                    intent.putExtra("goBack", goBack);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Same as openWebview but for a POST; both the address and the params string must be
         * non-empty, and they travel as postUrl and params.
         */
        @JavascriptInterface
        public void openWebviewPost(String url, String params, boolean goBack) {
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(params)) {

                WebSave.setWebview(mWebView);
                Intent intent = new Intent(getActivity(), ActivityCordovaOtherWeb.class);
                try {
                    intent.putExtra(APP_ID, h5AppId);
                    intent.putExtra("postUrl", url);
                    intent.putExtra("params", params);
                    intent.putExtra("goBack", goBack);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Toolbar show and hide only change visibility; the web view keeps its state.
         */
        @JavascriptInterface
        public void hideTitle() {
            uihandler.post(new Runnable() {
                @Override
                public void run() {
                    toolbar.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void showTitle() {
            uihandler.post(new Runnable() {
                @Override
                public void run() {
                    toolbar.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void hideMenu() {
            uihandler.post(new Runnable() {
                @Override
                public void run() {
                    toolbar.getMenu().clear();
                }
            });
        }

        /**
         * Rebuilds the more menu and its listener, since hideMenu cleared both the items and their
         * handling.
         */
        @JavascriptInterface
        public void showMenu() {
            uihandler.post(new Runnable() {
                @Override
                public void run() {
                    toolbar.getMenu().clear();
                    toolbar.inflateMenu(R.menu.qr_web_menu);
                    toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.action_more) {
                                showDialog();
                            }
                            return false;
                        }
                    });
                }
            });
        }


        /**
         * Starts another app by intent action. When LocalAppManager.pinToSessionApp accepts the
         * intent, the portal domain, session id, user and cookie travel along so the target app
         * can reuse the session.
         */
        @JavascriptInterface
        public void openApp(String action) {
            uihandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(action);
                        if (LocalAppManager.getInstance().pinToSessionApp(MyApplication.getInstance(), intent)) {
                            intent.putExtra("domain", PortalEnv.getInstance().getDomain(getActivity()));
                            intent.putExtra("token", PortalEnv.getInstance().getSid());
                            intent.putExtra("server", PortalEnv.getInstance().getDomain(getActivity()));
                            intent.putExtra("sid", PortalEnv.getInstance().getSid());
                            intent.putExtra("uid", PortalEnv.getInstance().getUser().getUid());
                            intent.putExtra("tokenId", PortalEnv.getInstance().getSid());
                            intent.putExtra("cookie", PreferenceHelper.getWebCookie(MyApplication.getInstance()));
                            if (PortalEnv.getInstance().getMarks() != null && PortalEnv.getInstance().getMarks().size() > 0) {
                                intent.putStringArrayListExtra("marks", PortalEnv.getInstance().getMarks());
                            }
                            intent.putExtra("username", PortalEnv.getInstance().getUser().getUserName());
                        }
                        // The start goes through the application context, which needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.getInstance().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // When no app handles the action, the toast names the missing app by the
                        // action's prefix; an empty action shows nothing.
                        if (TextUtils.isEmpty(action)) {

                        } else {
                            if (action.startsWith("com.evvalio.apps.meetingmanager.android")) {
                                Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_meeting, Toast.LENGTH_SHORT).show();
                            } else if (action.startsWith("com.evvalio.apps.vote.android")) {
                                Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_vote, Toast.LENGTH_SHORT).show();
                            } else if (action.startsWith("networkSchema")) {
                                Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_network, Toast.LENGTH_SHORT).show();
                            } else if (action.startsWith("com.evvalio.apps.taskmgt.android.task")) {
                                Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_task, Toast.LENGTH_SHORT).show();
                            } else if (action.startsWith("com.evvalio.apps.calendar.android")) {
                                Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_sch, Toast.LENGTH_SHORT).show();
                            } else if (action.startsWith("com.evvalio.apps.processcenter.android")) {
                                Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_process, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_other, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
        }


        /**
         * Like openApp but opens a URI with ACTION_VIEW and passes only domain, session id and
         * uid.
         */
        @JavascriptInterface
        public void openAppDetail(String action) {
            uihandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
                        if (LocalAppManager.getInstance().pinToSessionApp(MyApplication.getInstance(), intent)) {
                            intent.putExtra("domain", PortalEnv.getInstance().getDomain(MyApplication.getInstance()));
                            intent.putExtra("token", PortalEnv.getInstance().getSid());
                            intent.putExtra("sid", PortalEnv.getInstance().getSid());
                            intent.putExtra("uid", PortalEnv.getInstance().getUser().getUid());
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.getInstance().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        if (TextUtils.isEmpty(action)) {

                        } else {
                            if (action.startsWith("com.evvalio.apps.meetingmanager.android")) {
                                Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_meeting, Toast.LENGTH_SHORT).show();
                            } else if (action.startsWith("com.evvalio.apps.vote.android")) {
                                Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_vote, Toast.LENGTH_SHORT).show();
                            } else if (action.startsWith("networkSchema")) {
                                Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_network, Toast.LENGTH_SHORT).show();
                            } else if (action.startsWith("com.evvalio.apps.taskmgt.android.task")) {
                                Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_task, Toast.LENGTH_SHORT).show();
                            } else if (action.startsWith("com.evvalio.apps.calendar.android")) {
                                Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_sch, Toast.LENGTH_SHORT).show();
                            } else if (action.startsWith("com.evvalio.apps.processcenter.android")) {
                                Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_process, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_other, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
        }

        /**
         * Parses the page's photo options, keeping the previous photoJson if the JSON is invalid,
         * then shows the take-or-pick menu on the UI thread.
         */
        @JavascriptInterface
        public void uploadPhoto(String params) {
            try {
                photoJson = new JSONObject(params);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    showphotoMenu();
                }
            });
        }

        /**
         * Prepares editing of a server document in the external office app: saves the form fields
         * and callback name, reads the file name from the download's Content-disposition header,
         * records both addresses and the local path in EditdocEnv, then opens the matching
         * template file in the editor.
         */
        @JavascriptInterface
        public void editDoc(String downloadUrl, String uploadUrl, String saveJson, String saveFunc, String openType, String oepnRevision) {
            if (TextUtils.isEmpty(saveJson)) {
                editJson = null;
            } else {
                try {
                    editJson = new JSONObject(saveJson);
                    ActivityCordovaWeb.this.saveFunc = saveFunc;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String fileName = "";
            try {
                // The header request runs synchronously on the bridge thread with a 4-second
                // connect timeout; on any failure fileName stays empty.
                URL Url = new URL(downloadUrl);
                HttpURLConnection conn = (HttpURLConnection) Url.openConnection();

                conn.setConnectTimeout(4000);
                conn.setDoInput(true);
                conn.setDoOutput(false);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Charset", "utf-8");    //设置接收数据编码格式
                conn.connect();
                fileName = conn.getHeaderField("Content-disposition");
                if (!TextUtils.isEmpty(fileName) && fileName.contains("filename=")) {
                    // Example: "attachment;filename=\"a.docx\"" splits to "\"a.docx\"", and
                    // dropping the first and last characters gives a.docx.
                    fileName = fileName.split(";")[1].split("filename=")[1];
                    if(!TextUtils.isEmpty(fileName)){
                        fileName = fileName.substring(1,fileName.length()-1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String finalFileName = fileName;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openDownloadDialog();
                    ActivityCordovaWeb.this.editDownloadUrl = downloadUrl;
                    // The fileName parameter of the upload address is replaced with the name
                    // encoded twice: "a b.docx" becomes "a%20b.docx" and then "a%2520b.docx".
                    ActivityCordovaWeb.this.editUploadUrl = replace(uploadUrl, "fileName", Uri.encode(Uri.encode(finalFileName, "utf_8"), "utf_8"));


                    EditdocEnv.downloadUrl = editDownloadUrl;

                    EditdocEnv.uploadUrl = ActivityCordovaWeb.this.editUploadUrl;

                    EditdocEnv.savaJson = ActivityCordovaWeb.this.editJson;
                    EditdocEnv.fileName = finalFileName;
                    // Any earlier copy at the document's cache path is deleted so the editing flow
                    // starts from a fresh download.
                    EditdocEnv.path = getExternalCacheDir() + File.separator + finalFileName;
                    File showFile = new File(EditdocEnv.path);
                    if (showFile.exists()) {
                        showFile.delete();
                    }

                    // One template file per kind in the external cache: 3.pptx for presentations,
                    // 4.xlsx for spreadsheets, 1.txt for text and 2.docx for everything else.
                    File file;
                    if (WpsUtils.isPptFile(finalFileName)) {
                        file = new File(getExternalCacheDir() + File.separator + "3.pptx");
                    } else if (WpsUtils.isExcelFile(finalFileName)) {
                        file = new File(getExternalCacheDir() + File.separator + "4.xlsx");
                    } else if (WpsUtils.isTxtFile(finalFileName)) {
                        file = new File(getExternalCacheDir() + File.separator + "1.txt");
                    } else {
                        file = new File(getExternalCacheDir() + File.separator + "2.docx");
                    }

                    if (file != null && file.exists()) {
                                Intent it;
                                if (WpsUtils.isPptFile(finalFileName)) {
                                    it = WpsUtils.getWpsAidlIntent1(openType, oepnRevision,new File(
                                            getExternalCacheDir(), "3.pptx"));
                                } else if (WpsUtils.isExcelFile(finalFileName)) {
                                    it = WpsUtils.getWpsAidlIntent1(openType, oepnRevision,new File(
                                            getExternalCacheDir(), "4.xlsx"));
                                } else if (WpsUtils
                                        .isTxtFile(finalFileName)) {
                                    it = WpsUtils.getWpsAidlIntent1(openType, oepnRevision,new File(
                                            getExternalCacheDir(), "1.txt"));
                                } else {
                                    it = WpsUtils.getWpsAidlIntent1(openType, oepnRevision,new File(
                                            getExternalCacheDir(), "2.docx"));
                                }
                                // A null launch intent means the editor cannot be started, so the
                                // waiting dialog is closed; a missing editor app gives a toast
                                // instead.
                                if (it == null) {

                                    dismissDownloadDialog();

                                } else {
                                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    try {
                                        startActivity(it);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(
                                                getApplicationContext(),
                                                e.getMessage(),
                                                Toast.LENGTH_LONG).show();
                                    }

                                }
                    } else {
                        // The templates are missing, so the assets folder 'docs' is copied into
                        // the external cache first and the same launch follows in onSuccess.
                        AssetsUtils.getInstance(ActivityCordovaWeb.this)
                                .copyAssetsToSD("docs", getExternalCacheDir().getPath())
                                .setFileOperateCallback(
                                        new AssetsUtils.FileOperateCallback() {

                                            @Override
                                            public void onSuccess() {
                                                Intent it;
                                                if (WpsUtils.isPptFile(finalFileName)) {
                                                    it = WpsUtils.getWpsAidlIntent1(openType, oepnRevision,new File(
                                                            getExternalCacheDir(), "3.pptx"));
                                                } else if (WpsUtils.isExcelFile(finalFileName)) {
                                                    it = WpsUtils.getWpsAidlIntent1(openType, oepnRevision,new File(
                                                            getExternalCacheDir(), "4.xlsx"));
                                                } else if (WpsUtils
                                                        .isTxtFile(finalFileName)) {
                                                    it = WpsUtils.getWpsAidlIntent1(openType, oepnRevision,new File(
                                                            getExternalCacheDir(), "1.txt"));
                                                } else {
                                                    it = WpsUtils.getWpsAidlIntent1(openType, oepnRevision,new File(
                                                            getExternalCacheDir(), "2.docx"));
                                                }
                                                if (it == null) {

                                                    dismissDownloadDialog();

                                                } else {
                                                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                            | Intent.FLAG_GRANT_READ_URI_PERMISSION
                                                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                    try {
                                                        startActivity(it);
                                                    } catch (ActivityNotFoundException e) {
                                                        Toast.makeText(
                                                                getApplicationContext(),
                                                                e.getMessage(),
                                                                Toast.LENGTH_LONG).show();
                                                    }

                                                }

                                            }

                                            public void onFailed(String error) {
                                            }

                                        });
                    }
                }

            });
            if (downloadUrl.contains("fileName")) {
            }
        }


        /**
         * Handles only addresses with a fileName query parameter; that name is used to download
         * into a fresh cache entry and open the file for editing.
         */
        @JavascriptInterface
        public void newDoc(String url) {
            if (url.contains("fileName")) {

                String fileName=Uri.parse(url).getQueryParameter("fileName");
                downloadCacheDoc(true, url, fileName);


            }
        }

        /**
         * Applies the page's colors on the UI thread; each value may omit the leading '#', and an
         * unparsable color makes Color.parseColor throw.
         */
        @JavascriptInterface
        public void setTitleColor(String backgroundColor, String titleColor, String backButtonColor, String closeButtonColor) {
            uihandler.post(new Runnable() {
                @Override
                public void run() {
                    setBackgroundToolColor(backgroundColor);
                    setTitleTextColor(titleColor);
                    setBackIconColor(backButtonColor);
                    setColoseTextColor(closeButtonColor);
                }
            });
        }

        @JavascriptInterface
        public void setTitle(String title) {
            uihandler.post(new Runnable() {
                @Override
                public void run() {
                    setTitleText(title);
                }
            });
        }

        /**
         * Only arms the next write: the id, text and callback are stored, and the write happens
         * when a tag reaches onNewIntent.
         */
        @JavascriptInterface
        public void setNFCContent(String id, String content, String callback) {
            uihandler.post(new Runnable() {
                @Override
                public void run() {
                    setId = id;
                    mText = content;
                    nfcWriteCallback = callback;
                }
            });
        }

        /**
         * Answers the page with the NFC id and content from the launch intent rather than reading
         * a tag.
         */
        @JavascriptInterface
        public void getNFCContent(String callback) {
            uihandler.post(new Runnable() {
                @Override
                public void run() {
                    nfcReadCallback = callback;
                    if (!TextUtils.isEmpty(nfcReadCallback)) {
                        mWebView.loadUrl("javascript:" + nfcReadCallback + "('" + tranNfcId + "','" + tranNfcContent + "')");
                    }
                }
            });
        }

    }

    /**
     * Opens an attachment from a per-URL cache: the key is an MD5-style hash of the address, the
     * file lives at tempDownload/appId/key/fileName, and a cache hit with a readable file opens at
     * once; otherwise the file is downloaded there, copied into the cache entry, committed and
     * opened.
     */
    private void downloadCacheFile(String url, String fileName) {
        if (url.contains(" ")) {
            if (url.substring(url.length() - 1) == " ") {
                url = url.substring(0, url.length() - 1);
            } else {
                url = url.replace(" ", "%20");
            }

        }
        // Characters that would break the request are escaped: "a b{1}.pdf" becomes
        // "a%20b%7B1%7D.pdf".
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
        String type = temp;
        // 获取地址的md5值
        final String key = FileUtils.hashKeyForDisk(StringUtil.replaceSidNull(url));
        // The key directory is created ahead of the download, since the download writes straight
        // into it.
        String pStr = FileUtils.getDiskCacheDir(getActivity(), "tempDownload") + File.separator + h5AppId + File.separator + key;
        File pFile = new File(pStr);
        if (!pFile.exists()) {
            pFile.mkdirs();
        }

        // 查缓存
        try {
            DiskLruCache.Snapshot snapShot = mDiskLruCache.get(key);
            // 命中缓存
            if (null != snapShot) {
                //查看文档下是否存在该文件
                File f = new File(FileUtils.getDiskCacheDir(getActivity(), "tempDownload") + File.separator + h5AppId + File.separator + key + File.separator + fileName + type);
                // The cache knows the key and the file is still on disk, so it opens without a
                // network request.
                if (f.exists() && f.canRead()) {
                    OpenFileUtil.openDownloadFile(getActivity(), FileUtils.getDiskCacheDir(getActivity(), "tempDownload") + File.separator + h5AppId + File.separator + key + File.separator + fileName + type);
                } else {
                    // The cache entry exists but the file is gone, so the file is downloaded again
                    // into the same place.
                    try {
                        // 创建key相对应的编辑类
                        final DiskLruCache.Editor editor = mDiskLruCache.edit(key);

                        HttpUtils http = new HttpUtils();
                        // The two flags ask xUtils to resume a partial file and not to rename it
                        // from response headers, so the file lands exactly at the computed path.
                        handler = http.download(url, FileUtils.getDiskCacheDir(getActivity(), "tempDownload") + File.separator + h5AppId + File.separator + key + File.separator + fileName + type, true, false, new RequestCallBack<File>() {
                            @Override
                            public void onStart() {
                                openDownloadDialog();
                            }

                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {

                            }

                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {

                                try {
                                    // 获取输出流并且写入数据
                                    if (null != editor) {

                                        // 由键值决定写入的表
                                        File f = new File(FileUtils.getDiskCacheDir(getActivity(), "tempDownload") + File.separator + h5AppId + File.separator + key + File.separator + fileName + type);

                                        // The downloaded file is copied into the cache entry's
                                        // first value so the key counts as cached; a failed copy
                                        // aborts the edit instead of committing it.
                                        final OutputStream outputStream = editor.newOutputStream(0);

                                        if (copyFile(f, outputStream)) {

                                            // 提交写入操作
                                            editor.commit();
                                        } else {
                                            editor.abort();
                                        }

                                        //调用相应的库去打开文档
                                        if (f.exists() && f.canRead()) {
                                            OpenFileUtil.openDownloadFile(getActivity(), FileUtils.getDiskCacheDir(getActivity(), "tempDownload") + File.separator + h5AppId + File.separator + key + File.separator + fileName + type);
                                        }


                                    }
                                    // Flushing writes the journal so the entry survives a restart.
                                    mDiskLruCache.flush();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                progressDialog.dismiss();

                            }

                            @Override
                            public void onCancelled() {
                                // Releasing the editor lets the next request for this key start a
                                // new edit.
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

            } else {
                // No cache entry yet: same download, copy and open as above.
                try {
                    // 创建key相对应的编辑类
                    final DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                    HttpUtils http = new HttpUtils();
                    handler = http.download(url, FileUtils.getDiskCacheDir(getActivity(), "tempDownload") + File.separator + h5AppId + File.separator + key + File.separator + fileName + type, true, false, new RequestCallBack<File>() {
                        @Override
                        public void onStart() {
                            openDownloadDialog();
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {

                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {

                            try {
                                // 获取输出流并且写入数据
                                if (null != editor) {

                                    // 由键值决定写入的表
                                    File f = new File(FileUtils.getDiskCacheDir(getActivity(), "tempDownload") + File.separator + h5AppId + File.separator + key + File.separator + fileName + type);

                                    final OutputStream outputStream = editor.newOutputStream(0);

                                    if (copyFile(f, outputStream)) {

                                        // 提交写入操作
                                        editor.commit();
                                    } else {
                                        editor.abort();
                                    }

                                    //调用相应的库去打开文档
                                    if (f.exists() && f.canRead()) {
                                        OpenFileUtil.openDownloadFile(getActivity(), FileUtils.getDiskCacheDir(getActivity(), "tempDownload") + File.separator + h5AppId + File.separator + key + File.separator + fileName + type);
                                    }


                                }
                                mDiskLruCache.flush();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            progressDialog.dismiss();

                        }

                        @Override
                        public void onCancelled() {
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
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Downloads a document into a directory named by a random UUID, so each call gets a fresh copy
     * and never reuses cache, then records editDocPath and opens the file in the external editor
     * in edit mode when isEdit is true.
     */
    private void downloadCacheDoc(boolean isEdit, String url, String fileName) {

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
        String type = temp;
        final String key = UUID.randomUUID().toString();
        String pStr = FileUtils.getDiskCacheDir(getActivity(), "tempDownload") + File.separator + h5AppId + File.separator + key;
        File pFile = new File(pStr);
        if (!pFile.exists()) {
            pFile.mkdirs();
        }


        // The path is new for every call, so this only removes a file in an unlikely UUID clash.
        File f = new File(FileUtils.getDiskCacheDir(getActivity(), "tempDownload") + File.separator + h5AppId + File.separator + key + File.separator + fileName + type);
        if (f.exists() && f.canRead()) {
            f.delete();
        }


        try {
            // 创建key相对应的编辑类
            final DiskLruCache.Editor editor = mDiskLruCache.edit(key);
            HttpUtils http = new HttpUtils();
            handler = http.download(url, FileUtils.getDiskCacheDir(getActivity(), "tempDownload") + File.separator + h5AppId + File.separator + key + File.separator + fileName + type, true, false, new RequestCallBack<File>() {
                @Override
                public void onStart() {
                    openDownloadDialog();
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {

                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {

                    try {
                        // 获取输出流并且写入数据
                        if (null != editor) {

                            // 由键值决定写入的表
                            File f = new File(FileUtils.getDiskCacheDir(getActivity(), "tempDownload") + File.separator + h5AppId + File.separator + key + File.separator + fileName + type);

                            final OutputStream outputStream = editor.newOutputStream(0);

                            if (copyFile(f, outputStream)) {

                                // 提交写入操作
                                editor.commit();
                            } else {
                                editor.abort();
                            }

                            //调用相应的库去打开文档
                            if (f.exists() && f.canRead()) {
                                // 编辑的文件路径
                                editDocPath = FileUtils.getDiskCacheDir(getActivity(), "tempDownload") + File.separator + h5AppId + File.separator + key + File.separator + fileName + type;

                                WpsUtils.openFile(isEdit, editDocPath);
                            }


                        }
                        mDiskLruCache.flush();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    progressDialog.dismiss();

                }

                @Override
                public void onCancelled() {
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

    private void downloadFile(String url, String fileName) {
        //从网络获取数据流
        //调用第三方解析库去解析
        String path;
        path = Environment.getExternalStorageDirectory().getPath() + File.separator + "EvvaLio" + File.separator + "tempDownload";
        File pFile = new File(path);
        if (!pFile.exists()) {
            pFile.mkdirs();
        }
        File f = new File(path + File.separator + fileName);
        if (f.exists() && f.canRead()) {
            OpenFileUtil.openDownloadFile(getActivity(), path + File.separator + fileName);
        } else {
            long size = FileUtils.getFolderSize(new File(path));
            size = deleteFiles(path, size);
            HttpUtils http = new HttpUtils();
            handler = http.download(url, path + File.separator + fileName, true, false, new RequestCallBack<File>() {
                @Override
                public void onStart() {
                    openDownloadDialog();
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {

                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    //调用第三方库解析
                    File f = new File(path + File.separator + fileName);
                    if (f.exists() && f.canRead()) {
                        OpenFileUtil.openDownloadFile(getActivity(), path + File.separator + fileName);
                    }

                    progressDialog.dismiss();

                }

                @Override
                public void onFailure(HttpException error, String msg) {

                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), R.string.portal_down_fail, Toast.LENGTH_SHORT).show();

                }
            });
        }


    }

    /**
     * Shows a cancelable progress dialog; cancelling it stops the current download through
     * handler.
     */
    private void openDownloadDialog() {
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
     * Dismisses only when the dialog is showing and the activity is not finishing, then drops the
     * reference.
     */
    private void dismissDownloadDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (!getActivity().isFinishing()) {
                progressDialog.dismiss();

                progressDialog = null;
            }
        }
    }

    private long deleteFiles(String path, long len) {
        //超过30M 删除最先保存的文件
        long size = len;
        if (size >= 30 * 1024 * 1024) {
            List<File> fs = FileUtils.getFileSort(path);
            //第一个文件删除
            if (fs.size() > 0) {
                File delete = fs.get(0);
                delete.delete();
            }

            File f = new File(path);
            size = FileUtils.getFolderSize(f);
            size = deleteFiles(path, size);
        } else {

            size = FileUtils.getFolderSize(new File(path));

        }

        return size;
    }

    /**
     * Cordova's web view client with extra URL handling: special addresses open a child web screen
     * or trigger re-login, and attachment or document URLs are diverted to native viewers.
     */
    public class SSLAcceptingCordovaWebViewClient extends SystemWebViewClient {
        public SSLAcceptingCordovaWebViewClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        @Nullable
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        /**
         * Returning true stops the WebView from loading the address itself; unmatched addresses go
         * to Cordova's client.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView webView, String url) {
            boolean res = false;
            if (url.toLowerCase().startsWith("http://openurlinnewwebview")) {
                res = true;
                WebSave.setWebview(mWebView);
                Intent intent = new Intent(getActivity(), ActivityCordovaOtherWeb.class);
                try {
                    intent.putExtra(APP_ID, h5AppId);
                    intent.putExtra("url", Uri.parse(url).getQueryParameter("url"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Timeout redirects are consumed here whether or not re-login runs, so the timeout
                // address itself is never shown.
                if (url.toLowerCase().startsWith("http://sessiontimeout")) {
                    closeProcess();
                    appView.stopLoading();
                    if (lastUrl != null && lastUrl.startsWith(PortalEnv.getInstance().getDomain(MyApplication.getInstance().getApplicationContext()))) {
                        reLogin(mWebView);
                    }
                    res = true;

                } else {
                    res = super.shouldOverrideUrlLoading(webView, url);
                }

            }
            return res;
        }


        @Override
        @TargetApi(8)
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        /**
         * Watches every resource load for downloadable files: portal attachment URLs go to the
         * image viewer or the attachment cache, and plain URLs ending in a document extension are
         * downloaded and opened natively.
         */
        @Override
        public void onLoadResource(final WebView view, final String url) {
            if (!url.equals("")) {

                // Attachment URLs are '/df?' with 'mobileAttachment=true', converter download
                // links, or 'downfile.wf?'; anything else falls through to the document-extension
                // check.
                if ((url.contains("/df?") && url.contains("mobileAttachment=true")) || url.contains("com.evvalio.apps.poi.converter.DOWN_HTML")||url.contains("downfile.wf?") ) {
                    //下载文件

                    if ((url.contains("/df?") && url.contains("fileName"))) {
                        //下载文件为image格式，使用imageGallery
                        String fileName = Uri.parse(url).getQueryParameter("fileName");
                        // The file name from the fileName parameter is matched with endsWith,
                        // which is case-sensitive: "a.jpg" is an image, "a.JPG" is downloaded
                        // instead.
                        boolean isPic = false;
                        for (int i = 0; i < imgTypes.length; i++) {
                            if (fileName.endsWith(imgTypes[i])) {
                                isPic = true;
                                mWebView.stopLoading();
                                closeProcess();
                                Intent intent = new Intent();
                                intent.setData(Uri.parse(url));
                                intent.setClass(ActivityCordovaWeb.this, PhotoViewActivity.class);
                                startActivity(intent);
                                break;
                            }
                        }
                        if (!isPic) {
                            //下载文件为doc格式 使用office
                            closeProcess();
                            downloadCacheFile(url, fileName);

                        }
                        return;
                    }else if(url.contains("downfile.wf?")&&url.contains("mobileattachment=true")){
                        String fileName = Uri.parse(url).getQueryParameter("filename");
                        boolean isPic = false;

                        if(fileName.contains(".")){

                            for (int i = 0; i < imgTypes.length; i++) {
                                String str=fileName.substring(fileName.lastIndexOf("."),fileName.length());
                                if (str.equalsIgnoreCase(imgTypes[i])) {
                                    isPic = true;
                                    mWebView.stopLoading();
                                    closeProcess();
                                    Intent intent = new Intent();
                                    intent.setData(Uri.parse(url));
                                    intent.setClass(ActivityCordovaWeb.this, PhotoViewActivity.class);
                                    startActivity(intent);
                                    break;
                                }
                            }
                        }
                        if (!isPic) {
                            //下载文件为doc格式 使用office
                            closeProcess();
                            downloadCacheFile(url, fileName);

                        }


                    } else {
                        super.onLoadResource(view, url);
                    }

                } else {
                    //判断是否加载doc
                    if (url.contains(".")) {
                        String re = url.substring(url.lastIndexOf("."), url.length());
                        boolean isdoc = false;
                        for (int i = 0; i < docTypes.length; i++) {
                            if (re.equalsIgnoreCase(docTypes[i])) {
                                isdoc = true;
                                break;
                            }
                        }
                        if (isdoc) {
                            //使用OFFICE 打开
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
    }

    private static String jsString(String s) {
        return JSONObject.quote(s).replace("%", "\\u0025");
    }

    /**
     * Replaces every key=value pair for the key, value being used as a regex replacement:
     * replace("a?fileName=x&b=1", "fileName", "y.docx") gives "a?fileName=y.docx&b=1"; an empty
     * url or key returns url unchanged.
     */
    public static String replace(String url, String key, String value) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(key)) {
            String regex = "(" + key + "=[^&]*)";
            url = url.replaceAll(regex, key + "=" + value);
        }
        return url;
    }

    /**
     * Once per activity instance, builds the watermark overlay from the saved template and the
     * logged-in user, then prepares NFC foreground dispatch for onResume.
     */
    @Override
    protected void onStart() {
        if (!isAdd && !TextUtils.isEmpty(PreferenceHelper.gettWatermark(MyApplication.getInstance())) && PortalEnv.getInstance().getUser() != null) {


            String waterStr = PreferenceHelper.gettWatermark(MyApplication.getInstance());
            ArrayList<String> marks = new ArrayList<String>();
            // The template is split on '@' and each piece mapped by getMarkText; empty results are
            // dropped. A template without '@' yields no marks and no overlay.
            if (waterStr.contains("@")) {
                String[] waterArray = waterStr.split("@");
                boolean isExist = false;
                // When both @uid and @username appear they are merged: the uid piece gives "uid
                // name" and the username piece gives an empty string.
                if (waterStr.contains("@uid") && waterStr.contains("@username")) {
                    isExist = true;
                }
                for (int i = 0; i < waterArray.length; i++) {
                    String water = getMarkText(waterArray[i], isExist);
                    if (!TextUtils.isEmpty(water)) {
                        marks.add(water);
                    }
                }
            }
            // The marks, including any "currenttime_" placeholder, are shared through PortalEnv
            // and PlatformInfo; openApp forwards them to other apps.
            PortalEnv.getInstance().setMarks(marks);
            PlatformInfo.getInstance().setMarks(marks);

            // The drawn copy replaces the last "currenttime_" entry with the plain current time,
            // while the shared list keeps the prefix.
            ArrayList<String> ms = new ArrayList<>();
            ms.addAll(marks);
            int index = -1;
            for (int i = 0; i < ms.size(); i++) {
                if (ms.get(i).startsWith("currenttime_")) {
                    index = i;
                }
            }
            if (index >= 0) {
                ms.set(index, UtilDate.getTimeStr(System.currentTimeMillis()));
            }
            if(marks.size()>0) {
                ViewGroup rootView = getRootView(ActivityCordovaWeb.this);
                View framView = LayoutInflater.from(ActivityCordovaWeb.this).inflate(R.layout.layout_watermark, null);
                View waterView = framView.findViewById(R.id.water_mark);
                WaterMarkDrawable drawable = new WaterMarkDrawable(ms, getResources().getColor(R.color.text_gray1), 40, getResources().getColor(R.color.transparent));
                if (Build.VERSION.SDK_INT >= 16) {
                    waterView.setBackground(drawable);
                } else {
                    waterView.setBackgroundDrawable(drawable);
                }
                // The overlay sits on top of the content root, above the web view and toolbar.
                rootView.addView(framView);
                isAdd = true;
            }
        }
        super.onStart();
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);//初始化mNfcAdapter，用来调用一些手机上的Nfc功能。getDefaultAdapter又是一个静态方法，
        // The pending intent targets this activity class, so tags detected while it is in front
        // arrive in onNewIntent.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()), 0);//指明一个Intent对象，用来封装PendingIntent对象。
//初始化PendingIntent对象，PendingIntent封装的是一个Intent对象请求，内部通过这个intent触发另一个intent。这个getActivity也是一个静态方法
    }

    /**
     * Keeps onStart from adding a second watermark layer when the activity restarts.
     */
    private boolean isAdd = false;
    /**
     * EXIF's own date layout, used to parse TAG_DATETIME for the photo age check.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

    /**
     * Maps one template piece to text: example "uid" gives the uid, or "uid name" when merged;
     * "company", "department" and "logintime" give user data; "currenttime" gives "currenttime_"
     * plus the current time; other text passes through unchanged.
     */
    public String getMarkText(String str, boolean isExist) {
        String newStr = str;
        if (str.contains("uid")) {
            if (isExist) {
                newStr = PortalEnv.getInstance().getUser().getUid() + " " + PortalEnv.getInstance().getUser().getUserName();
            } else {
                newStr = PortalEnv.getInstance().getUser().getUid();
            }
        } else if (str.contains("username")) {
            if (isExist) {
                newStr = "";
            } else {
                newStr = PortalEnv.getInstance().getUser().getUserName();
            }

        } else if (str.contains("company")) {
            newStr = PortalEnv.getInstance().getUser().getCompany();
        } else if (str.contains("department")) {
            newStr = PortalEnv.getInstance().getUser().getDepartment();
        } else if (str.contains("logintime")) {
            // A login time of 0 or less gives an empty string, which onStart drops.
            newStr = PortalEnv.getInstance().getLoginTime() > 0 ? UtilDate.getTimeStr(PortalEnv.getInstance().getLoginTime()) : "";
        } else if (str.contains("currenttime")) {
            String currentTtme = String.format("currenttime_%s", UtilDate.getTimeStr(System.currentTimeMillis()));
            newStr = currentTtme;
        }

        return newStr;
    }

    /**
     * 获取activity的根布局
     *
     * @param context
     * @return
     */
    protected static ViewGroup getRootView(Activity context) {
        // android.R.id.content is the frame that holds the activity's layout, so views added to it
        // cover the whole content area.
        return (ViewGroup) context.findViewById(android.R.id.content);
    }

    DialogSheetMenu menu_2;

    /**
     * Shows a take-photo and pick-photo sheet; both start ImageGridActivity with the numLimit cap
     * when it is above 0, and the results come back to onActivityResult under REQUEST_CAMERA or
     * REQUEST_PHOTOS.
     */
    public void showphotoMenu() {

        menu_2 = new DialogSheetMenu(getActivity());
        menu_2.builder().setCancelable(true).setCanceledOnTouchOutside(true);
        menu_2.addSheetItem(getString(R.string.app_photo_take), null, new DialogSheetMenu.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // Taking a photo needs camera permission; a temporary refusal does nothing, a
                // permanent one offers system app settings and closes this screen.
                RxPermissions.getInstance(ActivityCordovaWeb.this).requestEach(Manifest.permission.CAMERA)
                        .subscribe(permission -> {
                            if (permission.granted) {
                                Intent intent = new Intent(ActivityCordovaWeb.this, ImageGridActivity.class);
                                intent.putExtra("TAKE", true); // 是否是直接打开相机
                                intent.putExtra("CROP", false);// true 剪切 ；false 不用剪切
                                intent.putExtra("TIMEMARKER", true);// 是否加时间水印
                                if (photoJson != null) {
                                    if (photoJson.has("numLimit")) {
                                        int selectLimit = 0;
                                        try {
                                            selectLimit = photoJson.getInt("numLimit");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (selectLimit > 0) {
                                            intent.putExtra("LIMIT", selectLimit); // 最大照片选择数量
                                        }
                                    }
                                }
                                // The picker opens straight into the camera without cropping and
                                // stamps the time onto the photo.
                                startActivityForResult(intent, REQUEST_CAMERA);
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                //用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                            } else {
                                //用户拒绝了该权限，并且选中『不再询问』
                                new AlertDialog.Builder(ActivityCordovaWeb.this)
                                        .setTitle(R.string.mis_permission_dialog_title1)
                                        .setMessage(R.string.mis_permission_camera1)
                                        .setPositiveButton(R.string.mis_permission_dialog_go1, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent();
                                                intent.setAction("android.intent.action.MAIN");
                                                intent.setClassName("com.android.settings", "com.android.settings.ManageApplications");
                                                startActivity(intent);
                                                finish();
                                            }
                                        })
                                        .setNegativeButton(R.string.mis_permission_dialog_go_cancel1, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        })
                                        .create()
                                        .show();
                            }
                        });
            }
        });
        menu_2.addSheetItem(getString(R.string.app_photo_pics), null, new DialogSheetMenu.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // Picking from the gallery starts with an empty selection and asks for no
                // permission here.
                Intent intent = new Intent(ActivityCordovaWeb.this, ImageGridActivity.class);
                intent.putExtra("IMAGES", new ArrayList<ImageItem>());
                if (photoJson != null) {
                    if (photoJson.has("numLimit")) {
                        int selectLimit = 0;
                        try {
                            selectLimit = photoJson.getInt("numLimit");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (selectLimit > 0) {
                            intent.putExtra("LIMIT", selectLimit); // 最大照片选择数量
                        }
                    }
                }
                startActivityForResult(intent, REQUEST_PHOTOS);
            }
        });
        menu_2.show();
    }

    /**
     * 上传图片
     */
    private void uploadImage(ImageItem item) throws JSONException {
        // Uploads one picked image to the SERVER address from photoJson with a progress callback,
        // then tells the page through saveFile with the name, size and form fields from photoJson.
        AslpCallBack callback = new CallBackWithProgress(getActivity(), getApplicationContext().getString(R.string.app_photo_tips_uploading)) {


            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                try {
// 服务器上的附件标识ID
                    //大索引
                    String boItemName = photoJson.getString("boItemName");
                    //id
                    String boId = photoJson.getString("boId");
                    //groutp
                    String groupValue = photoJson.getString("groupValue");
                    //file
                    String fileValue = photoJson.getString("fileValue");
                    //repo
                    String repositoryName = photoJson.getString("repositoryName");
                    // The page's saveFile function must exist; values are wrapped in single quotes
                    // without escaping.
                    mWebView.loadUrl("javascript:saveFile('" + item.name + "','" + item.size + "','" + boItemName + "','" + boId + "','" + groupValue + "','" + fileValue + "','" + repositoryName + "')");


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        UploadFile uploadFile = new UploadFile();
        uploadFile.setFileName(item.name);
        // A missing SERVER key throws JSONException, which the caller prints and moves on to the
        // next image.
        uploadFile.setUploadUrl(photoJson.getString("SERVER"));
        uploadFile.setFilePath(item.path);
        UploadAsyncTask task = new UploadAsyncTask(callback, getActivity(), uploadFile);
        task.execute();
    }


    private void uploadFile(File pic, String editUpload) {
        final long fSize = pic.length();
        AslpCallBack callback = new CallBackWithProgress(getActivity(), getApplicationContext().getString(R.string.app_photo_tips_uploading)) {


            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject result) {

                super.onSuccess(result);
                //保存到表单
                if (editJson != null) {
                    String fileName = "";
                    try {
                        if (result.containsKey("data")) {
                            fileName = result.getJSONObject("data").getJSONObject("attrs").getString("fileName");

                        }
                        // 服务器上的附件标识ID
                        //大索引
                        String boItemName = editJson.getString("boItemName");
                        //id
                        String boId = editJson.getString("boId");
                        //groutp
                        String groupValue = editJson.getString("groupValue");
                        //file
                        String fileValue = editJson.getString("fileValue");
                        //repo
                        String repositoryName = editJson.getString("repositoryName");
                        mWebView.loadUrl("javascript:saveFile('" + fileName + "','" + fSize + "','" + boItemName + "','" + boId + "','" + groupValue + "','" + fileValue + "','" + repositoryName + "')");


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                isSave = false;

            }
        };
        UploadFile uploadFile = new UploadFile();
        uploadFile.setFileName(pic.getName());
        uploadFile.setUploadUrl(editUpload);
        uploadFile.setFilePath(pic.getAbsolutePath());
        UploadAsyncTask task = new UploadAsyncTask(callback, getActivity(), uploadFile);
        task.execute();

    }


    /**
     * Logs in again with the saved domain, uid and password decrypted with a key from the MD5 of
     * the device id; on success it stores a tag set from department ids, role ids and md5uid, then
     * swaps the new session id into url and reloads it.
     */
    public void reLogin(WebView view) {
        final WebView views = view;
        HttpCallBack afterLogin = new HttpCallBack() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                User user = PortalEnv.getInstance().getUser();
                Set<String> set = new HashSet<String>();
                set.addAll(user.getDepartmentIds());
                set.addAll(user.getRoleIds());
                set.add(result.getString("md5uid"));
                PreferenceHelper.setJpushUser(getApplicationContext(), set);
                // Only the query part of url is scanned: the piece containing "sid=" and the piece
                // containing "params=" are remembered for replacement.
                String[] paramArray = url.substring(url.indexOf("?") + 1, url.length()).split("&");
                String sidParam = null;
                String jsonParam = null;
                for (String param : paramArray) {
                    if (param.contains("sid=")) {
                        sidParam = param;
                    } else if (param.contains("params=")) {
                        jsonParam = param;
                    }
                }
                String newSid = PortalEnv.getInstance().getSid();
                String newSidParam = "sid=" + newSid;
                // 替换jsonParam中的sid
                if (jsonParam != null) {
                    // A JSON params value gets its own sid updated, and only when it already has
                    // one; unparsable JSON is printed and left as is.
                    try {
                        String json = jsonParam.replace("params=", "");
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.has("sid")) {
                            jsonObject.put("sid", newSid);
                        }
                        url = url.replace(jsonParam, "params=" + jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // 新的sid
                if (!TextUtils.isEmpty(sidParam)) {
                    url = url.replace(sidParam, newSidParam);
                    // 尝试再次加载
                    lastUrl = url;
                    // isClear makes onMessage clear the history once the reloaded page finishes.
                    isClear = true;
                    views.loadUrl(lastUrl);
                }
            }
        };
        RequestHelper.reLogin(this, PreferenceHelper.getDomain(this), PreferenceHelper.getUID(this), Crypto.decrypt(this,//重新登陆
                MD5.MD5_32(PortalEnv.getInstance().getDevice().getDeviceId()),
                PreferenceHelper.getPasswordEncrypt(this)), PortalEnv.getInstance().getDevice(), afterLogin);
    }

    public void setTitleText(String str) {

        if (titleText != null) {
            titleText.setText(str);
        }
    }

    /**
     * Accepts colors with or without '#': "333333" becomes "#333333".
     */
    public void setTitleTextColor(String str) {

        if (titleText != null && str != null) {
            if (!str.startsWith("#")) {
                str = "#" + str;
            }
            titleText.setTextColor(Color.parseColor(str));
        }
    }

    /**
     * Colors the toolbar and, on API 21 and later, the status bar with the same color.
     */
    public void setBackgroundToolColor(String str) {

        if (toolbar != null && str != null) {
            if (!str.startsWith("#")) {
                str = "#" + str;
            }
            toolbar.setBackgroundColor(Color.parseColor(str));
            if (Build.VERSION.SDK_INT >= 21) {
                //取消状态栏透明
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //设置状态栏颜色
                getWindow().setStatusBarColor(Color.parseColor(str));
            }

        }
    }

    public void setColoseTextColor(String str) {

        if (closeText != null && str != null) {
            if (!str.startsWith("#")) {
                str = "#" + str;
            }
            closeText.setTextColor(Color.parseColor(str));
        }
    }

    /**
     * Tints the vector back arrow with SRC_ATOP so the whole arrow takes the color; a bad color or
     * missing drawable is printed and the current icon stays.
     */
    public void setBackIconColor(String str) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);//兼容低版本drawable
        if (toolbar != null && str != null) {
            if (!str.startsWith("#")) {
                str = "#" + str;
            }
            try {
                VectorDrawableCompat vc = VectorDrawableCompat.create(getResources(), R.drawable.ic_vector_back3, null);
                vc.setColorFilter(Color.parseColor(str), PorterDuff.Mode.SRC_ATOP);
                toolbar.setNavigationIcon(vc);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Handles tags delivered by foreground dispatch: when text is armed, the tag id must match
     * setId, otherwise the page callback gets 'error' and a dialog explains the mismatch; a
     * matching tag gets the text written as one text record.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!TextUtils.isEmpty(mText)) {
            Tag detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            final byte[] tagId = detectedTag.getId();
            final String tagIdString = bytesToHexString(tagId);
            // The tag id is compared in colon form, so setId must use upper-case hex with colons,
            // for example "04:A1:B2".
            if (!(getCid(tagIdString)).equals(setId)) {
                uihandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:" + nfcWriteCallback + "('" + "error" + "','" + getCid(tagIdString) + "','" + mText + "')");
                        showNFCErrorDialog(ActivityCordovaWeb.this, ActivityCordovaWeb.this.getApplicationContext().getString(R.string.nfc_id_unsame));
                    }
                });
            } else {
                NdefMessage ndefMessage = new NdefMessage(new NdefRecord[]{createTextRecord(mText)});
                boolean result = writeTag(ndefMessage, detectedTag, getCid(tagIdString));
                if (!result) {
                    // Only failures are reported here; writeTag posts the 'ok' callback itself.
                    mWebView.loadUrl("javascript:" + nfcWriteCallback + "('" + "error" + "','" + getCid(tagIdString) + "','" + mText + "')");
                }
            }

        }

    }

    public String getCid(String replace) {
        // Inserts a colon after every two characters and drops the trailing one: "04A1B2" becomes
        // "04:A1:B2:" and then "04:A1:B2".
        String temp = replace.replaceAll("(.{2})", "$1:");
        return temp.substring(0, temp.length() - 1);
    }

    //        bytesToHexString方法完成将读到的byte[]转换成16进制读出来。
    private String bytesToHexString(byte[] src) {
        // Turns each byte into two upper-case hex digits: {0x04, (byte) 0xA1} gives "04A1"; null
        // or empty input returns null.
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        char[] buffer = new char[2];
        for (int i = 0; i < src.length; i++) {
            buffer[0] = Character.toUpperCase(Character.forDigit(
                    (src[i] >>> 4) & 0x0F, 16));
            buffer[1] = Character.toUpperCase(Character.forDigit(src[i] & 0x0F,
                    16));
            System.out.println(buffer);
            stringBuilder.append(buffer);

        }
        return stringBuilder.toString();
    }

    //创建一个标准文本的nfc 记录
    public static NdefRecord createTextRecord(String text) {
        // Builds an NDEF text record: one status byte holding the language code length, the code,
        // then the UTF-8 text. With Locale.CHINA the code is "zh", so "ab" becomes the 5 bytes 2,
        // 'z', 'h', 'a', 'b'.
        Locale locale = Locale.CHINA;
        byte[] langBytes = locale.getLanguage().getBytes(Charset.forName("US-ASCII"));
        Charset utfEncoding = Charset.forName("UTF-8");
        // utfBit最前面决定了自然语言编码
        int utfBit = 0;
        // 状态位的定义，bit0是编码效应和uft8bit和utf16bit,bit1~5为自然语言编码，后面还得那么多
        char status = (char) (utfBit + langBytes.length);
        // 自然语言编码+文字内容 的总段
        byte[] textBytes = text.getBytes(utfEncoding);
        byte[] data = new byte[1 + langBytes.length + textBytes.length];
        //拼接段数据，状态位，自然语言编码，文字内容
        data[0] = (byte) status;
        System.arraycopy(langBytes, 0, data, 1, langBytes.length);
        System.arraycopy(textBytes, 0, data, 1 + langBytes.length, textBytes.length);
        NdefRecord ndfeRecord = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], data);
        return ndfeRecord;
    }


    /**
     * Writes the message to the tag: a tag without NDEF support is formatted with it when
     * formatable, an NDEF tag is written directly, and each success posts 'ok' with nfcId to the
     * page callback. Returns false only when connecting, formatting or writing throws.
     */
    public boolean writeTag(NdefMessage ndef, Tag mytag, String nfcId) {

        try {
            Ndef ndeftag = Ndef.get(mytag);
            NdefFormatable format;
            if (ndeftag == null) {
                // 把tag格式化成ndef格式的
                format = NdefFormatable.get(mytag);

                if (format != null) {

                    format.connect();

                    format.format(ndef);
                    if (!TextUtils.isEmpty(nfcWriteCallback)) {
                        final String temNfcId = nfcId;
                        uihandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl("javascript:" + nfcWriteCallback + "('" + "ok" + "','" + temNfcId + "','" + mText + "')");
                            }
                        });
                    }
                }
            } else {
                ndeftag.connect();
                ndeftag.writeNdefMessage(ndef);
                if (!TextUtils.isEmpty(nfcWriteCallback)) {
                    final String temNfcId = nfcId;
                    uihandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:" + nfcWriteCallback + "('" + "ok" + "','" + temNfcId + "','" + mText + "')");
                        }
                    });
                }
            }
            return true;
        } catch (Exception e) {
            try {
                e.printStackTrace();
                return false;
            } catch (Exception ei) {
                ei.printStackTrace();
                return false;
            }
        }

    }

    private String tranNfcId;
    private String tranNfcContent;

    /**
     * Foreground dispatch sends every detected tag to this activity while it is in front; it has
     * to be turned off again in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    /***
     * show nfc error dialog
     * @param errorMessage  error message
     */
    public void showNFCErrorDialog(Activity context, String errorMessage) {
        // The error dialog can only be closed with its button and is skipped when the activity is
        // finishing, since showing it then would fail.
        AlertDialog.Builder alertDologBuilder = new AlertDialog.Builder(context);
        alertDologBuilder.setCancelable(false);
        alertDologBuilder.setTitle(R.string.nfc_error_title);
        alertDologBuilder.setMessage(errorMessage);
        alertDologBuilder.setPositiveButton(R.string.nfc_btn_queding,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (!context.isFinishing()) {
            alertDologBuilder.show();
        }
    }
}
