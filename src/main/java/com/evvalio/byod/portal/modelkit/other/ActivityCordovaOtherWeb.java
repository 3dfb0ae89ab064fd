/*
 * Hosts a web page in a Cordova system WebView under a toolbar and connects the page to native
 * features: file choosing, photo capture and upload, cached attachment downloads, document editing
 * in an external editor app, session renewal and opening other apps. onCreate reads the launch
 * intent, and initView loads the page, which through CordovaActivity builds the view in
 * makeWebView with the chrome client, URL client, download listener and JavaScript objects. Page
 * calls land on Back, which posts view work to the UI thread and shares state through fields such
 * as photoJson, editJson, saveFunc, lastUrl and progressDialog. Results return through
 * onActivityResult and three broadcast receivers registered in onCreate and unregistered in
 * onDestroy.
 */
package com.evvalio.byod.portal.modelkit.other;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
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
 * 系统原生webview
 * <p>SystemWebView</p>
 */
public class ActivityCordovaOtherWeb extends CordovaActivity implements
        CordovaInterface {
    /**
     * Request code for the chooser started by the chrome client's file-chooser callbacks;
     * onActivityResult uses it to answer whichever pending ValueCallback matches the SDK level.
     */
    public static final int FILECHOOSER_RESULTCODE = 10001;
    /**
     * Intent extra keys read in onCreate: TAG_TITLE fills the toolbar title, OPEN_BROWSER (a
     * boolean) turns on the more menu, and APP_ID names the subfolder of the download cache and is
     * passed on to child windows.
     */
    public static String TAG_TITLE = "title";
    public static String OPEN_BROWSER = "browser";
    public static String APP_ID = "appId";
    /**
     * Request codes for ImageGridActivity in camera and album mode; onActivityResult handles them
     * only together with result code 1004.
     */
    static final int REQUEST_CAMERA = 5601;// 相机
    static final int REQUEST_PHOTOS = 5602;// 相册

    Toolbar toolbar;
    private TextView closeText;
    private Dialog dialogMenu;
    /**
     * Default display, read once in onCreate; its width becomes the minimum width of the bottom
     * more-menu dialog.
     */
    private Display display;
    /**
     * WebView of the window that opened this one, taken from WebSave in initView;
     * executeJsInPreviousWebview runs page script in it and can pass the result back here.
     */
    private SystemWebView preWebview;//点击打开新窗口的webview

    private TextView titleText;
    private ProgressBar progressbar;
    private SystemWebView mWebView;
    /**
     * Address being loaded; syncCookies compares it with the portal domain before copying the
     * stored cookie onto it.
     */
    private String url;
    /**
     * Options for the current photo upload, parsed by uploadPhoto from page JSON. Keys read here
     * are numLimit, timeLimit, SERVER, boItemName, boId, groupValue, fileValue and repositoryName.
     */
    private JSONObject photoJson = null;
    /**
     * Name of the page function that ReReceiver calls with the saved file's details; editDoc sets
     * it only when saveJson parses.
     */
    private String saveFunc;

    /**
     * Handler created with the activity on the main thread, so JavaScript bridge methods, which
     * run on a WebView background thread, can post view changes to it.
     */
    Handler uihandler = new Handler();

    /**
     * Handed to Cordova plugins through getThreadPool.
     */
    private final ExecutorService threadPool = Executors
            .newCachedThreadPool();
    /**
     * Last progress percentage from the chrome client, reset to -1 when closeProcess hides the
     * bar; onMessage only hides the bar on onPageFinished while this is 100.
     */
    private int process = -1;
    /**
     * Extensions treated as images: an attachment link whose name matches opens in
     * PhotoViewActivity instead of being downloaded.
     */
    private final String[] imgTypes = {".jpg", ".gif", ".tif", ".tiff", ".bmp", ".jpeg2000"
            , ".psd", ".png", ".svg", ".pcx", ".dxf", ".wmf", ".emf", ".eps", ".tga",".jpeg"};

    /**
     * Extensions that make onLoadResource stop the page and download the resource into the cache
     * instead of loading it.
     */
    private final String[] docTypes = {".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx", ".pdf",".txt"};

    /**
     * Current xUtils download; the progress dialog's cancel listener cancels it and clears the
     * field.
     */
    private HttpHandler handler = null;
    /**
     * Download cache over the tempDownload folder, opened in onCreate; stays null if opening
     * threw.
     */
    DiskLruCache mDiskLruCache = null;

    private Handler handle1 = new Handler();
    /**
     * Launch address; reLogin rewrites its sid and reloads it, and the domain checks for re-login
     * look at it rather than at the page currently shown.
     */
    private String lastUrl = null;
    private boolean isMoreShow = false;
    /**
     * Set by reLogin before reloading; the next onPageFinished at 100% clears the history so back
     * does not return to the timed-out page, then resets it.
     */
    private boolean isClear = false;
    /**
     * Launch address used by the more menu for copying and for opening in a browser.
     */
    private String linkUrl;

    /**
     * When false, the toolbar back arrow closes the activity instead of stepping back in WebView
     * history; read from the goBack extra for otherUrl and postUrl launches.
     */
    boolean goBack = true;
    /**
     * POST body for postUrl launches; a non-empty value makes initView post instead of calling
     * loadUrl.
     */
    String params = "";

    /**
     * Value of the appId extra, or the package name when absent; it names a folder under
     * tempDownload and is copied into every child window's intent.
     */
    private String h5AppId;

    /**
     * 所有的上传消息。在h5内有上传图片权限时，不一定是调取相机，也有可能是上传文件，因此文件相机二者均包含
     */
    ValueCallback<Uri> mUploadMessage;
    /**
     * Callback from onShowFileChooser, used on Lollipop and later while mUploadMessage serves
     * older versions. onActivityResult answers the one matching the SDK level and then sets it to
     * null so it is not answered twice.
     */
    ValueCallback<Uri[]> mUploadMessagesAboveL;
    /**
     * 拍照文件存放路径
     */
    String mCameraFilePath = "";

    /**
     * 选择照片菜单
     */
    DialogSheetMenu menu_2;

    /**
     * Set once the watermark layer is added in onStart, so returning to the activity does not
     * stack another layer.
     */
    private boolean isAdd = false;
    /**
     * Pattern of the EXIF DateTime tag, colon-separated date then time, used to parse a photo's
     * capture time for the timeLimit check.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

    /**
     * Set by editDoc: the upload URL with its fileName parameter replaced and the download URL;
     * editDocPath is set by downloadCacheDoc once a document is downloaded.
     */
    String editUploadUrl = "";
    String editDownloadUrl = "";
    String editDocPath = "";

    /**
     * Save options from editDoc; while null, ReReceiver and uploadFile skip calling the page.
     */
    private JSONObject editJson = null;
    /**
     * One field shared by every download and save flow; openDownloadDialog replaces it each time,
     * so only the newest dialog can be dismissed through it.
     */
    private CProgressDialog progressDialog;

    /**
     * Builds the toolbar, reads the title and appId extras, loads the page through initView, opens
     * the download cache, shows the more menu when asked, and registers the three receivers. The
     * receivers must stay paired with the unregister calls in onDestroy.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cordova_web);

        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.setTitle("");
        // The back arrow steps back in page history only while history exists and goBack allows
        // it; otherwise the activity closes.
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack() && goBack) {
                    mWebView.goBack();
                    // After stepping back, if more history remains the close text is shown so the
                    // user can leave in one tap.
                    if (mWebView.canGoBack()) {
                        closeText.setVisibility(View.VISIBLE);
                    }
                } else {
                    finish();
                }
            }
        });

        // Close text always finishes the activity, whatever the history.
        closeText = (TextView) findViewById(R.id.close_text);
        closeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleText = (TextView) toolbar.findViewById(R.id.common_title);

        if (getIntent().hasExtra(TAG_TITLE)) {
            titleText.setText(getIntent().getStringExtra(TAG_TITLE));
        } else {
            titleText.setText("");
        }

        // Without an appId extra the package name is used, so cached files still get a folder.
        if(getIntent().hasExtra(APP_ID)){
            h5AppId=getIntent().getStringExtra(APP_ID);
        }else{
            h5AppId=getPackageName();
        }

        // initView decides the start address and starts loading; when no address is found it
        // finishes the activity, although the rest of onCreate still runs.
        initView();

        try {
            File cacheDir = FileUtils.getDiskCacheDir(getActivity(),
                    "tempDownload");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // Cache version 0, one value per entry, capped at 10 * 1024 * 1024 * 3 = 31,457,280
            // bytes (30 MB); an IOException is only logged and leaves the cache null.
            mDiskLruCache = DiskLruCache.open(cacheDir, 0, 1, 10 * 1024 * 1024 * 3);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The more menu needs the OPEN_BROWSER extra present and true.
        if (getIntent().hasExtra(OPEN_BROWSER)
                && getIntent().getBooleanExtra(OPEN_BROWSER, false)) {
            isMoreShow = true;
        }

        if (isMoreShow) {
            // The toolbar menu only offers the more item, which opens the bottom dialog.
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

        closeReceiver = new CloseReceiver();
        IntentFilter closeFilters = new IntentFilter();
        // Broadcast from the editor app after a document is closed; CloseReceiver hides the
        // progress dialog unless a save is running.
        closeFilters.addAction("cn.wps.moffice.broadcast.AfterClosed");
        registerReceiver(closeReceiver, closeFilters);

        saveReceiver = new SaveReceiver();
        IntentFilter saveFilters = new IntentFilter();
        // Broadcast from the editor app after a save; SaveReceiver takes no action on it.
        saveFilters.addAction("cn.wps.moffice.broadcast.AfterSaved");
        registerReceiver(saveReceiver, saveFilters);

        reReceiver = new ReReceiver();
        IntentFilter reFilters = new IntentFilter();
        // Status broadcasts whose result extra is ok, saving, downloadOk, downloadError or
        // anything else; ReReceiver handles each.
        reFilters.addAction("com.evvalio.apps.portal.android.re");
        registerReceiver(reReceiver, reFilters);
    }

    /**
     * Copies the stored web cookie into the WebView cookie store for url only when a cookie exists
     * and url starts with the portal domain, so the session is not sent to other hosts. Session
     * cookies are removed first, then the stored cookie is set and synced.
     */
    private void syncCookies() {
        String cookie = PreferenceHelper.getWebCookie(this);
        if (!TextUtils.isEmpty(cookie)
                && url.startsWith(PortalEnv.getInstance().getDomain(this))) {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.setCookie(url, cookie);
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Unregisters the three receivers from onCreate before the Cordova teardown.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(closeReceiver);
        unregisterReceiver(saveReceiver);
        unregisterReceiver(reReceiver);
        super.onDestroy();
    }

    /**
     * Handles three results: the web file chooser, the album picker and the camera picker. Picked
     * photos are uploaded one by one through uploadImage; the chooser result is passed back to the
     * page's file input.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A chooser result is ignored when the callback for this SDK level is already gone.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? mUploadMessagesAboveL == null : mUploadMessage == null) {
                return;
            }
            // A cancelled result or one without an intent gives a null Uri here.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            // RESULT_OK with no intent is taken as a camera capture written to mCameraFilePath;
            // the file is then announced to the media scanner so it appears in the gallery.
            if (result == null && intent == null && resultCode == RESULT_OK) {
                File cameraFile = new File(mCameraFilePath);
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);
                    ActivityCordovaOtherWeb.this.sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
            } else if (result == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mUploadMessagesAboveL.onReceiveValue(null);
                    mUploadMessagesAboveL = null;
                } else {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
                return;
            }
            // The content Uri is resolved to an absolute path and returned as a file Uri; an
            // unresolvable path is reported to the page as a cancel.
            String path = FileUtils.getPath(this, result);//获取选择文件或图片的绝对路径
            if (TextUtils.isEmpty(path)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mUploadMessagesAboveL.onReceiveValue(null);
                    mUploadMessagesAboveL = null;
                } else {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
                return;
            }
            Uri uri = Uri.fromFile(new File(path));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mUploadMessagesAboveL.onReceiveValue(new Uri[]{uri});
                mUploadMessagesAboveL = null;
            } else {
                mUploadMessage.onReceiveValue(uri);
                mUploadMessage = null;
            }
        } else if (resultCode == 1004
                && requestCode == REQUEST_PHOTOS) {
            if (intent != null) {
                //添加图片展示对象
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) intent.getSerializableExtra("extra_result_items");
                // With timeLimit (hours) each photo needs an EXIF DateTime no older than the
                // limit; photos without one or too old are skipped with a toast and the rest still
                // upload. Example: timeLimit 2 gives 2 * 60 * 60 * 1000 = 7,200,000 ms, so a photo
                // taken 3 hours ago is skipped.
                if (photoJson.has("timeLimit")) {
                    try {
                        String number = photoJson.getString("timeLimit");
                        double limit = 0;
                        // An empty or unparsable timeLimit leaves limit at 0, which switches the
                        // age check off but still uploads every photo.
                        if (number != null && number.trim().length() > 0) {
                            try {
                                limit = Double.valueOf(number);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        for (ImageItem imageItem : images) {
                            try {
                                if (limit > 0) {
                                    ExifInterface exifInterface = new ExifInterface(imageItem.path);
                                    String time = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                                    if (time == null || time.trim().length() <= 0) {
                                        Toast.makeText(ActivityCordovaOtherWeb.this, getApplicationContext().getString(R.string.app_photo_tips_none), Toast.LENGTH_SHORT).show();
                                        continue;
                                    }
                                    Date date = dateFormat.parse(time);
                                    if (System.currentTimeMillis() - date.getTime() > limit * 60 * 60 * 1000) {
                                        Toast.makeText(ActivityCordovaOtherWeb.this, getApplicationContext().getString(R.string.app_photo_tips_limit) + number + getApplicationContext().getString(R.string.app_photo_tips_limittime), Toast.LENGTH_SHORT).show();
                                        continue;
                                    }
                                }
                                uploadImage(imageItem);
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
                    for (ImageItem imageItem : images) {
                        try {
                            uploadImage(imageItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }else if(requestCode == REQUEST_CAMERA  && resultCode==1004){
            ArrayList<ImageItem> images = (ArrayList<ImageItem>)intent.getSerializableExtra("extra_result_items");
            for (ImageItem imageItem : images) {
                try {
                    uploadImage(imageItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Picks the start address from the first extra present, in the order url, otherUrl, postUrl,
     * then the intent data, and loads it. url, lastUrl and linkUrl all start equal; otherUrl and
     * postUrl also read goBack, and postUrl reads the POST body.
     */
    private void initView() {
        // A parent window stores its WebView in WebSave just before starting this activity; it is
        // taken and cleared here so a later window does not pick up the same one.
        if (WebSave.getWebview() != null) {
            preWebview = WebSave.getWebview();
            WebSave.setWebview(null);
        }
        if (getIntent().hasExtra("url")) {
            linkUrl = getIntent().getStringExtra("url");
            url = linkUrl;
            lastUrl = linkUrl;
        } else if (getIntent().hasExtra("otherUrl")) {
            linkUrl = getIntent().getStringExtra("otherUrl");
            goBack = getIntent().getBooleanExtra("goBack", true);
            url = linkUrl;
            lastUrl = linkUrl;
        } else if (getIntent().hasExtra("postUrl")) {
            linkUrl = getIntent().getStringExtra("postUrl");
            params = getIntent().getStringExtra("params");
            goBack = getIntent().getBooleanExtra("goBack", true);
            url = linkUrl;
            lastUrl = linkUrl;
        } else {
            // With none of the three extras the intent's data Uri is required.
            linkUrl = getIntent().getData().toString();
            url = linkUrl;
            lastUrl = linkUrl;
        }
        progressbar = (ProgressBar) findViewById(R.id.processBar);
        mWebView = (SystemWebView) findViewById(R.id.webview);
        // GET: cookies are synced before the first request; CordovaActivity's loadUrl builds the
        // web view through makeWebView when needed.
        if (!TextUtils.isEmpty(url) && TextUtils.isEmpty(params)) {
            syncCookies();
            loadUrl(url);
        } else if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(params)) {
            init();
            syncCookies();
            mWebView.postUrl(url, params.getBytes());
        } else {
            // Neither an address nor a body: a toast explains and the window closes.
            Toast.makeText(ActivityCordovaOtherWeb.this, R.string.portal_address_tip, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * The more item is shown and enabled only when OPEN_BROWSER was true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu1) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.qr_web_menu, menu1);
        MenuItem actionSetting = (MenuItem) menu1.findItem(R.id.action_more);
        if (isMoreShow) {
            actionSetting.setEnabled(true);
            actionSetting.setVisible(true);
        } else {
            actionSetting.setEnabled(false);
            actionSetting.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu1);
    }

    /**
     * Dismisses the more-menu dialog and drops it, so showDialog builds a new one next time; both
     * SDK branches do the same.
     */
    public void dismiss() {
        if (Build.VERSION.SDK_INT >= 16) {
            if (dialogMenu != null && dialogMenu.isShowing()) {
                dialogMenu.dismiss();
                dialogMenu = null;
            }
        } else {
            if (dialogMenu != null && dialogMenu.isShowing()) {
                dialogMenu.dismiss();
                dialogMenu = null;
            }
        }
    }

    /**
     * Builds the bottom more-menu dialog once and reuses it until dismiss clears it. Its rows copy
     * linkUrl to the clipboard, reload the page, or open linkUrl with an ACTION_VIEW intent; each
     * row closes the dialog first.
     */
    @SuppressLint("NewApi")
    public void showDialog() {
        if (null == dialogMenu) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_dialog_web, null);
            LinearLayout copyBtn = (LinearLayout) view.findViewById(R.id.copy_link);
            LinearLayout refreshBtn = (LinearLayout) view.findViewById(R.id.refresh_link);
            LinearLayout openBtn = (LinearLayout) view.findViewById(R.id.open_browser);
            copyBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    SystemUtils.copyClipText(getApplicationContext(), linkUrl);
                    ToastUtil.showToast(getApplicationContext(), getApplicationContext().getString(R.string.copy_link_success));
                }
            });
            refreshBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    mWebView.reload();
                }
            });
            openBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(linkUrl);
                        intent.setData(content_url);
                        // Exceptions, such as no app able to show the address, are only logged.
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Both branches are the same: full display width, anchored bottom-left with zero
            // offset.
            if (Build.VERSION.SDK_INT >= 16) {
                view.setMinimumWidth(display.getWidth());
                dialogMenu = new Dialog(this, R.style.custom_dialog);
                dialogMenu.setContentView(view);
                Window dialogWindow = dialogMenu.getWindow();
                dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.x = 0;
                lp.y = 0;
                dialogWindow.setAttributes(lp);
            } else {
                view.setMinimumWidth(display.getWidth());
                dialogMenu = new Dialog(this, R.style.custom_dialog);
                dialogMenu.setContentView(view);
                Window dialogWindow = dialogMenu.getWindow();
                dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.x = 0;
                lp.y = 0;
                dialogWindow.setAttributes(lp);
            }
        }
        dialogMenu.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_more) {
            showDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces Cordova's factory so the SystemWebView from the layout is used instead of a new
     * one, then wraps it in a SystemWebViewEngine and CordovaWebViewImpl. The custom clients are
     * built with that engine, so Cordova's own handling still runs through their super calls.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @SuppressLint("SetJavaScriptEnabled")
    protected CordovaWebView makeWebView() {
        mWebView = (SystemWebView) findViewById(R.id.webview);
        mWebView.setVisibility(View.VISIBLE);
        // Non-renderable downloads go to WebViewDownLoadListener.
        mWebView.setDownloadListener(new WebViewDownLoadListener());
        SystemWebViewEngine engine = new SystemWebViewEngine(mWebView);
        mWebView.setWebChromeClient(new CustomWebChromeClient(engine));
        // Three JavaScript objects are exposed to pages: androidForm (Hide), webview (Back) and
        // androidMPortal.
        mWebView.addJavascriptInterface(new Hide(), "androidForm");
        mWebView.addJavascriptInterface(new Back(), "webview");

        mWebView.addJavascriptInterface(new AndroidMPortal(this,mWebView), "androidMPortal");
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Pages may open windows from script, use wide viewport, pinch zoom without on-screen
        // buttons, DOM storage and databases.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        // From Lollipop, mixed content runs in compatibility mode, letting some http resources
        // load inside https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Database and app-cache files go to a webview folder on external storage, created here if
        // missing.
        File dir = new File(Environment.getExternalStorageDirectory()
                .getPath()
                + File.separator
                + "EvvaLio"
                + File.separator + "webview");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mWebView.getSettings().setDatabasePath(dir.getAbsolutePath());
        mWebView.getSettings().setAppCachePath(dir.getAbsolutePath());
        // A portal tag and the app version are appended to the default user agent, so the server
        // sees which client and version sent the request.
        String agent = mWebView.getSettings().getUserAgentString();
        mWebView.getSettings().setUserAgentString(agent + "; awsMobilePortal /" + StringUtil.getVersion());
        // Special URLs and attachment loads are handled by SSLAcceptingCordovaWebViewClient.
        mWebView.setWebViewClient(new SSLAcceptingCordovaWebViewClient(engine));
        return new CordovaWebViewImpl(engine);
    }

    @SuppressLint("NewApi")
    protected CordovaWebViewEngine makeWebViewEngine() {
        return super.makeWebViewEngine();
    }

    /**
     * Replaces Cordova's createViews, which would set appView as the content view; the layout from
     * onCreate is kept and the web view only takes touch focus.
     */
    protected void createViews() {
        appView.getView().requestFocusFromTouch();
    }

    /**
     * WebView 浏览器
     */
    public class CustomWebChromeClient extends SystemWebChromeClient {
        public CustomWebChromeClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        /**
         * Shows the page and updates the bar; the percentage is stored in process, which onMessage
         * checks when the page finishes.
         */
        public void onProgressChanged(WebView view, int newProgress) {
            if (ActivityCordovaOtherWeb.this.mWebView != null) {
                ActivityCordovaOtherWeb.this.mWebView.setVisibility(View.VISIBLE);
                ActivityCordovaOtherWeb.this.progressbar.setProgress(newProgress);
                ActivityCordovaOtherWeb.this.process = newProgress;
            }

            super.onProgressChanged(view, newProgress);
        }

        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        //扩展浏览器上传文件
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // Pre-Lollipop chooser hook: a still-pending callback is cancelled with null, the new
            // one is kept, and a chooser is started that offers camera, camcorder, sound recorder
            // and a GET_CONTENT picker for any type.
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            // createCameraIntent also sets mCameraFilePath, which onActivityResult reads when the
            // camera returns no intent.
            Intent chooser = createChooserIntent(createCameraIntent(), createCamcorderIntent(), createSoundRecorderIntent());
            chooser.putExtra(Intent.EXTRA_INTENT, i);
            startActivityForResult(Intent.createChooser(chooser, getString(R.string.portal_file_tip)), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
            Intent chooser = createChooserIntent(createCameraIntent(), createCamcorderIntent(), createSoundRecorderIntent());
            chooser.putExtra(Intent.EXTRA_INTENT, i);
            startActivityForResult(Intent.createChooser(chooser, getString(R.string.portal_file_tip)), FILECHOOSER_RESULTCODE);
        }

        /**
         * Same as the two-argument form; the capture hint is not used.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
            Intent chooser = createChooserIntent(createCameraIntent(), createCamcorderIntent(), createSoundRecorderIntent());
            chooser.putExtra(Intent.EXTRA_INTENT, i);
            startActivityForResult(Intent.createChooser(chooser, getString(R.string.portal_file_tip)), FILECHOOSER_RESULTCODE);
        }

        /**
         * Lollipop-and-later chooser. It asks for the camera permission and, only when the user
         * refused and chose not to be asked again, shows a dialog that opens the app settings list
         * or closes the activity. The chooser starts in the same call, not inside the permission
         * callback, and true tells the WebView the callback will be answered.
         */
        @SuppressLint("NewApi")
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            RxPermissions.getInstance(ActivityCordovaOtherWeb.this).requestEach(Manifest.permission.CAMERA)
                    .subscribe(permission -> {

                        if (!permission.granted && !permission.shouldShowRequestPermissionRationale) {
                            //用户选择了DontAsk，跳转到权限手动设置页面。
                            new AlertDialog.Builder(ActivityCordovaOtherWeb.this)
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
                                    }).create().show();
                        }
                    });


            if (mUploadMessage != null) {
                mUploadMessagesAboveL.onReceiveValue(null);
            }
            // The new callback replaces the one onActivityResult answers.
            mUploadMessagesAboveL = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                i.setType(fileChooserParams.getAcceptTypes()[0]);
            } else {
                i.setType("*/*");
            }
            i.setType("*/*");
            Intent chooser = createChooserIntent(createCameraIntent(), createCamcorderIntent(),
                    createSoundRecorderIntent());
            chooser.putExtra(Intent.EXTRA_INTENT, i);
            startActivityForResult(Intent.createChooser(chooser, getString(R.string.portal_file_tip)), FILECHOOSER_RESULTCODE);
            return true;
        }

    }

    /**
     * Receives Cordova engine messages. spinner stop, load errors and SSL errors hide the progress
     * bar; onPageStarted shows it and reacts to two marker URLs; onPageFinished hides it only at
     * 100% and then clears history if reLogin asked for it. Always returns null.
     */
    public Object onMessage(String id, Object data) {
        if ("spinner".equals(id)) {
            String state = (String) data;
            if (state.equals("stop")) {
                this.closeProcess();
            }
        } else if ("onPageStarted".equals(id)) {
            progressbar.setVisibility(View.VISIBLE);
            String url = (String) data;
            if (!url.equals("")) {
                if (url.equalsIgnoreCase("http://closeFormPage/")) {
                    this.closeProcess();
                    mWebView.clearHistory();
                    appView.stopLoading();
                    finish();
                } else if (url.indexOf("http://sessiontimeout") > -1) {
                    this.closeProcess();
                    appView.stopLoading();
                    if (lastUrl != null && lastUrl.startsWith(PortalEnv.getInstance().getDomain(MyApplication.getInstance().getApplicationContext()))) {
                        reLogin(mWebView);
                    }
                }
            }
        } else if ("onPageFinished".equals(id)) {
            // The bar is hidden only when the last reported progress is 100; isClear is reset
            // after one use so later pages keep their history.
            if (process == 100) {
                this.closeProcess();
                if (isClear) {
                    mWebView.clearHistory();
                    isClear = false;
                }
            }
        } else if ("onReceivedError".equals(id)) {
            this.closeProcess();
        } else if ("onReceivedSslError".equals(id)) {
            this.closeProcess();
        }
        return null;
    }

    /**
     * 关闭进度
     */
    @SuppressLint("NewApi")
    private void closeProcess() {
        // Hides the bar and resets process only while it is visible, so repeated calls change
        // nothing.
        if (progressbar != null
                && progressbar.getVisibility() == View.VISIBLE) {
            progressbar.setVisibility(View.GONE);
            process = -1;
        }
    }

    @Override
    public Activity getActivity() {
        return ActivityCordovaOtherWeb.this;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    /**
     * The CordovaInterface permission and result methods are empty: plugin permission requests do
     * nothing, hasPermission reports false for every permission, and startActivityForResult for
     * plugins starts nothing.
     */
    @Override
    public void requestPermission(CordovaPlugin arg0, int arg1, String arg2) {

    }

    @Override
    public void requestPermissions(CordovaPlugin arg0, int arg1, String[] arg2) {

    }

    @Override
    public boolean hasPermission(String permission) {

        return false;
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin arg0) {

    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent,
                                       int requestCode) {

    }

    //url等跳转设置
    public class SSLAcceptingCordovaWebViewClient extends SystemWebViewClient {
        /**
         * Intercepts marker navigations and attachment loads; all other traffic goes to Cordova's
         * SystemWebViewClient.
         */
        public SSLAcceptingCordovaWebViewClient(SystemWebViewEngine engine) {
            super(engine);

        }

        /**
         * Returns true (handled) for two prefixes compared in lower case. openurlinnewwebview
         * opens the url query parameter in a new instance of this activity with the more menu,
         * after leaving this WebView in WebSave; getQueryParameter decodes it, so
         * url=page%3Fid%3D1 opens page?id=1. sessiontimeout stops the load and re-logs in for
         * portal pages. Other URLs go to Cordova.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.toLowerCase().startsWith("http://openurlinnewwebview")) {
                WebSave.setWebview(mWebView);
                Intent intent = new Intent(ActivityCordovaOtherWeb.this.getActivity(), ActivityCordovaOtherWeb.class);
                try {
                    intent.putExtra(APP_ID, h5AppId);
                    intent.putExtra("url", Uri.parse(url).getQueryParameter("url"));
                    intent.putExtra(ActivityWeb.OPEN_BROWSER, true);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (url.toLowerCase().startsWith("http://sessiontimeout")) {
                ActivityCordovaOtherWeb.this.closeProcess();
                appView.stopLoading();
                if (lastUrl != null && lastUrl.startsWith(PortalEnv.getInstance().getDomain(MyApplication.getInstance().getApplicationContext()))) {
                    reLogin(mWebView);
                }
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.FROYO)
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        /**
         * Watches every subresource for attachment links. A /df? link with mobileAttachment=true
         * and fileName, or a downfile.wf? link with mobileattachment=true and filename (different
         * casing), is shown as an image or downloaded. Other links in the outer test, such as ones
         * with the converter DOWN_HTML marker, fall to super; any other resource ending in a
         * docTypes extension stops the page and is downloaded.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            if (!url.equals("")) {
                if ((url.contains("/df?") && url.contains("mobileAttachment=true"))||url.contains("com.evvalio.apps.poi.converter.DOWN_HTML") || url.contains("downfile.wf?")) {
                    // /df? form: fileName is matched with endsWith, which is case-sensitive, so
                    // photo.JPG does not match .jpg and is downloaded instead. This WebView is
                    // stored in WebSave before PhotoViewActivity starts.
                    if (url.contains("/df?") && url.contains("fileName")) {
                        String fileName = Uri.parse(url).getQueryParameter("fileName");
                       boolean isPic=false;
                        for(int i=0;i<imgTypes.length;i++){
                            if(fileName.endsWith(imgTypes[i])){
                                isPic=true;
                                mWebView.stopLoading();
                                ActivityCordovaOtherWeb.this.closeProcess();
                                WebSave.setWebview(mWebView);
                                Intent intent = new Intent();
                                intent.setData(Uri.parse(url));
                                intent.setClass(ActivityCordovaOtherWeb.this, PhotoViewActivity.class);
                                startActivity(intent);
                                break;
                            }
                        }
                        if(!isPic) {
                            ActivityCordovaOtherWeb.this.closeProcess();
                            downloadCacheFile(url, fileName);
                        }
                    }else if(url.contains("downfile.wf?")&&url.contains("mobileattachment=true")){
                        String fileName = Uri.parse(url).getQueryParameter("filename");
                        boolean isPic=false;
                        if(fileName.contains(".")) {
                            for (int i = 0; i < imgTypes.length; i++) {
                                String str = fileName.substring(fileName.lastIndexOf("."), fileName.length());
                                if (str.equalsIgnoreCase(imgTypes[i])) {
                                    isPic = true;
                                    mWebView.stopLoading();
                                    ActivityCordovaOtherWeb.this.closeProcess();
                                    Intent intent = new Intent();
                                    intent.setData(Uri.parse(url));
                                    intent.setClass(ActivityCordovaOtherWeb.this, PhotoViewActivity.class);
                                    startActivity(intent);
                                    break;
                                }
                            }
                        }
                        if(!isPic) {
                            ActivityCordovaOtherWeb.this.closeProcess();
                            downloadCacheFile(url, fileName);
                        }
                    }
                    else {
                        super.onLoadResource(view, url);
                    }
                } else {
                    // The text after the last dot must equal an extension exactly: for
                    // a/report.pdf?x=1 it is .pdf?x=1, which matches nothing, so only addresses
                    // that end in the extension are caught.
                    if(url.contains(".")) {
                        String re=url.substring(url.lastIndexOf("."),url.length());
                        boolean isdoc=false;
                        for (int i = 0; i < docTypes.length; i++) {
                            if(re.equalsIgnoreCase(docTypes[i])){
                                isdoc=true;
                                break;
                            }
                        }
                        if(isdoc){
                            mWebView.stopLoading();
                            ActivityCordovaOtherWeb.this.closeProcess();
                            // With a query present, only the part from the last ? is hashed, so
                            // addresses differing before it share a file name; otherwise the whole
                            // address is hashed. The extension is appended either way.
                            if (url.contains("?")) {
                                String name = url.substring(url.lastIndexOf("?"), url.length());
                                downloadCacheFile(url, MD5.MD5_32(name) + re);
                            } else {
                                downloadCacheFile(url, MD5.MD5_32(url) + re);
                            }
                        }else{
                            super.onLoadResource(view, url);
                        }
                    }else {
                        super.onLoadResource(view, url);
                    }
                }
            }
        }
    }

    /**
     * Puts the given intents as initial choices of an ACTION_CHOOSER titled with the file prompt;
     * callers add the GET_CONTENT picker as EXTRA_INTENT.
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, getString(R.string.portal_file_tip));
        return chooser;
    }

    /**
     * Asks the camera app to write a new timestamped JPEG under DCIM/browser-photos and records
     * that path in mCameraFilePath; each call overwrites the path, so only the latest chooser's
     * capture can be found.
     */
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra("output", Uri.fromFile(new File(mCameraFilePath)));
        if (Build.VERSION.SDK_INT >= 24) {
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return cameraIntent;
    }

    private Intent createCamcorderIntent() {
        return new Intent("android.media.action.VIDEO_CAPTURE");
    }

    private Intent createSoundRecorderIntent() {
        return new Intent("android.provider.MediaStore.RECORD_SOUND");
    }

    /**
     * 下载缓存文件
     */
    private void downloadCacheFile(String surl, String ofileName) {
        // Looks up the attachment in the disk cache by a hash of the address after
        // StringUtil.replaceSidNull, and opens the copy under tempDownload/h5AppId/key/fileName
        // when it exists. Otherwise the file is downloaded to that path with xUtils, copied into
        // the cache entry, and opened; a progress dialog shows meanwhile and failure shows a
        // toast.
        String url = surl;
        // One trailing space is dropped; otherwise every space becomes %20. Example: "x/a b.pdf "
        // only loses its last character, so the inner space stays raw.
        if (url.contains(" ")) {
            String ts = url.substring(url.length() - 1);
            if (" ".equals(ts)) {
                url = url.substring(0, url.length() - 1);
            } else {
                url = url.replace(" ", "%20");
            }
        }
        // Quotes and braces become %22, %7B and %7D.
        if (url.contains("\"")) {
            url = url.replace("\"", "%22");
        }
        if (url.contains("{")) {
            url = url.replace("{", "%7B");
        }
        if (url.contains("}")) {
            url = url.replace("}", "%7D");
        }
        final String fileName = ofileName;
        String name = "";
        // fileType is always empty, so every path ends with fileName alone.
        String fileType = name;
        String key = FileUtils.hashKeyForDisk(StringUtil.replaceSidNull(url));
        String pStr = FileUtils.getDiskCacheDir(getActivity(),
                "tempDownload")
                + File.separator
                + h5AppId
                + File.separator + key;
        File pFile = new File(pStr);
        if (!pFile.exists()) {
            pFile.mkdirs();
        }
        try {
            // A snapshot means the cache entry exists, but the file on disk is still checked,
            // since the folder copy can be missing while the entry remains.
            final DiskLruCache.Snapshot snapShot = mDiskLruCache.get(key);
            if (snapShot != null) {
                String pathName = FileUtils.getDiskCacheDir(getActivity(),
                        "tempDownload")
                        + File.separator
                        + h5AppId
                        + File.separator
                        + key
                        + File.separator
                        + fileName
                        + fileType;
                File f = new File(pathName);
                if (f.exists() && f.canRead()) {
                    OpenFileUtil
                            .openDownloadFile(getActivity(),
                                    FileUtils
                                            .getDiskCacheDir(
                                                    getActivity(),
                                                    "tempDownload")
                                            + File.separator
                                            + h5AppId
                                            + File.separator
                                            + key
                                            + File.separator
                                            + fileName + fileType);
                } else {
                    // Entry present but file gone: the file is downloaded again into the same
                    // path.
                    try {
                        // onSuccess copies and opens the file only when this editor is non-null.
                        final DiskLruCache.Editor editor = mDiskLruCache
                                .edit(key);
                        HttpUtils http = new HttpUtils();
                        // xUtils download to the target path; the two booleans are auto-resume on
                        // and auto-rename off.
                        handler = http.download(
                                url,
                                FileUtils.getDiskCacheDir(getActivity(),
                                        "tempDownload")
                                        + File.separator
                                        + h5AppId
                                        + File.separator
                                        + key
                                        + File.separator
                                        + fileName
                                        + fileType, true, false,
                                new RequestCallBack<File>() {
                                    @Override
                                    public void onStart() {
                                        // Shows the dialog and links its cancel to the download
                                        // handler.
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
                                                String ssPath = FileUtils.getDiskCacheDir(getActivity(),
                                                        "tempDownload")
                                                        + File.separator
                                                        + h5AppId
                                                        + File.separator
                                                        + key
                                                        + File.separator
                                                        + fileName
                                                        + fileType;
                                                File f = new File(ssPath);
                                                OutputStream outputStream = editor
                                                        .newOutputStream(0);
                                                // The downloaded file is streamed into value 0 of
                                                // the entry; the entry is committed only if the copy
                                                // finished, else aborted so no partial entry stays.
                                                boolean isCopy = copyFile(
                                                        f, outputStream);
                                                if (isCopy) {
                                                    editor.commit();
                                                } else {
                                                    editor.abort();
                                                }
                                                if (f.exists() && f.canRead()) {
                                                    OpenFileUtil
                                                            .openDownloadFile(
                                                                    getActivity(),
                                                                    FileUtils
                                                                            .getDiskCacheDir(
                                                                                    getActivity(),
                                                                                    "tempDownload")
                                                                            + File.separator
                                                                            + h5AppId
                                                                            + File.separator
                                                                            + key
                                                                            + File.separator
                                                                            + fileName
                                                                            + fileType);
                                                }
                                            }
                                            // Flushing writes the cache journal so the entry is
                                            // known after a restart.
                                            mDiskLruCache.flush();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onCancelled() {
                                        // Aborting releases the editor so the same key can be
                                        // edited later.
                                        DiskLruCache.abortQuietly(editor);
                                    }

                                    @Override
                                    public void onFailure(HttpException e,
                                                          String s) {
                                        DiskLruCache.abortQuietly(editor);
                                        progressDialog.dismiss();
                                        Toast.makeText(getActivity(),
                                                R.string.portal_down_fail,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // No entry yet: first download, with the same callback steps as the branch above.
                try {
                    final DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                    HttpUtils http = new HttpUtils();
                    handler = http.download(url,
                            FileUtils.getDiskCacheDir(getActivity(),
                                    "tempDownload")
                                    + File.separator
                                    + h5AppId
                                    + File.separator
                                    + key
                                    + File.separator
                                    + fileName
                                    + fileType, true, false,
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
                                public void onSuccess(
                                        ResponseInfo<File> responseInfo) {
                                    try {
                                        if (editor != null) {
                                            String ssPath = FileUtils.getDiskCacheDir(getActivity(),
                                                    "tempDownload")
                                                    + File.separator
                                                    + h5AppId
                                                    + File.separator
                                                    + key
                                                    + File.separator
                                                    + fileName
                                                    + fileType;
                                            File f = new File(ssPath);
                                            OutputStream outputStream = editor
                                                    .newOutputStream(0);
                                            boolean isCopy = copyFile(f,
                                                    outputStream);
                                            if (isCopy) {
                                                editor.commit();
                                            } else {
                                                editor.abort();
                                            }
                                            if (f.exists() && f.canRead()) {
                                                OpenFileUtil
                                                        .openDownloadFile(
                                                                getActivity(),
                                                                FileUtils
                                                                        .getDiskCacheDir(
                                                                                getActivity(),
                                                                                "tempDownload")
                                                                        + File.separator
                                                                        + h5AppId
                                                                        + File.separator
                                                                        + key
                                                                        + File.separator
                                                                        + fileName
                                                                        + fileType);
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
                                public void onFailure(HttpException e,
                                                      String s) {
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
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 复制文件
     *
     * @param f  源文件地址
     * @param os 拷贝存储OutputStream
     * @return 拷贝状态
     */
    private boolean copyFile(File f, OutputStream os) {
        // Streams f into os in 2048-byte chunks and closes both; returns false if opening or
        // copying throws, and callers then abort the cache edit.
        InputStream in = null;
        boolean state = true;
        try {
            in = new BufferedInputStream(new FileInputStream(f));
            int buf_size = 2048;
            byte[] buffer = new byte[buf_size];
            int len = 0;
            while (-1 != (len = in.read(buffer))) {
                os.write(buffer, 0, len);
            }
        } catch (Exception e) {
            state = false;
            e.printStackTrace();
        } finally {
            try {
                in.close();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    /**
     * Like downloadCacheFile but always downloads afresh: the key is a random UUID, so no earlier
     * entry is found, and any file already at the target is deleted first. On success the path
     * goes to editDocPath and WpsUtils.openFile opens it in edit or view mode by isEdit.
     */
    private void downloadCacheDoc(boolean isEdit,String surl, String ofileName) {
        String url = surl;
        if (url.contains(" ")) {
            String ts = url.substring(url.length() - 1);
            if (" ".equals(ts)) {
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
        final String fileName = ofileName;
        String name = "";
        String fileType = name;
        // A random key gives each call its own folder under tempDownload/h5AppId.
        String key = UUID.randomUUID().toString();
        String pStr = FileUtils.getDiskCacheDir(getActivity(),
                "tempDownload")
                + File.separator
                + h5AppId
                + File.separator
                + key;
        File pFile = new File(pStr);
        if (!pFile.exists()) {
            pFile.mkdirs();
        }
        File f = new File(FileUtils
                .getDiskCacheDir(
                        getActivity(),
                        "tempDownload")
                + File.separator
                + h5AppId
                + File.separator
                + key
                + File.separator
                + fileName + fileType);
        // A leftover readable file at the target would be resumed into, so it is removed before
        // the download.
        if(f.exists()&&f.canRead()){
            f.delete();
        }
        try {
            final DiskLruCache.Editor editor = mDiskLruCache
                    .edit(key);
            HttpUtils http = new HttpUtils();
            handler = http.download(url,
                    FileUtils.getDiskCacheDir(getActivity(),
                            "tempDownload")
                            + File.separator
                            + h5AppId
                            + File.separator
                            + key
                            + File.separator
                            + fileName
                            + fileType, true, false,
                    new RequestCallBack<File>() {
                        @Override
                        public void onStart() {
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
                                    String ssPath = FileUtils.getDiskCacheDir(getActivity(),
                                            "tempDownload")
                                            + File.separator
                                            + h5AppId
                                            + File.separator
                                            + key
                                            + File.separator
                                            + fileName
                                            + fileType;
                                    File f = new File(ssPath);
                                    OutputStream outputStream = editor
                                            .newOutputStream(0);
                                    boolean isCopy = copyFile(
                                            f, outputStream);
                                    // Commit only a complete copy; a failed one is aborted.
                                    if (isCopy) {
                                        editor.commit();
                                    } else {
                                        editor.abort();
                                    }
                                    if (f.exists() && f.canRead()) {
                                        editDocPath=FileUtils
                                                .getDiskCacheDir(
                                                        getActivity(),
                                                        "tempDownload")
                                                + File.separator
                                                + h5AppId
                                                + File.separator
                                                + key
                                                + File.separator
                                                + fileName
                                                + fileType;
                                        WpsUtils.openFile(isEdit,editDocPath);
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
                        public void onFailure(HttpException e,
                                              String s) {
                            DiskLruCache.abortQuietly(editor);
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(),
                                    R.string.portal_down_fail,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * download file
     */
    private void downloadFile(String url, String fileName) {
        // Downloads into a fixed folder on external storage, not the cache. A readable file of the
        // same name is opened directly; otherwise deleteFiles trims the folder under 30 MB, then
        // the file is downloaded and opened on success.
        String filePath = Environment.getExternalStorageDirectory()
                .getPath()
                + File.separator
                + "EvvaLio"
                + File.separator + "tempDownload";
        File pFile = new File(filePath);
        if (!pFile.exists()) {
            pFile.mkdirs();
        }

        File f = new File(filePath + File.separator + fileName);
        if (f.exists() && f.canRead()) {
            OpenFileUtil.openDownloadFile(getActivity(), filePath
                    + File.separator + fileName);
        } else {
            deleteFiles(filePath, FileUtils.getFolderSize(new File(filePath)));

            HttpUtils http = new HttpUtils();
            handler = http.download(url, filePath
                    + File.separator + fileName, true, false,
                    new RequestCallBack<File>() {
                        @Override
                        public void onStart() {
                            openDownloadDialog();
                        }

                        @Override
                        public void onLoading(long total,
                                              long current, boolean isUploading) {

                        }

                        @Override
                        public void onSuccess(
                                ResponseInfo<File> responseInfo) {
                            File f = new File(filePath + File.separator + fileName);
                            if (f.exists() && f.canRead()) {
                                OpenFileUtil.openDownloadFile(getActivity(), filePath
                                        + File.separator + fileName);
                            }
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), R.string.portal_file_tip, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Shows a new progress dialog and stores it in progressDialog; if it is cancelled, the current
     * download handler is cancelled and cleared. Callers on other threads post to the UI thread
     * first, as editDoc does.
     */
    private void openDownloadDialog() {
        progressDialog = CProgressDialog
                .show(getActivity(), "", true);
        progressDialog
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(
                            DialogInterface dialog) {
                        if (handler != null) {
                            handler.cancel();
                            handler = null;
                        }
                    }
                });
    }

    /**
     * Dismisses only while showing and the activity is not finishing, then clears the field so
     * later checks see no dialog.
     */
    private void dismissDownloadDialog() {
        if (progressDialog != null
                && progressDialog.isShowing()
                && !getActivity().isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Deletes the first file of FileUtils.getFileSort(filePath) and recounts, recursing while the
     * folder is at least 10 * 1024 * 1024 * 3 = 31,457,280 bytes, then returns the final size.
     * Example: a 33 MB folder loses one file per round until it drops below the limit.
     */
    private long deleteFiles(String filePath, long fileSize) {
        if (fileSize >= 10 * 1024 * 1024 * 3) {
            List<File> fs = FileUtils.getFileSort(filePath);
            if (fs.size() > 0) {
                File ft = fs.get(0);
                ft.delete();
            }
            return deleteFiles(filePath,
                    FileUtils.getFolderSize(new File(filePath)));
        } else {
            return FileUtils.getFolderSize(new File(filePath));
        }
    }

    /**
     * Handles downloads the WebView cannot show itself, except /df? attachment links with
     * mobileAttachment=true, which onLoadResource already handles.
     */
    private class WebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            if (!(url.contains("/df?") && url
                    .contains("mobileAttachment=true")
            )) {
                ActivityCordovaOtherWeb.this.closeProcess();
                String fileName = "";
                // For filename*=UTF-8''name the text two characters after the first apostrophe is
                // taken, otherwise everything after the first =; getName strips any path. Example:
                // filename*=UTF-8''a.pdf gives a.pdf and filename=b.doc gives b.doc; percent
                // escapes are not decoded.
                if (contentDisposition
                        .indexOf("filename*=UTF-8") != -1) {
                    fileName = contentDisposition
                            .substring(
                                    contentDisposition
                                            .indexOf("'") + 2,
                                    contentDisposition.length());
                } else {
                    fileName = contentDisposition.substring(
                            contentDisposition.indexOf("=") + 1,
                            contentDisposition.length());
                }
                fileName = new File(fileName).getName();
                downloadCacheFile(url, fileName);
            }

        }

    }

    /**
     * Exposed to pages as androidForm; showTrack does nothing.
     */
    private class Hide {
        @JavascriptInterface
        public void showTrack() {

        }
    }

    //添加水印
    @Override
    protected void onStart() {
        // Adds a watermark layer once, when a template is stored and a user is signed in. The
        // template is split on @ and each part becomes text through getMarkText; the list is
        // stored in PortalEnv and PlatformInfo, while the drawn copy shows the current time in
        // place of the currenttime_ entry. A template without @ gives an empty list, so no layer
        // is added.
        if (!isAdd) {
            if (!TextUtils.isEmpty(PreferenceHelper.gettWatermark(MyApplication.getInstance())) && PortalEnv.getInstance().getUser() != null) {
                String wk = PreferenceHelper.gettWatermark(MyApplication.getInstance());
                ArrayList<String> ms = new ArrayList<String>();
                // Example: @uid@username@company splits into "", uid, username, company; both uid
                // and username appear, so isAll is true, the uid part yields uid and name
                // together, and the empty and username parts are dropped.
                if (wk.contains("@")) {
                    String[] marks = wk.split("@");
                    boolean isAll = false;
                    if (wk.contains("@uid") && wk.contains("@username")) {
                        isAll = true;
                    }
                    for (int i = 0; i < marks.length; i++) {
                        String mm = null;
                        mm = getMarkText(marks[i], isAll);
                        if (!TextUtils.isEmpty(mm)) {
                            ms.add(mm);
                        }
                    }
                }
                PortalEnv.getInstance().setMarks(ms);
                PlatformInfo.getInstance().setMarks(ms);
                ArrayList<String> im = new ArrayList<>();
                im.addAll(ms);
                // Only the last currenttime_ entry is replaced; the stored list keeps the prefixed
                // text.
                int itm = -1;
                for (int i = 0; i < im.size(); i++) {
                    if (im.get(i).startsWith("currenttime_")) {
                        itm = i;
                    }
                }
                if (itm >= 0) {
                    im.set(itm, UtilDate.getTimeStr(System.currentTimeMillis()));
                }
                if (ms.size() > 0) {
                    // The layer is added over android.R.id.content so it covers the whole window,
                    // toolbar included.
                    ViewGroup binding = getRootView(ActivityCordovaOtherWeb.this);
                    View iv = LayoutInflater.from(ActivityCordovaOtherWeb.this).inflate(R.layout.layout_watermark, null);
                    View wv = iv.findViewById(R.id.water_mark);
                    // 第二个参数是水印颜色
                    WaterMarkDrawable waterMarkDrawable = new WaterMarkDrawable(im, getResources().getColor(R.color.text_gray1), 40
                            , getResources().getColor(R.color.transparent));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        wv.setBackground(waterMarkDrawable);
                    } else {
                        wv.setBackgroundDrawable(waterMarkDrawable);
                    }
                    binding.addView(iv);
                    isAdd = true;
                }
            }
        }
        super.onStart();
    }

    /**
     * 获取水印文字
     */
    public String getMarkText(String str, boolean isAll) {
        // Maps one template part to text by the first keyword it contains, checked in the order
        // uid, username, company, department, logintime, currenttime; a part with none is returned
        // unchanged. With isAll the uid part gives uid and name and the username part gives empty,
        // so the name shows once. A login time of 0 gives empty.
        String text = str;

        if (str.contains("uid")) {
            if (isAll) {
                text = PortalEnv.getInstance().getUser().getUid() + " " + PortalEnv.getInstance().getUser().getUserName();
            } else {
                text = PortalEnv.getInstance().getUser().getUid();
            }
        } else if (str.contains("username")) {
            if (isAll) {
                text = "";
            } else {
                text = PortalEnv.getInstance().getUser().getUserName();
            }

        } else if (str.contains("company")) {
            text = PortalEnv.getInstance().getUser().getCompany();
        } else if (str.contains("department")) {
            text = PortalEnv.getInstance().getUser().getDepartment();
        } else if (str.contains("logintime")) {
            text = PortalEnv.getInstance().getLoginTime() > 0 ? UtilDate.getTimeStr(PortalEnv.getInstance().getLoginTime()) : "";
        } else if (str.contains("currenttime")) {
            String currentTtme = "currenttime_" + UtilDate.getTimeStr(System.currentTimeMillis());
            text = currentTtme;
        }
        return text;

    }

    protected static ViewGroup getRootView(Activity context) {
        return ((ViewGroup) context.findViewById(android.R.id.content));
    }

    /**
     * 选择照片菜单
     */
    public void showphotoMenu() {
        // Builds a new two-row sheet on each call. Take photo asks for the camera permission and
        // opens ImageGridActivity in camera mode for REQUEST_CAMERA; choose photos opens it for
        // REQUEST_PHOTOS. A positive numLimit in photoJson caps the count. A permanent refusal
        // offers settings or closes the activity; a plain refusal does nothing.
        menu_2 = new DialogSheetMenu(getActivity());
        menu_2.builder().setCancelable(true).setCanceledOnTouchOutside(
                true);
        menu_2.addSheetItem(getString(R.string.app_photo_take), null,
                new DialogSheetMenu.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // take photo
                        RxPermissions.getInstance(ActivityCordovaOtherWeb.this).requestEach(Manifest.permission.CAMERA)
                                .subscribe(permission -> {
                                    if (permission.granted) {
                                        Intent intent = new Intent(ActivityCordovaOtherWeb.this, ImageGridActivity.class);
                                        intent.putExtra("TAKE", true);
                                        intent.putExtra("CROP", false);
                                        intent.putExtra("TIMEMARKER",true);
                                        if (photoJson != null && photoJson.has("numLimit")) {
                                            int limit = 0;
                                            try {
                                                limit = photoJson.getInt("numLimit");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            if (limit > 0) {
                                                intent.putExtra("LIMIT", limit);
                                            }
                                        }
                                        startActivityForResult(intent, REQUEST_CAMERA);
                                    } else if (!permission.shouldShowRequestPermissionRationale) {
                                        //用户选择了DontAsk，跳转到权限手动设置页面。
                                        new android.support.v7.app.AlertDialog.Builder(ActivityCordovaOtherWeb.this)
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
                                                }).create().show();
                                    }
                                });
                    }
                });
        menu_2.addSheetItem(getString(R.string.app_photo_pics), null,
                new DialogSheetMenu.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // select photo
                        Intent intent1 = new Intent(ActivityCordovaOtherWeb.this, ImageGridActivity.class);
                        intent1.putExtra("IMAGES", new ArrayList<ImageItem>());
                        if (photoJson != null && photoJson.has("numLimit")) {
                            int limit = 0;
                            try {
                                limit = photoJson.getInt("numLimit");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (limit > 0) {
                                intent1.putExtra("LIMIT", limit);
                            }
                        }
                        startActivityForResult(intent1, REQUEST_PHOTOS);

                    }
                });
        menu_2.show();
    }

    /**
     * 向SE上传照片
     */
    private void uploadImage(ImageItem imageItem) throws JSONException {
        // Uploads one image to photoJson's SERVER through UploadAsyncTask, and on success calls
        // the page's saveFile with the image name and size plus photoJson's save keys. The throws
        // clause covers a missing SERVER, raised before any upload starts. photoJson is read again
        // on success, so a newer uploadPhoto call changes the values sent.
        AslpCallBack callback = new CallBackWithProgress(getActivity(), getApplicationContext().getString(R.string.app_photo_tips_uploading)) {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                try {
                    String boItemName = photoJson.getString("boItemName");
                    String boId = photoJson.getString("boId");
                    String groupValue = photoJson.getString("groupValue");
                    String fileValue = photoJson.getString("fileValue");
                    String repositoryName = photoJson.getString("repositoryName");
                    mWebView.loadUrl("javascript:saveFile('" + imageItem.name + "','" + imageItem.size + "','" + boItemName + "','" + boId + "','" + groupValue + "','" + fileValue + "','" + repositoryName + "')");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        UploadFile uploadFile = new UploadFile();
        uploadFile.setFileName(imageItem.name);
        uploadFile.setUploadUrl(photoJson.getString("SERVER"));
        uploadFile.setFilePath(imageItem.path);
        UploadAsyncTask task = new UploadAsyncTask(callback, getActivity(), uploadFile);
        task.execute();
    }

    /**
     * 向SE上传文件
     */
    private void uploadFile(File imageItem, String editUpload) {
        // Uploads a file to editUpload; the size is read before the task starts. On success, when
        // editJson exists, the server's data.attrs.fileName and editJson's keys go to the page's
        // saveFile; isSave is cleared either way.
        long fSize = imageItem.length();
        AslpCallBack callback = new CallBackWithProgress(getActivity(), getApplicationContext().getString(R.string.app_photo_tips_uploading)) {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                super.onSuccess(result);
                if (null != editJson) {
                    String name = "";
                    try {
                        if (result.containsKey("data")) {
                            name = result.getJSONObject("data").getJSONObject("attrs").getString("fileName");
                        }
                        String boItemName = editJson.getString("boItemName");
                        String boId = editJson.getString("boId");
                        String groupValue = editJson.getString("groupValue");
                        String fileValue = editJson.getString("fileValue");
                        String repositoryName = editJson.getString("repositoryName");
                        mWebView.loadUrl("javascript:saveFile('" + name + "','" + fSize + "','" + boItemName + "','" + boId + "','" + groupValue + "','" + fileValue + "','" + repositoryName + "')");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                isSave=false;
            }
        };
        UploadFile uploadFile = new UploadFile();
        uploadFile.setFileName(imageItem.getName());
        uploadFile.setUploadUrl(editUpload);
        uploadFile.setFilePath(imageItem.getAbsolutePath());
        UploadAsyncTask task = new UploadAsyncTask(callback, getActivity(), uploadFile);
        task.execute();
    }

    /**
     * Sets every parameterName=value occurrence to parameterValue by regex; empty url or name, or
     * an absent parameter, leaves url unchanged. Example: ("a?fileName=x&b=1", "fileName", "y")
     * gives a?fileName=y&b=1. The name acts as a regex and the value as a replacement string, so $
     * or \ in the value are interpreted.
     */
    public static String replace(String url, String parameterName, String parameterValue) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(parameterName)) {
            return url;
        }
        return url.replaceAll("(" + parameterName + "=[^&]*)", parameterName + "=" + parameterValue);
    }

    /**
     * 重新获取 sid
     */
    public void reLogin(final WebView view) {
        // Logs in again with the stored domain, UID and the password decrypted with the MD5 of the
        // device id. The callback stores department ids, role ids and md5uid through setJpushUser,
        // writes the new sid into lastUrl and reloads it into view; isClear makes the next
        // finished load clear history.
        HttpCallBack afterLogin = new HttpCallBack() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject result) {
                User user = PortalEnv.getInstance().getUser();

                Set<String> set = new HashSet<String>();
                set.addAll(user.getDepartmentIds());
                set.addAll(user.getRoleIds());
                set.add(result.getString("md5uid"));
                PreferenceHelper.setJpushUser(getApplicationContext(), set);
                // Parameters are read from after the first ?; without ?, indexOf gives -1 and the
                // whole address is scanned.
                String subStr = lastUrl.substring(lastUrl.indexOf("?") + 1, lastUrl.length());
                String[] params = subStr.split("&");
                String sidText = null;
                String jsonText = null;
                // A parameter containing sid= is taken as the sid one even if it also contains
                // params=; the last match of each kind wins.
                for (String param : params) {
                    if (param.contains("sid=")) {
                        sidText = param;
                    } else if (param.contains("params=")) {
                        jsonText = param;
                    }
                }
                String sid = PortalEnv.getInstance().getSid();
                String newSid = "sid=" + sid;
                // The params= value is parsed as JSON as written in the address, and a sid key in
                // it gets the new sid: params={"sid":"old"} becomes params={"sid":"new"}. A
                // percent-encoded value fails to parse and only the plain sid= is replaced.
                if (jsonText != null) {
                    try {
                        String str = jsonText.replace("params=", "");
                        JSONObject json = new JSONObject(str);
                        if (json.has("sid")) {
                            json.put("sid", sid);
                        }
                        lastUrl = lastUrl.replace(jsonText, "params=" + json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The page reloads only when lastUrl had a sid= parameter, e.g. ?sid=old&x=1
                // becomes ?sid=new&x=1.
                if (!TextUtils.isEmpty(sidText)) {
                    lastUrl = lastUrl.replace(sidText, newSid);
                    isClear = true;
                    view.loadUrl(lastUrl);
                }
            }
        };
        RequestHelper.reLogin(ActivityCordovaOtherWeb.this, PreferenceHelper.getDomain(ActivityCordovaOtherWeb.this), PreferenceHelper.getUID(ActivityCordovaOtherWeb.this), Crypto.decrypt(this, MD5.MD5_32(PortalEnv.getInstance().getDevice().getDeviceId()), PreferenceHelper.getPasswordEncrypt(this)), PortalEnv.getInstance().getDevice(), afterLogin);
    }

    /**
     * Exposed to pages as webview. Bridge methods run on a WebView background thread, so view
     * changes are posted to uihandler or runOnUiThread.
     */
    private class Back {
        @JavascriptInterface
        public void closeWebview() {
            ActivityCordovaOtherWeb.this.closeProcess();
            finish();
        }

        @JavascriptInterface
        public void sessionTimeout() {
            // Re-logs in without the domain check used by the URL triggers.
            reLogin(mWebView);
        }

        //打开新窗口
        @JavascriptInterface
        public void openWebview(String url, boolean canGoBack) {
            if (!TextUtils.isEmpty(url)) {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = StringUtil.getFullUrl(url);
                }

                WebSave.setWebview(mWebView);
                Intent intent = new Intent(getActivity(), ActivityCordovaOtherWeb.class);
                try {
                    intent.putExtra(APP_ID, h5AppId);
                    intent.putExtra("otherUrl", url);
                    intent.putExtra("goBack", canGoBack);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        @JavascriptInterface
        public void openWebviewPost(String url, String param, boolean canGoBack) {
            // Both url and param must be non-empty; the child posts param as its body. Unlike
            // openWebview, a relative url is not expanded.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(param)) {
                WebSave.setWebview(mWebView);
                Intent intent = new Intent(getActivity(), ActivityCordovaOtherWeb.class);
                try {
                    intent.putExtra(APP_ID, h5AppId);
                    intent.putExtra("postUrl", url);
                    intent.putExtra("params", param);
                    intent.putExtra("goBack", canGoBack);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void executeJsInPreviousWebview(String js, String callback) {
            // Runs js in the parent window's WebView on the UI thread. When callback is the text
            // undefined, the script is just loaded; otherwise, on API 19 and later, it is
            // evaluated and the JSON-encoded result is passed to callback here, e.g. js 1+1 loads
            // javascript:cb(2). Below API 19 with a callback nothing runs.
            if (!TextUtils.isEmpty(js) && preWebview != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (!TextUtils.isEmpty(callback) && callback.equals("undefined")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    preWebview.loadUrl("javascript:" + js);
                                }
                            });

                        } else {
                            if (Build.VERSION.SDK_INT >= 19) {
                                preWebview.evaluateJavascript("javascript:" + js, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        if (!TextUtils.isEmpty(callback) && mWebView != null) {
                                            mWebView.loadUrl("javascript:" + callback + "(" + s + ")");
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }

        /**
         * Toolbar visibility and menu changes are posted to uihandler because they touch views.
         */
        @JavascriptInterface
        public void hideTitle() {
            uihandler.post(new Runnable() {
                public void run() {
                    toolbar.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void showTitle() {
            uihandler.post(new Runnable() {
                public void run() {
                    toolbar.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void hideMenu() {
            uihandler.post(new Runnable() {
                public void run() {
                    toolbar.getMenu().clear();
                }
            });
        }

        @JavascriptInterface
        public void showMenu() {
            // Clears first so repeated calls do not add a second item, then reinstalls the
            // more-menu listener.
            uihandler.post(new Runnable() {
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

        @JavascriptInterface
        public void openApp(String action) {
            // Starts the app that handles action. If LocalAppManager.pinToSessionApp accepts the
            // intent, session details are attached: domain and server, sid as token, sid and
            // tokenId, uid, cookie, user name and any watermark lines. NEW_TASK is required
            // because the start uses the application context. If no app handles it, a toast chosen
            // by action prefix is shown.
            try {
                Intent intent = new Intent(action);
                if (LocalAppManager.getInstance().pinToSessionApp(MyApplication.getInstance(), intent)) {
                    intent.putExtra("domain", PortalEnv.getInstance().getDomain(getActivity()));//se地址
                    intent.putExtra("token", PortalEnv.getInstance().getSid());//sid
                    intent.putExtra("server", PortalEnv.getInstance().getDomain(getActivity()));
                    intent.putExtra("sid", PortalEnv.getInstance().getSid());//sid
                    intent.putExtra("uid", PortalEnv.getInstance().getUser().getUid());
                    intent.putExtra("tokenId", PortalEnv.getInstance().getSid());
                    intent.putExtra("cookie", PreferenceHelper.getWebCookie(MyApplication.getInstance()));
                    if (PortalEnv.getInstance().getMarks() != null && PortalEnv.getInstance().getMarks().size() > 0) {
                        intent.putStringArrayListExtra("marks", PortalEnv.getInstance().getMarks());
                    }
                    intent.putExtra("username", PortalEnv.getInstance().getUser().getUserName());
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getInstance().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                if (!TextUtils.isEmpty(action)) {
                    if (action.startsWith("com.evvalio.apps.meetingmanager.android")) {
                        Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_meeting,Toast.LENGTH_SHORT).show();
                    } else if (action.startsWith("com.evvalio.apps.vote.android")) {
                        Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_vote,Toast.LENGTH_SHORT).show();
                    } else if (action.startsWith("networkSchema")) {
                        Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_network,Toast.LENGTH_SHORT).show();
                    } else if (action.startsWith("com.evvalio.apps.taskmgt.android.task")) {
                        Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_task,Toast.LENGTH_SHORT).show();
                    } else if (action.startsWith("com.evvalio.apps.calendar.android")) {
                        Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_sch,Toast.LENGTH_SHORT).show();
                    } else if(action.startsWith("com.evvalio.apps.processcenter.android")){
                        Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_process,Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_other,Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @JavascriptInterface
        public void openAppDetail(final String action) {
            // Like openApp, but the action is parsed as a URI for an ACTION_VIEW intent, the work
            // is posted to uihandler, and fewer session extras are attached.
            uihandler.post(new Runnable() {
                public void run() {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
                        if (LocalAppManager.getInstance().pinToSessionApp(MyApplication.getInstance(), intent)) {
                            intent.putExtra("domain", PortalEnv.getInstance().getDomain(MyApplication.getInstance()));//se地址
                            intent.putExtra("token", PortalEnv.getInstance().getSid());//sid
                            intent.putExtra("sid", PortalEnv.getInstance().getSid());//sid
                            intent.putExtra("uid", PortalEnv.getInstance().getUser().getUid());
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.getInstance().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        if (!TextUtils.isEmpty(action)) {
                            if(action.startsWith("com.evvalio.apps.meetingmanager.android")){
                                Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_meeting,Toast.LENGTH_SHORT).show();
                            }else if (action.startsWith("com.evvalio.apps.vote.android")) {
                                Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_vote,Toast.LENGTH_SHORT).show();
                            } else if (action.startsWith("networkSchema")) {
                                Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_network,Toast.LENGTH_SHORT).show();
                            } else if (action.startsWith("com.evvalio.apps.taskmgt.android.task")) {
                                Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_task,Toast.LENGTH_SHORT).show();
                            } else if (action.startsWith("com.evvalio.apps.calendar.android")) {
                                Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_sch,Toast.LENGTH_SHORT).show();
                            } else if(action.startsWith("com.evvalio.apps.processcenter.android")){
                                Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_process,Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(MyApplication.getInstance(), R.string.web_openapp_other,Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });

        }

        //上传照片
        @JavascriptInterface
        public void uploadPhoto(String json) {
            // Stores the upload options (a parse failure keeps the previous photoJson) and shows
            // the photo menu on the UI thread.
            try {
                photoJson = new JSONObject(json);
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

        @JavascriptInterface
        public void editDoc(final String downloadUrl, final String uploadUrl, String saveJson, String saveFunc, final String openType, final String oepnRevision) {
            // Prepares editing of a remote document: stores save options and saveFunc, reads the
            // file name from the download's Content-disposition header, fills EditdocEnv, and
            // starts the editor through WpsUtils.getWpsAidlIntent1 with a blank template of the
            // matching type. Empty saveJson clears editJson and leaves saveFunc unchanged.
            if (TextUtils.isEmpty(saveJson)) {
                editJson = null;
            } else {
                try {
                    editJson = new JSONObject(saveJson);
                    ActivityCordovaOtherWeb.this.saveFunc = saveFunc;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String fileName = "";
            // This blocking request runs on the bridge thread, not the main thread; the 4000 ms
            // limit covers only connecting.
            try {
                URL url = new URL(downloadUrl);
                HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
                urlCon.setConnectTimeout(4000);
                urlCon.setDoInput(true);
                urlCon.setDoOutput(false);
                urlCon.setRequestMethod("GET");
                urlCon.setRequestProperty("Charset", "utf-8");
                urlCon.connect();
                fileName = urlCon.getHeaderField("Content-disposition");
                // The name must sit in the second ;-separated part and be quoted, since one
                // character is cut from each end. Example: attachment;filename="plan.docx" gives
                // plan.docx.
                if (!TextUtils.isEmpty(fileName) && fileName.contains("filename=")) {
                    String[] fs = fileName.split(";");
                    String temp = fs[1];
                    String[] ff = temp.split("filename=");
                    fileName = ff[1];
                    if (!TextUtils.isEmpty(fileName)) {
                        fileName = fileName.substring(1, fileName.length() - 1);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String finalFileName = fileName;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openDownloadDialog();
                    editDownloadUrl = downloadUrl;
                    // fileName is percent-encoded twice in the upload URL: a b.docx becomes
                    // a%20b.docx, then a%2520b.docx.
                    editUploadUrl = replace(uploadUrl, "fileName", Uri.encode(Uri.encode(finalFileName, "utf_8"), "utf_8"));
                    EditdocEnv.downloadUrl = editDownloadUrl;
                    EditdocEnv.uploadUrl = editUploadUrl;
                    EditdocEnv.savaJson = editJson;
                    EditdocEnv.fileName = finalFileName;
                    // EditdocEnv.path points at the file name inside the external cache; an older
                    // file there is deleted before editing starts.
                    EditdocEnv.path = getExternalCacheDir() + File.separator + finalFileName;
                    File dpdf = new File(EditdocEnv.path);
                    if (dpdf.exists()) {
                        dpdf.delete();
                    }

                    File file = null;
                    // Template by type: 3.pptx, 4.xlsx, 1.txt, otherwise 2.docx; when it is
                    // missing, the assets docs folder is copied into the external cache first and
                    // the editor starts after the copy succeeds.
                    if(WpsUtils.isPptFile(finalFileName)){
                        file = new File(getExternalCacheDir() + File.separator + "3.pptx");
                    }else if (WpsUtils.isExcelFile(finalFileName)) {
                        file = new File(getExternalCacheDir() + File.separator + "4.xlsx");
                    } else if (WpsUtils.isTxtFile(finalFileName)) {
                        file = new File(getExternalCacheDir() + File.separator + "1.txt");
                    } else {
                        file = new File(getExternalCacheDir() + File.separator + "2.docx");
                    }
                    if (file == null || !file.exists()) {
                        AssetsUtils.getInstance(ActivityCordovaOtherWeb.this)
                                .copyAssetsToSD("docs", getExternalCacheDir().getPath())
                                .setFileOperateCallback(new AssetsUtils.FileOperateCallback() {
                                    @Override
                                    public void onSuccess() {
                                        Intent intent;
                                        if(WpsUtils.isPptFile(finalFileName)){
                                            intent = WpsUtils.getWpsAidlIntent1(openType, oepnRevision, new File(getExternalCacheDir(), "3.pptx"));
                                        }else  if (WpsUtils.isExcelFile(finalFileName)) {
                                            intent = WpsUtils.getWpsAidlIntent1(openType,oepnRevision, new File(getExternalCacheDir(), "4.xlsx"));
                                        } else if (WpsUtils.isTxtFile(finalFileName)) {
                                            intent = WpsUtils.getWpsAidlIntent1(openType, oepnRevision,new File(getExternalCacheDir(), "1.txt"));
                                        } else {
                                            intent = WpsUtils.getWpsAidlIntent1(openType, oepnRevision,new File(getExternalCacheDir(), "2.docx"));

                                        }
                                        // A null intent closes the dialog; otherwise the editor
                                        // gets read and write grants and a new task, and a missing
                                        // editor shows the exception text.
                                        if (intent == null) {
                                            dismissDownloadDialog();
                                        } else {
                                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION| Intent.FLAG_ACTIVITY_NEW_TASK);
                                            try {
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e) {
                                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailed(String error) {

                                    }
                                });
                    } else {
                        Intent intent;
                        if(WpsUtils.isPptFile(finalFileName)){
                            intent = WpsUtils.getWpsAidlIntent1(openType, oepnRevision, new File(getExternalCacheDir(), "3.pptx"));
                        }else  if (WpsUtils.isExcelFile(finalFileName)) {
                            intent = WpsUtils.getWpsAidlIntent1(openType,oepnRevision, new File(getExternalCacheDir(), "4.xlsx"));
                        } else if (WpsUtils.isTxtFile(finalFileName)) {
                            intent = WpsUtils.getWpsAidlIntent1(openType, oepnRevision,new File(getExternalCacheDir(), "1.txt"));
                        } else {
                            intent = WpsUtils.getWpsAidlIntent1(openType, oepnRevision,new File(getExternalCacheDir(), "2.docx"));

                        }

                        if (intent == null) {
                            dismissDownloadDialog();
                        } else {
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION| Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            });

        }

        @JavascriptInterface
        public void setTitleColor(final String backgroundColor, final String titleColor, final String backButtonColor, final String closeButtonColor) {
            // Each colour may omit the leading #; a null colour leaves that part unchanged.
            uihandler.post(new Runnable() {
                public void run() {
                    setBackgroundToolColor(backgroundColor);
                    setTitleTextColor(titleColor);
                    setBackIconColor(backButtonColor);
                    setColoseTextColor(closeButtonColor);
                }
            });
        }

        @JavascriptInterface
        public void setTitle(final String title) {
            uihandler.post(new Runnable() {
                public void run() {
                    setTitleText(title);
                }
            });
        }
    }


    public void setTitleText(String text) {
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    /**
     * Adds # when missing, then Color.parseColor: ff0000 becomes #ff0000, while red becomes #red,
     * which parseColor rejects with an IllegalArgumentException.
     */
    public void setTitleTextColor(String color) {
        if (titleText != null && color != null) {
            if (!color.startsWith("#")) {
                color = "#" + color;
            }
            titleText.setTextColor(Color.parseColor(color));
        }

    }

    /**
     * Also colours the status bar on Lollipop and later, which needs the system-bar drawing flag.
     */
    public void setBackgroundToolColor(String color) {
        if (toolbar != null && color != null) {
            if (!color.startsWith("#")) {
                color = "#" + color;
            }
            toolbar.setBackgroundColor(Color.parseColor(color));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor(color));
            }
        }
    }

    public void setColoseTextColor(String color) {
        if (closeText != null && color != null) {
            if (!color.startsWith("#")) {
                color = "#" + color;
            }
            closeText.setTextColor(Color.parseColor(color));
        }

    }

    /**
     * Tints a vector back arrow with SRC_ATOP and installs it; any failure, a bad colour included,
     * is ignored and the old icon stays.
     */
    public void setBackIconColor(String color) {
        if (toolbar != null && color != null) {
            if (!color.startsWith("#")) {
                color = "#" + color;
            }
            try {
                final Resources res = getResources();
                VectorDrawableCompat vc = VectorDrawableCompat.create(res, R.drawable.ic_vector_back3, null);
                vc.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
                toolbar.setNavigationIcon(vc);
            } catch (Exception e) {

            }
        }
    }

    /**
     * True while the editor reports saving; CloseReceiver keeps the dialog up while it is set, and
     * ReReceiver clears it when a save ends or fails.
     */
    boolean isSave = false;

    ReReceiver reReceiver = null;

    /**
     * Acts on the result extra: ok sends the saved file's name and size from the detail JSON, with
     * editJson's keys, to the page function saveFunc and hides the dialog; saving sets isSave and
     * shows a dialog; downloadOk hides it; downloadError hides it with a toast; anything else
     * reports an upload error.
     */
    class ReReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("result").equals("ok")) {
                //{"files":{"name":"99.pdf","size":838757}}
                String result = intent.getStringExtra("detail");
                long fSize = 0L;
                String name = "";
                if (null != editJson) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.has("files")) {
                            JSONObject js = json.getJSONObject("files");
                            name = js.getString("name");
                            fSize = js.getLong("size");
                        }
                        String boItemName = editJson.getString("boItemName");
                        String boId = editJson.getString("boId");
                        String groupValue = editJson.getString("groupValue");
                        String fileValue = editJson.getString("fileValue");
                        String repositoryName = editJson.getString("repositoryName");
                        mWebView.loadUrl("javascript:" + saveFunc + "(" + JSONObject.quote(name).replace("%", "\\u0025") + ",'" + fSize + "','" + boItemName + "','" + boId + "','" + groupValue + "','" + fileValue + "','" + repositoryName + "')");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                isSave=false;
                if(progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            } else if (intent.getStringExtra("result").equals("saving")) {
                isSave=true;
                openDownloadDialog();
            } else if (intent.getStringExtra("result").equals("downloadOk")) {
                if(progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }else if (intent.getStringExtra("result").equals("downloadError")) {
                Toast.makeText(ActivityCordovaOtherWeb.this, R.string.portal_down_fail, Toast.LENGTH_SHORT).show();
                if(progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            } else {
                Toast.makeText(ActivityCordovaOtherWeb.this, R.string.upload_error, Toast.LENGTH_SHORT).show();
                isSave=false;
                if(progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        }
    }


    SaveReceiver saveReceiver = null;

    /**
     * Registered for the editor's after-saved broadcast but takes no action.
     */
    class SaveReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {


        }
    }

    CloseReceiver closeReceiver = null;

    /**
     * On the editor's after-closed broadcast, hides the progress dialog unless a save is still
     * running.
     */
    class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isSave&&progressDialog!=null&&progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }

    }

}
