/*
 * Shows the user's portal apps as a grid of category headers and app icons, and turns a tap on an
 * item into opening a web page, a Weex page, a packaged H5+ app or a native app, or into starting,
 * pausing, resuming or installing a download. initApp builds the list, the GridLayoutManager and
 * the drag helper once, then getApp refills the adapter's list from LocalAppManager grouped by
 * category and can refresh those categories from the server. Taps, long presses and refresh
 * requests reach the fragment as EventBus messages on the main thread, so it stays registered from
 * onCreate to onDestroy. onAppClick picks a path from the resource type, the install state, the
 * downloader state and any pending version info. The open paths report each use and store the
 * pause or uninstall flags that come back. A camera button captures a photo, stamps the current
 * time on it and asks the media scanner to index it.
 */
package com.evvalio.byod.portal.modelkit.fragment.home;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalio.apps.tools.crypto.Crypto;
import com.evvalio.apps.tools.crypto.MD5;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.adapter.AppRecylerAdapter;
import com.evvalio.byod.portal.modelkit.common.adapter.decoration.DividerAppItemDecoration;
import com.evvalio.byod.portal.modelkit.common.adapter.itemtouch.ItemTouchHelperCallback;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.AppDeskViewholder;
import com.evvalio.byod.portal.modelkit.common.http.AppTimeTask;
import com.evvalio.byod.portal.modelkit.common.http.CallBackWithProgress;
import com.evvalio.byod.portal.modelkit.common.http.HttpCallBack;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpCallBack;
import com.evvalio.byod.portal.modelkit.common.listener.DialogCallBack;
import com.evvalio.byod.portal.modelkit.common.util.Const;
import com.evvalio.byod.portal.modelkit.common.util.DialogUtil;
import com.evvalio.byod.portal.modelkit.common.util.PermissionHintUtil;
import com.evvalio.byod.portal.modelkit.common.util.PixelUtil;
import com.evvalio.byod.portal.modelkit.common.weex.WeexActivity;
import com.evvalio.byod.portal.modelkit.fragment.BaseFragment;
import com.evvalio.byod.portal.modelkit.other.ActivityCordovaWeb;
import com.evvalio.byod.portal.modelkit.other.ActivityWeb;
import com.evvalio.byod.portal.modelkit.widget.AppPopWindow;
import com.evvalio.byod.portal.modelkit.work.WebappActivity;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.download.DownloadManager;
import com.evvalio.byod.portal.modellib.download.Downloader;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.modellib.model.AppPage;
import com.evvalio.byod.portal.modellib.model.DownloadItem;
import com.evvalio.byod.portal.util.H5PlusAppHelper;
import com.evvalio.byod.portal.util.JsonUtil;
import com.evvalio.byod.portal.util.PackageUtil;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.byod.portal.util.UriUtils;
import com.evvalio.byod.portal.util.ZipUtil;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cn.watermark.MarkConst;
import com.flyco.roundview.RoundTextView;
import com.flyco.tablayout.utils.UnreadMsgUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Taps on app items do not reach the empty onClick below. They arrive through
 * onMessageStringEvent, so the View.OnClickListener interface is only a formality here.
 */
public class AppFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Request codes passed to startActivityForResult when the package installer is launched.
     * onActivityResult in this class reacts only to request code 4083, so results sent under these
     * codes are not handled here.
     */
    public static final int REQUEST_INSTALL=1;
    public static final int REQUEST_UNINSTALL=2;
    public static final int REQUEST_UPDATE=3;
    public static final int REQUEST_PASSWORD=4;
    public static int REQUEST_SETTING_CODE=0x0111;
    /**
     * Anchor view for AppPopWindow. It is assigned in onActivityCreated, and both popup triggers
     * fire only after that.
     */
    private FrameLayout divierText;


    private RecyclerView recyclerView;
    private AppRecylerAdapter adapter;
    private View mView;
    /**
     * The item list handed to the adapter. While it is null, initApp still runs its one-time
     * setup. Once initApp sets it, later initApp calls do nothing.
     */
    private List<AppItem> appItems;
    private GridLayoutManager gManager;

    /**
     * Drives drag-to-reorder. startDrag is called only while the adapter is in edit mode, so
     * outside edit mode a long press starts no drag.
     */
    ItemTouchHelperCallback touchHelperCallback;
    ItemTouchHelper itemTouchHelper;
    /**
     * Main-thread Handler created in onActivityCreated. The AwsClient callbacks post AppTimeTask
     * runs through it so the task always starts on the main thread, whatever thread the callback
     * used.
     */
    private Handler uiHandler;
    private ComponentName componentName;
    private Toolbar toolbar;
    RoundTextView badgeView;
    /**
     * Restored from the saved-state key "app" and written back in onSaveInstanceState. When it is
     * non-empty, initApp skips AwsClient.getMyApps and runs AppTimeTask straight away.
     */
    private String appString;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registration happens here rather than in onCreateView, so events can arrive before any
        // view or adapter exists. Each handler checks for null for that reason.
        super.onCreate(savedInstanceState);

        // EventBus throws if the same subscriber registers twice, so the isRegistered guard keeps
        // a second onCreate call on the same instance from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate. Without it, EventBus would keep delivering
        // click events to a destroyed fragment whose activity is gone.
        EventBus.getDefault().unregister(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // The view is inflated once and reused across onCreateView calls, so the grid and its
        // adapter survive when the fragment's view is torn down and rebuilt.
        if (null == mView) {

            mView = inflater.inflate(R.layout.fragment_app, container, false);
        }
        // A View can belong to only one parent, and returning a view that is still attached makes
        // the fragment manager's addView throw. The reused view is therefore detached from its old
        // container first.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (null != parent) {

            parent.removeView(mView);
        }

        recyclerView = (RecyclerView) mView.findViewById(R.id.recyclerView);
        waterMarkLay = (FrameLayout) mView.findViewById(R.id.content_layout);
        badgeView = (RoundTextView) mView.findViewById(R.id.rtv_msg_tip);
        badgeView.setVisibility(View.INVISIBLE);

        // On the first call this runs initApp before onActivityCreated. The initApp call in
        // onActivityCreated then does nothing, because appItems is already set.
        if (!isInit) {
            initApp(savedInstanceState);
        }
        // Screen width in pixels. initApp recomputes it before using it to work out the column
        // count.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;


        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        uiHandler = new Handler();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;


        toolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        // Clearing every start inset lets the custom toolbar layout reach the left edge instead of
        // leaving the default gap for a navigation icon.
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.setContentInsetsRelative(0, 0);
        toolbar.setContentInsetsAbsolute(0, 0);
        RelativeLayout optRelLay = (RelativeLayout) toolbar.findViewById(R.id.ll_option);
        optRelLay.setVisibility(View.VISIBLE);
        ImageButton searchImg = (ImageButton) toolbar.findViewById(R.id.imgBtn_actionbar_search);
        ImageButton addImg = (ImageButton) toolbar.findViewById(R.id.imgBtn_actionbar_option_add);
        searchImg.setVisibility(View.INVISIBLE);
        addImg.setVisibility(View.GONE);
        // The add button is GONE, so this listener fires only if that visibility changes. It opens
        // the same popup as the action_add_app menu item.
        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPopWindow pop = new AppPopWindow(getActivity());
                pop.showPopupWindow(divierText);
            }
        });

        badgeView = (RoundTextView) mView.findViewById(R.id.rtv_msg_tip);
        badgeView.setVisibility(View.INVISIBLE);
        divierText = (FrameLayout) mView.findViewById(R.id.divier);
        recyclerView = (RecyclerView) mView.findViewById(R.id.recyclerView);
        waterMarkLay = (FrameLayout) mView.findViewById(R.id.content_layout);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // setSupportActionBar must come before getSupportActionBar, so that the ActionBar read
        // next wraps this toolbar and the home and up settings apply to it.
        activity.setSupportActionBar(toolbar);
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (null != bar) {
            bar.setDisplayShowHomeEnabled(false);
            bar.setDisplayHomeAsUpEnabled(false);
        }
        // The default title is emptied so only the custom common_title TextView shows the tab
        // name.
        toolbar.setTitle("");
        TextView title = (TextView) toolbar.findViewById(R.id.common_title);
        title.setText(R.string.tab_app);

        if(PreferenceHelper.getLatestReadApplist(MyApplication.getInstance())<PreferenceHelper.getLatestAppPublishTime(MyApplication.getInstance())){
            UnreadMsgUtils.showFramRound(badgeView, 0);
            badgeView.setVisibility(View.VISIBLE);
        }
        badgeView.setVisibility(View.GONE);



        // The camera button is GONE but still wired. A tap checks CAMERA, asks for it through
        // RxPermissions if it is missing, and calls takePicture with request code 4083 once it is
        // granted. Both kinds of refusal show the same hint.
        ImageView btnLeft = (ImageView)toolbar.findViewById(R.id.leftBtn);
        btnLeft.setImageResource(R.drawable.ic_takepic);
        btnLeft.setVisibility(View.GONE);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkPermission(Manifest.permission.CAMERA)){
                   // requestEach emits one Permission result for each requested permission. Only
                   // CAMERA is requested, so the lambda runs once per tap.
                   RxPermissions.getInstance(getActivity()).requestEach(Manifest.permission.CAMERA)
                            .subscribe(permission -> {
                                if (permission.granted) {
                                    // 用户已经同意该权限
                                    takePicture(getActivity(),4083);
                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                                    PermissionHintUtil.showPermissionRationaleNone(getActivity(), R.string.mis_permission_camera);
                                } else {

                                    // 用户拒绝了该权限，并且选中『不再询问』
                                    PermissionHintUtil.showPermissionRationaleNone(getActivity(), R.string.mis_permission_camera);
                                }
                            });


                }else{

                    takePicture(getActivity(),4083);

                }


            }
        });


        // Usually a no-op, because onCreateView has already run initApp and set appItems. It does
        // work only when onCreateView skipped initApp because isInit was already true.
        initApp(savedInstanceState);
    }






    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    // FOR TAKE_PHOTO
    File takeImageFile = null;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the camera request 4083 with RESULT_OK is handled. takeImageFile must still hold
        // the file chosen in takePicture, because the camera wrote the full image there through
        // EXTRA_OUTPUT and the result Intent is ignored.
        if(requestCode == 4083 && resultCode == Activity.RESULT_OK) {
            // 文件
            String path = takeImageFile.getAbsolutePath();
            try {
                // The EXIF tags are read before the file is overwritten. The JPEG that
                // Bitmap.compress writes carries no EXIF, so the tags held by this object are
                // written back afterwards.
                ExifInterface exifInterface = new ExifInterface(path);
                // Produces a new bitmap with the time label drawn on it. Writing it to the same
                // path replaces the camera's file.
                Bitmap bitmap = addTimeFlag(path);

                if (bitmap != null) {
                    File file = new File(path);
                    try {
                        FileOutputStream bos = new FileOutputStream(file);
                        // 压缩位图
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                        // 写出bos
                        bos.flush();
                        bos.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Rewrites the file with the tags read before the re-encode, so values such as
                // orientation still describe the stamped image.
                exifInterface.saveAttributes();
                // Broadcasting the scan request lets the gallery pick up the new or rewritten
                // photo without waiting for a full media scan.
                Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                Uri contentUri = UriUtils.getFileUri(MyApplication.getInstance(), takeImageFile);
                mediaScanIntent.setData(contentUri);
                getActivity().sendBroadcast(mediaScanIntent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when the permission is already granted. It needs an attached fragment, because
     * getActivity supplies the context.
     */
    public boolean checkPermission(@NonNull String permission) {

            return ActivityCompat.checkSelfPermission(getActivity(), permission) ==
                    PackageManager.PERMISSION_GRANTED;


    }


    /**
     * 检查SD卡是否存在
     */
    public static boolean existSDCard() {
        // Only MEDIA_MOUNTED, which means readable and writable, counts as present. A read-only or
        // missing card makes takePicture fall back to the data directory.
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            return true;

        } else
            return false;

    }




    /**
     * Decodes the photo at full size, copies it onto a new ARGB_8888 bitmap of the same size and
     * draws the current time in red, 100-pixel text. ARGB_8888 takes four bytes per pixel, so a
     * 4000x3000 photo needs 48,000,000 bytes for the copy alone, on top of the decoded source.
     */
    private Bitmap addTimeFlag(String tempPicPath) {

        Bitmap newBitmap;
        Bitmap src = BitmapFactory.decodeFile(tempPicPath);
		/*
		 * 需注意图像Bitmap的宽和高，并非ImageView的宽和高
		 */

        int w = src.getWidth();
        int h = src.getHeight();
        newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(newBitmap);
        // 绘制原图，从0，0开始
        mCanvas.drawBitmap(src, 0, 0, null);
        // 时间标签的画笔
        Paint textPaint = new Paint();

        // "hh" gives 12-hour values from 01 to 12, and the pattern has no AM/PM field. The pattern
        // uses the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String time = sdf.format(new Date(System.currentTimeMillis()));
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(100);
        // The text starts one seventh of the width from the left, and its baseline sits at
        // fourteen fifteenths of the height. For a 4000x3000 image that is x ≈ 571.4 and y = 2800,
        // so the label sits near the bottom left.
        mCanvas.drawText(time, w * 1 / 7.0F, h * 14 / 15.0F, textPaint);

        mCanvas.save(Canvas.ALL_SAVE_FLAG);
        mCanvas.restore();

        return newBitmap;
    }


    /**
     * Chooses a timestamped JPEG target and passes it to the system camera as the output location.
     * The camera result comes back to onActivityResult under the given request code.
     */
    public void takePicture(Activity activity, int requestCode) {
        // 跳转到系统的拍照界面
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // 判断是否有可处理拍照的Activity
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // 判断SD是否存在
            if (existSDCard()) {
                // 在SD存在的情况下 使用 DCIM目录下名为camera的文件夹
                takeImageFile = new File(
                        Environment.getExternalStorageDirectory(),
                        "/DCIM/camera/");
            } else {

                takeImageFile = Environment.getDataDirectory();
            }
            // 生成文件路径
            takeImageFile = AppFragment.createFile(takeImageFile, "IMG_", ".jpg");

            if (takeImageFile != null) {

                // 声明URI(后面判断版本过程中会用到他)
                Uri uri;

                // 判断系统版本
                // Build.VERSION 当前系统版本信息
                if (Build.VERSION.SDK_INT <= 23) {
                    // 6.0及以下版本
                    // Uri.fromFile() 将文件的路径转换成uri地址
                    uri = Uri.fromFile(takeImageFile);
                } else {
                    // 7.0及以上版本
                    // 通过FileProvider创建一个content类型的Uri
                    uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", takeImageFile);
                    // A content Uri gives no access by itself. Every activity that can handle the
                    // capture intent gets read and write grants, so whichever camera app the user
                    // picks can write the image.
                    List<ResolveInfo> resInfoList = activity
                            .getPackageManager()
                            .queryIntentActivities(takePictureIntent,
                                    PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        activity.grantUriPermission(packageName, uri,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                // With EXTRA_OUTPUT set, the camera writes the full-size image to this Uri instead
                // of returning a small thumbnail in the result data.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
        }
        startActivityForResult(takePictureIntent, requestCode);
    }

    /**
     * Builds prefix + yyyyMMdd_HHmmss + suffix, for example IMG_ followed by the 15-character
     * stamp and .jpg. Two calls within the same second give the same name. The folder is created
     * when it is missing, and the mkdirs result is not checked.
     */
    public static File createFile(File folder, String prefix, String suffix) {
        if (!folder.exists() || !folder.isDirectory()) {
            folder.mkdirs();
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        String filename = prefix + dateFormat.format(new Date(System.currentTimeMillis())) + suffix;
        return new File(folder, filename);
    }
    /**
     * Screen width in pixels, set in onCreateView, onActivityCreated and initApp.
     */
    int screenWidth = 0;
    /**
     * Grid column count. It is recomputed from the screen width in initApp, and the span lookup
     * reads it on each call, so header rows always span the current count.
     */
    int columCount=4;


    /**
     * Bundle key for a page index. onSaveInstanceState always stores 0 under it.
     */
    private  String CURRENT_PAGE_KEY="CURRENT_PAGE_KEY";
    /**
     * Set at the end of initApp. onCreateView checks it and skips the initApp call once setup has
     * finished.
     */
    private boolean isInit=false;

    private final Handler handler = new Handler();
    private FrameLayout waterMarkLay;


    /**
     * One-time setup guarded by appItems == null. It sizes the grid, inserts the optional banner
     * row, wires the layout manager, adapter and drag helper, defers loading the local app pages,
     * and starts AppTimeTask either at once or after AwsClient.getMyApps answers.
     */
    private void initApp(Bundle savedInstanceState) {


        if(appItems==null){

            if(PreferenceHelper.getLatestReadApplist(MyApplication.getInstance())<PreferenceHelper.getLatestAppPublishTime(MyApplication.getInstance())&&PreferenceHelper.isCanNewAppAlert(MyApplication.getInstance())){
                UnreadMsgUtils.showFramRound(badgeView, 0);
                badgeView.setVisibility(View.GONE);
                badgeView.setVisibility(View.GONE);
            }

            // The "app" string saved by onSaveInstanceState decides the branch below that picks
            // how AppTimeTask is started.
            if (null != savedInstanceState) {
                appString=savedInstanceState.getString("app");
            }

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            // Columns equal the screen width divided by the pixel value of 90dp, floored by
            // integer division. If dip2px returns 270, a 1080-pixel screen gives 4 columns and a
            // 1000-pixel screen gives 3. Tablets are then forced to 4.
            int colWidth = PixelUtil.dip2px(getActivity(), 90);
            columCount = screenWidth / colWidth;
            appItems = new ArrayList<>();
            // A single BANNER_ row goes first when a banner config or banner URL is set. getApp
            // keeps BANNER_ rows when it rebuilds the list, so the banner stays at the top.
            if(!TextUtils.isEmpty(PortalEnv.getInstance().getBannerConfig())||!TextUtils.isEmpty(PortalEnv.getInstance().getBannerUrl())){
                AppItem item = new AppItem();
                item.setRecylerItemType("BANNER_");
                appItems.add(item);
            }
            if (PortalEnv.getInstance().getDevice().isTable()) {
                columCount = 4;
            }
            gManager = new GridLayoutManager(getActivity(), columCount);
            // Banner, category and margin rows span the full width, and app icons take one span
            // each. With 4 columns, a CAT_ header fills its own row and the icons under it wrap
            // four to a row. Every item reaching this lookup needs a non-null item type, or
            // startsWith throws.
            gManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return appItems.get(position).getRecylerItemType().startsWith("BANNER_") || appItems.get(position).getRecylerItemType().startsWith("CAT_") || appItems.get(position).getRecylerItemType().startsWith("MARGIN_") ? columCount : 1;
                }
            });
            recyclerView.setLayoutManager(gManager);
            // The layout manager and adapter are set before the ItemTouchHelper is attached, so
            // the helper attaches to a RecyclerView that is already configured.
            recyclerView.addItemDecoration(new DividerAppItemDecoration(getActivity()));
            adapter = new AppRecylerAdapter(appItems, getActivity());
            touchHelperCallback = new ItemTouchHelperCallback(adapter);
            itemTouchHelper = new ItemTouchHelper(touchHelperCallback);
            recyclerView.setAdapter(adapter);
            itemTouchHelper.attachToRecyclerView(recyclerView);

            // Posting defers the local page load and the first getApp to a later main-thread
            // message, after the current lifecycle callback has finished setting up the view.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    // The order matters. Local pages are loaded and the recommended apps merged in
                    // before getApp reads the categorized items and rebuilds the adapter's list.
                    LocalAppManager.getInstance().initLocalAppPages(getActivity());
                    LocalAppManager.getInstance().initRecommendApp(getActivity());
                    getApp(getActivity());

                }
            });

            // With saved app data present, no network call is made. Otherwise AppTimeTask runs
            // once getMyApps answers, on both success and error, so the grid refreshes either way.
            if(!TextUtils.isEmpty(appString)){
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        AppTimeTask task = new AppTimeTask(AwsClient.getInstance().getmContext(), adapter, recyclerView);
                        task.execute();
                    }
                });
            }else{
                AwsClient.ResultCallback<List<AppItem>> resultCallback=new AwsClient.ResultCallback<List<AppItem>>() {
                    @Override
                    public void onSuccess(List<AppItem> data) {

                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                AppTimeTask task = new AppTimeTask(AwsClient.getInstance().getmContext(), adapter, recyclerView);
                                task.execute();
                            }
                        });
                    }

                    @Override
                    public void onError(AslpError error) {

                        uiHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                AppTimeTask task = new AppTimeTask(AwsClient.getInstance().getmContext(), adapter, recyclerView);
                                task.execute();

                            }
                        });

                    }
                };
                // Asynchronous. initApp returns and sets isInit before either callback runs.
                AwsClient.getMyApps(resultCallback);
            }
            isInit=true;
        }
    }

    /**
     * Expects an "apps" array in the recommended-apps JSON and converts it to AppItem objects
     * through JsonUtil.
     */
    private List<AppItem> jsonToList(JSONObject recommendAppJson) {

        JSONArray array = recommendAppJson.getJSONArray("apps");
        return JsonUtil.jsonArrayToList(array);
    }




    /**
     * Called by the host rather than by the framework. In edit mode a key up only leaves edit mode
     * and shows a toast. Otherwise it brings the home screen forward instead of finishing the
     * activity. It returns true for every key code, so the caller treats the event as consumed.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (adapter.isEdit()) {

            cancelEdits();
            Toast.makeText(getActivity(), R.string.portal_app_canceledit, Toast.LENGTH_SHORT).show();
        } else {
            // An ACTION_MAIN intent with CATEGORY_HOME resolves to the launcher, so the portal
            // task is sent to the background and not closed.
            Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
            mHomeIntent.addCategory(Intent.CATEGORY_HOME);
            mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(mHomeIntent);
        }
        return true;
    }



    /**
     * The adapter is null until initApp runs, and refresh events can arrive earlier because
     * registration happens in onCreate.
     */
    public void notifyAppMesCount() {
        if (null != adapter) {
            adapter.setChanges();
        }
    }

    public void cancelEdits() {
        // Does nothing outside edit mode, so the cancel-edit event is safe to send at any time.
        if(null != adapter&&adapter.isEdit()) {
            adapter.cancelEdit();
        }
    }

    public void notifyReddot() {
        // badgeView is bound in onCreateView, but refresh events can arrive from onCreate onwards,
        // so the method does nothing before the view exists.
        if(badgeView!= null) {
            if(PreferenceHelper.getLatestReadApplist(MyApplication.getInstance())<PreferenceHelper.getLatestAppPublishTime(MyApplication.getInstance())){
                UnreadMsgUtils.showFramRound(badgeView, 0);
                badgeView.setVisibility(View.VISIBLE);
            }else {
                badgeView.setVisibility(View.GONE);
            }
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the grid when the adapter already exists. The page index read from the bundle is
     * not used.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        savedInstanceState.getInt(CURRENT_PAGE_KEY);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDetach() {
        // Removes the adapter's item-status listener from AwsClient so status updates stop
        // reaching this fragment's adapter after detach. The adapter must already exist, so
        // initApp has to have run before the fragment detaches.
        AwsClient.deleteAppItemStatusListener(adapter.getAppitemStatusListener());
        super.onDetach();


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putString("app",appString);
            outState.putInt(CURRENT_PAGE_KEY, 0);
            super.onSaveInstanceState(outState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes any items already in the shared menu, so this tab shows none.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_add_app) {
            AppPopWindow pop = new AppPopWindow(getActivity());
            pop.showPopupWindow(divierText);
        }

        return super.onOptionsItemSelected(item);
    }




    /**
     * Stores the raw recommended-apps JSON in preferences, merges its "apps" list into the local
     * pages and returns the merged pages held by LocalAppManager.
     */
    private List<AppPage> initAppPages(JSONObject recommendAppJson) {

        PreferenceHelper.setRecommendApps(getActivity(), recommendAppJson.toJSONString());
        List<AppItem> recommendApps = jsonToList(recommendAppJson);
        LocalAppManager.getInstance().mergeRecommendApps(getActivity(), recommendApps);
        return LocalAppManager.getInstance().getLocalAppPages();
    }


    @Override
    public void onClick(View v) {

    }


    /**
     * 重载长按事件
     */
    public void onAppLongClick(AppItem appItem, AppDeskViewholder viewholder) {

        if (null != adapter && adapter.isEdit() && null != itemTouchHelper) {
            itemTouchHelper.startDrag(viewholder);
        }

    }
    public void onAppLongClick(AppDeskViewholder viewholder) {

        if (null != adapter && adapter.isEdit() && null != itemTouchHelper) {
            itemTouchHelper.startDrag(viewholder);
        }

    }

    /**
     * 重载单击事件
     */
    public void onAppClick(AppItem appItem) {


        if (!TextUtils.isEmpty(appItem.getResourceType()) && !(appItem.getResourceType().equals("package") || appItem.getResourceType().equals("h5plus")))

        {

            if (appItem.getResourceType().equals("h5url")) {
                // getNewVerInfo returns a pending newer version for the app id, if there is one.
                // The prompt appears only when that version string differs from the item's, and
                // newItem.getVersion() must be non-null for the comparison.
                final AppItem newItem = PortalEnv.getInstance().getNewVerInfo(appItem.getAppId());
                if (null != newItem && !newItem.getVersion().equals(appItem.getVersion())) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.portal_app_update_tips);
                    builder.setMessage(appItem.getName() + getString(R.string.portal_app_update_xinban));
                    builder.setPositiveButton(R.string.portal_app_update_geng, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Accepting copies the pending fields onto the stored item, replacing
                            // nulls with empty strings, saves the pages, drops the pending info
                            // and opens the new version. Each line looks up the stored item again,
                            // so LocalAppManager must hold an item with that id.
                            LocalAppManager.getInstance().getAppById(newItem.getAppId()).setInstalled(true);
                            LocalAppManager.getInstance().getAppById(newItem.getAppId()).setVersion(newItem.getVersion() == null ? "" : newItem.getVersion());
                            LocalAppManager.getInstance().getAppById(newItem.getAppId()).setName(newItem.getName() == null ? "" : newItem.getName());
                            LocalAppManager.getInstance().getAppById(newItem.getAppId()).setIconUrl(newItem.getIconUrl() == null ? "" : newItem.getIconUrl());
                            LocalAppManager.getInstance().getAppById(newItem.getAppId()).setDownloadUrl(newItem.getDownloadUrl() == null ? "" : newItem.getDownloadUrl());
                            LocalAppManager.getInstance().getAppById(newItem.getAppId()).setSso(newItem.isSso());
                            LocalAppManager.getInstance().getAppById(newItem.getAppId()).setCascadeRemove(newItem.isCascadeRemove());
                            LocalAppManager.getInstance().getAppById(newItem.getAppId()).setAutoDistribute(newItem.isAutoDistribute());
                            LocalAppManager.getInstance().saveLocalAppPages();
                            PortalEnv.getInstance().removeVerInfo(newItem.getAppId());

                            openH5Web(newItem);
                            dialog.dismiss();

                        }
                    });
                    builder.setNegativeButton(R.string.portal_app_update_zanbu, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining opens the current version. The pending info is kept, so
                            // the prompt appears again on the next tap.
                            openH5Web(appItem);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {

                    openH5Web(appItem);
                }


            } else if (appItem.getResourceType().equals("weex")) {
                // Same update prompt as the h5url branch, but both choices open the page through
                // openWeexWeb.
                final AppItem newItem = PortalEnv.getInstance().getNewVerInfo(appItem.getAppId());
                if (null != newItem && !newItem.getVersion().equals(appItem.getVersion())) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.portal_app_update_tips);
                    builder.setMessage(appItem.getName() + getString(R.string.portal_app_update_xinban));
                    builder.setPositiveButton(R.string.portal_app_update_geng, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            LocalAppManager.getInstance().getAppById(newItem.getAppId()).setInstalled(true);
                            LocalAppManager.getInstance().getAppById(newItem.getAppId()).setVersion(newItem.getVersion() == null ? "" : newItem.getVersion());
                            LocalAppManager.getInstance().getAppById(newItem.getAppId()).setName(newItem.getName() == null ? "" : newItem.getName());
                            LocalAppManager.getInstance().getAppById(newItem.getAppId()).setIconUrl(newItem.getIconUrl() == null ? "" : newItem.getIconUrl());
                            LocalAppManager.getInstance().getAppById(newItem.getAppId()).setDownloadUrl(newItem.getDownloadUrl() == null ? "" : newItem.getDownloadUrl());
                            LocalAppManager.getInstance().getAppById(newItem.getAppId()).setSso(newItem.isSso());
                            LocalAppManager.getInstance().getAppById(newItem.getAppId()).setCascadeRemove(newItem.isCascadeRemove());
                            LocalAppManager.getInstance().getAppById(newItem.getAppId()).setAutoDistribute(newItem.isAutoDistribute());
                            LocalAppManager.getInstance().saveLocalAppPages();
                            PortalEnv.getInstance().removeVerInfo(newItem.getAppId());


                            openWeexWeb(newItem);
                            dialog.dismiss();

                        }
                    });
                    builder.setNegativeButton(R.string.portal_app_update_zanbu, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openWeexWeb(appItem);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {

                    openWeexWeb(appItem);
                }
            }
        } else if (appItem.isHtml5()) {
            Intent intent = new Intent();


            //判断下载地址中是否已经包含sid，有则替换为当前sid
            Uri url = Uri.parse(appItem.getDownloadUrl());
            String sid = url.getQueryParameter("sid");
            if(sid==null) {
                intent.setData(Uri.parse(appItem.getDownloadUrl()));
            }else {
                intent.setData(Uri.parse(appItem.getDownloadUrl().replaceAll(sid,PortalEnv.getInstance().getSid())));
            }
            intent.setClass(getActivity(), ActivityCordovaWeb.class);
            // A non-empty real app id takes priority over the portal app id for the APP_ID extra.
            String appId= !TextUtils.isEmpty(appItem.getRealAppId())?appItem.getRealAppId():appItem.getAppId();
            intent.putExtra(Const.APP_ID,appId);

            intent.putExtra(ActivityWeb.TAG_TITLE, appItem.getName());
            //默认在应用内打开
            intent.putExtra(ActivityWeb.OPEN_BROWSER,false);
            startActivity(intent);

        } else {
            if (PackageUtil.appInstalled(getActivity(), appItem)) {
                // While a download runs for an installed app, a tap pauses it. pause() goes with
                // state 3, resume() with state 2, and the adapter is refreshed so the item shows
                // the change.
                if (DownloadManager.getInstance().containsDownloader(appItem.getAppId())&&appItem.isDownloading()) {
                    Downloader downloader = DownloadManager.getInstance().getDownload(appItem.getAppId());
                    if(appItem.isDownloading()) {
                        downloader.pause();
                        appItem.setState(3);
                    }
                    adapter.notifyDataSetChanged();
                } else if (appItem.getState() == 3) {
                    // A paused item resumes its in-memory downloader. If no downloader exists, a
                    // new download is created from the item's URL, and nothing happens when
                    // verifyURL returns null.
                    Downloader downloader = DownloadManager.getInstance().getDownload(appItem.getAppId());
                    if (null != downloader) {
                        downloader.resume();
                        appItem.setState(2);
                        adapter.notifyDataSetChanged();
                    } else {

                        URL verifiedURL = DownloadManager.verifyURL(appItem.getDownloadUrl());
                        if (null != verifiedURL) {
                            String fName;
                            // h5plus packages download as the app id plus ".zip". The unzip step
                            // in the not-installed branch looks for exactly that name.
                            if(!TextUtils.isEmpty(appItem.getResourceType())&&appItem.getResourceType().equals("h5plus")) {
                                fName=appItem.getAppId() + ".zip";
                            }else {
                                fName=DownloadManager.getFileName(appItem.getAppId());
                            }
                            downloader = DownloadManager.getInstance().createDownload(getActivity(), appItem.getAppId(), verifiedURL, DownloadManager.getDefaultDownloadFolder(getActivity()), fName, 0, appItem);
                        // The size is narrowed to int, so values above Integer.MAX_VALUE do not
                        // survive the cast.
                        downloader.setFileSize((int) appItem.getSize());
                            downloader.download();
                        appItem.setState(2);
                            adapter.notifyDataSetChanged();


                        }
                    }


                } else if (!appItem.isSso()) {
                    // Apps without SSO are launched through their launcher activity. Nothing
                    // happens when the real app id is null.
                    if(appItem.getRealAppId()!=null) {
                        startAppByPackageName(appItem.getRealAppId());
                    }
                } else {
                    final AppItem newItem = PortalEnv.getInstance().getNewVerInfo(appItem.getAppId());
                    final AppItem localItem = LocalAppManager.getInstance().getAppById(appItem.getAppId());
                    String appId=!TextUtils.isEmpty(appItem.getRealAppId())? appItem.getRealAppId():appItem.getAppId();
                    // For a package whose installed version already equals the pending version,
                    // the update is already in place and the app opens directly.
                    if(!TextUtils.isEmpty(appItem.getResourceType())&&appItem.getResourceType().equals("package")&&newItem!=null&&newItem.getVersion().equals(PackageUtil.getAppVersion(getActivity(),appId))){
                        openApp(appItem);
                    }else if (null != newItem && null != localItem && !newItem.getVersion().equals(localItem.getVersion())) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.portal_app_update_tips);
                        builder.setMessage(appItem.getName() + getString(R.string.portal_app_update_xinban));
                        builder.setPositiveButton(R.string.portal_app_update_geng, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                DialogUtil.showNetDialog(getActivity(), new DialogCallBack() {
                                    @Override
                                    public void onContinueButton() {
                                        // On continue, state 4 with the downloader's file still on
                                        // disk reuses that file for the installer under
                                        // REQUEST_UPDATE. Any other case downloads the new
                                        // version.
                                        if(appItem.getState()==4) {
                                            Downloader downloader = DownloadManager.getInstance().getDownload(appItem.getAppId());
                                            if (downloader != null) {
                                                String path = downloader.getOutputFolder() + downloader.getFileName();
                                                File file = new File(path);
                                                if (file.exists()) {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(UriUtils.getFileUri(MyApplication.getInstance(), new File(downloader.getOutputFolder() + downloader.getFileName())), "application/vnd.android.package-archive");
                                                    // From API 24 the installer reads the package
                                                    // through a content Uri from UriUtils, so it needs
                                                    // the read grant.
                                                    if (Build.VERSION.SDK_INT >= 24) {
                                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    }
                                                    // The item is recorded as pending installation
                                                    // before the installer starts.
                                                    LocalAppManager.getInstance().addToInstallApp(appItem);
                                                    startActivityForResult(intent, REQUEST_UPDATE);
                                                }else {
                                                    downLoadApp(newItem);
                                                }
                                            }else {
                                                downLoadApp(newItem);
                                            }
                                        }else {
                                            downLoadApp(newItem);
                                        }
                                    }

                                    @Override
                                    public void onCancelButton() {

                                    }
                                });



                            }
                        });
                        builder.setNegativeButton(R.string.portal_app_update_zanbu, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openApp(appItem);

                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    } else {
                        openApp(appItem);
                    }


                }
            } else {
                // For apps that are not installed, the downloader state decides the action. No
                // downloader means a network confirmation and then a download. State 2 means
                // install or unpack. State 0 means pause. Any other state resumes.
                final Downloader downloader = DownloadManager.getInstance().getDownload(appItem.getAppId());
                if (null == downloader) {
                    DialogUtil.showNetDialog(getActivity(), new DialogCallBack() {
                        @Override
                        public void onContinueButton() {
                            downLoadApp(appItem);


                        }

                        @Override
                        public void onCancelButton() {

                        }
                    });
                } else if(downloader.getState()== 2){
                    if("h5plus".equals(appItem.getResourceType())) {

                        // An h5plus app that is already unpacked launches directly. WebappActivity
                        // is started from the application context, which requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        if(H5PlusAppHelper.appInstalled(MyApplication.getInstance(),appItem)){
                            Intent intent = new Intent(MyApplication.getInstance(), WebappActivity.class);
                            intent.putExtra("appBasePath", H5PlusAppHelper.getAppPath(MyApplication.getInstance(), appItem.getAppId()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MyApplication.getInstance().startActivity(intent);
                        }else {

                            try {
                                // Unzips into the H5+ app root. A failure is only logged, and the
                                // appInstalled check that follows decides whether the app is
                                // launched.
                                ZipUtil.unzip(downloader.getOutputFolder()+appItem.getAppId() + ".zip", H5PlusAppHelper.getAppRoot(MyApplication.getInstance()), false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (H5PlusAppHelper.appInstalled(MyApplication.getInstance(), appItem)) {
                                // After a successful unpack, the pending version info is cleared,
                                // the item is marked installed and the install is reported with
                                // its version before launching.
                                PortalEnv.getInstance().removeVerInfo(appItem.getAppId());
                                appItem.setInstalled(true);

                                RequestHelper.appInstalled(MyApplication.getInstance(),appItem.getAppId(),PortalEnv.getInstance().getDevice().getDeviceId(),appItem.getVersion());
                                Intent intent = new Intent(MyApplication.getInstance(), WebappActivity.class);
                                intent.putExtra("appBasePath", H5PlusAppHelper.getAppPath(MyApplication.getInstance(), appItem.getAppId()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                MyApplication.getInstance().startActivity(intent);
                            }
                            // Whether or not unpacking worked, the item goes back to state 0 and
                            // its downloader and file are removed, so a failed unpack needs a
                            // fresh download on the next tap.
                            appItem.setState(0);
                            Downloader downloader1=DownloadManager.getInstance().getDownload(appItem.getAppId());
                            if(downloader1!=null) {
                                DownloadManager.getInstance().removeDownload(downloader1);
                                downloader1.removePhysicalFile();
                            }
                        }
                    }else {
                        String path = downloader.getOutputFolder() + downloader.getFileName();
                        File file = new File(path);
                        if (file.exists()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(UriUtils.getFileUri(MyApplication.getInstance(), new File(downloader.getOutputFolder() + downloader.getFileName())), "application/vnd.android.package-archive");
                            if (Build.VERSION.SDK_INT >= 24) {
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            LocalAppManager.getInstance().addToInstallApp(appItem);
                             // Upgrades use REQUEST_UPDATE and first installs use REQUEST_INSTALL.
                             // The downloader is removed from the manager right after the
                             // installer is launched.
                             int requestCode =appItem.isUpgrade()?REQUEST_UPDATE:REQUEST_INSTALL;

                        startActivityForResult(intent, requestCode);
                        DownloadManager.getInstance().removeDownload(DownloadManager.getInstance().getDownload(appItem.getAppId()));
                        } else {
                            // The downloaded file is gone, so the same downloader resumes and the
                            // item returns to state 2.
                            appItem.setState(2);
                            downloader.resume();
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else if (downloader.getState() == 0) {
                    // Downloader state 0 pauses the download and sets the item to state 3. The
                    // else branch resumes with state 2.
                    appItem.setState(3);
                    downloader.pause();
                    adapter.notifyDataSetChanged();
                } else {
                    appItem.setState(2);
                    downloader.resume();
                    adapter.notifyDataSetChanged();
                }

            }
        }

    }

    /**
     * Builds the same Cordova web intent as the isHtml5 branch of onAppClick, with the same sid
     * rewrite, and does no usage reporting.
     */
    private void openH5(AppItem appItem) {

        Intent intent = new Intent();

        String sid=Uri.parse(appItem.getDownloadUrl()).getQueryParameter("sid");
        PortalEnv.getInstance().getSid();
        if(sid==null) {
            intent.setData(Uri.parse(appItem.getDownloadUrl()));
        }else {
            intent.setData(Uri.parse(appItem.getDownloadUrl().replaceAll(sid,PortalEnv.getInstance().getSid())));
        }
        intent.setClass(getActivity(), ActivityCordovaWeb.class);
        String appId= !TextUtils.isEmpty(appItem.getRealAppId())?appItem.getRealAppId():appItem.getAppId();
        intent.putExtra(Const.APP_ID,appId);

        intent.putExtra(ActivityWeb.OPEN_BROWSER,false);
        intent.putExtra(ActivityWeb.TAG_TITLE, appItem.getName());
        startActivity(intent);



    }
    /**
     * Three cases. An item flagged uninstall shows its message, is removed from the local list and
     * gets an uninstall prompt. A paused item only reports use to the server. Any other item is
     * stored as installed, opened, and then reported.
     */
    private void openH5Web(final AppItem appItem) {

        if(appItem.isUninstall()){
            Toast.makeText(getActivity(),appItem.getUninstallErrorMessage(),Toast.LENGTH_SHORT).show();
            LocalAppManager.getInstance().removeAppItem(appItem);
            showUninstallDialog(getActivity(),appItem);
        }else if(appItem.isPause()){

            // In the paused case the page is never opened, even if the server replies with
            // success. On failure, code 772 sets the pause flag and code 773 the uninstall flag,
            // each with the server message, and the item is saved.
            AslpCallBack aslpCallBack=new CallBackWithProgress(getActivity()) {
                @Override
                protected void onSuccess(JSONObject jsonResult) {
                }

                @Override
                protected void onFail(int code, String failerMsg) {
                    if(code==772) {
                        appItem.setPause(true);
                        appItem.setPauseErrorMessage(failerMsg);
                        LocalAppManager.getInstance().updateAppItem(appItem);
                    }else if(code==773){
                        appItem.setUninstall(true);
                        appItem.setUninstallErrorMessage(failerMsg);
                        LocalAppManager.getInstance().updateAppItem(appItem);
                    }

                }
            };

            RequestHelper.appUsed(getActivity(),appItem.getAppId(), PortalEnv.getInstance().getDevice().getDeviceId(),appItem.getVersion(),aslpCallBack);
        }else {
            // Items not yet in the local list are added as installed. Existing items have the
            // stored copy marked installed and the pages saved.
            if(!LocalAppManager.getInstance().containsApp(appItem)){
                appItem.setInstalled(true);
                LocalAppManager.getInstance().addAppItem(appItem);
            }else {
                LocalAppManager.getInstance().getAppById(appItem.getAppId()).setInstalled(true);
                LocalAppManager.getInstance().saveLocalAppPages();
            }
            Intent intent = new Intent();

            String sid = Uri.parse(appItem.getDownloadUrl()).getQueryParameter("sid");
            PortalEnv.getInstance().getSid();
            if (sid == null) {
                intent.setData(Uri.parse(appItem.getDownloadUrl()));
            } else {
                intent.setData(Uri.parse(appItem.getDownloadUrl().replaceAll(sid, PortalEnv.getInstance().getSid())));
            }
            intent.setClass(getActivity(), ActivityCordovaWeb.class);
            String appId = !TextUtils.isEmpty(appItem.getRealAppId()) ? appItem.getRealAppId() : appItem.getAppId();
            intent.putExtra(Const.APP_ID, appId);

            intent.putExtra(ActivityWeb.OPEN_BROWSER, false);
            intent.putExtra(ActivityWeb.TAG_TITLE, appItem.getName());
            startActivity(intent);

            // The report is sent after startActivity, so the page opens before the server answers.
            // A 772 or 773 reply changes only what happens on the next tap.
            AslpCallBack aslpCallBack=new CallBackWithProgress(getActivity()) {
                @Override
                protected void onSuccess(JSONObject jsonResult) {
                }

                @Override
                protected void onFail(int code, String failerMsg) {
                    if(code==772) {
                        appItem.setPause(true);
                        appItem.setPauseErrorMessage(failerMsg);
                        LocalAppManager.getInstance().updateAppItem(appItem);
                    }else if(code==773){
                        appItem.setUninstall(true);
                        appItem.setUninstallErrorMessage(failerMsg);
                        LocalAppManager.getInstance().updateAppItem(appItem);
                    }

                }
            };

            RequestHelper.appUsed(getActivity(),appItem.getAppId(), PortalEnv.getInstance().getDevice().getDeviceId(),appItem.getVersion(),aslpCallBack);
        }

    }
    /**
     * Opens the page in WeexActivity with the same sid rewrite. Unlike openH5Web, it checks no
     * pause or uninstall flags and reports no use.
     */
    private void openWeexWeb(AppItem appItem) {

        Intent intent = new Intent();
        String sid = Uri.parse(appItem.getDownloadUrl()).getQueryParameter("sid");
        if (sid == null) {
            intent.setData(Uri.parse(appItem.getDownloadUrl()));
        } else {
            intent.setData(Uri.parse(appItem.getDownloadUrl().replaceAll(sid, PortalEnv.getInstance().getSid())));
        }
        intent.setClass(getActivity(), WeexActivity.class);
        startActivity(intent);

    }

    private void downLoadApp(AppItem appItem) {
        // A URL that verifyURL rejects makes this a silent no-op, and the item's state stays
        // unchanged.
        URL verifiedURL = DownloadManager.verifyURL(appItem.getDownloadUrl());
        if (null != verifiedURL) {
            String fName;
            if(!TextUtils.isEmpty(appItem.getResourceType())&&appItem.getResourceType().equals("h5plus")) {
                fName=appItem.getAppId() + ".zip";
            }else {
                fName=DownloadManager.getFileName(appItem.getAppId());
            }
            // The file name and size are chosen the same way as in the paused-item branch of
            // onAppClick, so h5plus downloads become appId.zip.
            Downloader downloader = DownloadManager.getInstance().createDownload(getActivity(), appItem.getAppId(), verifiedURL, DownloadManager.getDefaultDownloadFolder(getActivity()),fName, 0, appItem);
            downloader.setFileSize((int) appItem.getSize());
            downloader.download();
            appItem.setState(2);
            DownloadItem downloadItem = new DownloadItem();
            downloadItem.setAppId(appItem.getAppId());
            downloadItem.setDownloadUrl(appItem.getDownloadUrl());
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Passes the app id and the MD5_32 digest of the app id followed by the device id to
     * Crypto.encrypt. For app id "a" and device id "d", the digest is taken of "ad". The same app
     * on the same device always gets the same inputs.
     */
    private String generateSecretKey(String appid) {
        String deviceId = PortalEnv.getInstance().getDevice().getDeviceId();
        return Crypto.encrypt(getActivity(), appid, MD5.MD5_32(appid + deviceId));
    }


    /**
     * Launches the first launcher activity found in the named package. getPackageInfo throws
     * NameNotFoundException for an absent package, which leaves pi null and makes the method
     * return. A package with no launcher activity starts nothing.
     */
    private void startAppByPackageName(String packname) {

        PackageInfo pi = null;
        try {
            pi = getActivity().getPackageManager().getPackageInfo(packname, 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi == null) {
            return;
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);

        List<ResolveInfo> apps = getActivity().getPackageManager().queryIntentActivities(resolveIntent, 0);

        if (apps.size() > 0) {
            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                String packageName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;
                // An explicit component with FLAG_ACTIVITY_NEW_TASK starts the target in its own
                // task. The intent carries no session extras.
                Intent intent2 = new Intent(Intent.ACTION_MAIN);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ComponentName cn = new ComponentName(packageName, className);

                intent2.setComponent(cn);
                startActivity(intent2);
            }
        }
    }

    /**
     * The intent's action and package are both the real app id, so the target app must declare an
     * intent filter with that action. The same session sid goes out as token, sid and tokenId, and
     * the domain goes out as both domain and server.
     */
    private void openApk(AppItem appItem) {
        Intent intent = new Intent(appItem.getRealAppId());
        intent.setPackage(appItem.getRealAppId());

        intent.putExtra("domain", PortalEnv.getInstance().getDomain(getActivity()));
        intent.putExtra("token", PortalEnv.getInstance().getSid());
        intent.putExtra("server", PortalEnv.getInstance().getDomain(getActivity()));
        intent.putExtra("sid", PortalEnv.getInstance().getSid());
        intent.putExtra("uid", PortalEnv.getInstance().getUser().getUid());
        intent.putExtra("secretKey", generateSecretKey(appItem.getAppId()));
        intent.putExtra("tokenId", PortalEnv.getInstance().getSid());
        intent.putExtra("cookie", PreferenceHelper.getWebCookie(MyApplication.getInstance()));
        // Mark strings and their color are sent only when the mark list is non-empty.
        if (PortalEnv.getInstance().getMarks() != null && PortalEnv.getInstance().getMarks().size() > 0) {
            intent.putStringArrayListExtra("marks", PortalEnv.getInstance().getMarks());
            intent.putExtra("markColor",MarkConst.markTextColor);
        }

        intent.putExtra("username", PortalEnv.getInstance().getUser().getUserName());

        // If the action-based start throws, for example because no activity matches, the fallback
        // starts the app's launcher activity without any session extras.
        try {
            startActivity(intent);
        } catch (Exception e) {
            if (!TextUtils.isEmpty(appItem.getRealAppId())) {
                startAppByPackageName(appItem.getRealAppId());
            }
            e.printStackTrace();
        }
    }

    /**
     * Non-package types open only when they are h5plus, in WebappActivity with a JSON "args"
     * string, and every other non-package type does nothing. Package items, and items with a null
     * type, go through the uninstall, pause and launch checks below.
     */
    private void openApp(final AppItem appItem) {
        if (appItem.getResourceType() != null && !appItem.getResourceType().equals("package")) {
            if (appItem.getResourceType().equals("h5plus")) {
                Intent intent = new Intent(getActivity(), WebappActivity.class);
                intent.putExtra("appId", appItem.getAppId());
                JSONObject args = new JSONObject();
                args.put("server", PortalEnv.getInstance().getDomain(getActivity()));
                args.put("sid", PortalEnv.getInstance().getSid());
                args.put("tokenId", PortalEnv.getInstance().getSid());
                // The cookie travels as its own extra, not inside the args JSON.
                intent.putExtra("cookie", PreferenceHelper.getWebCookie(MyApplication.getInstance()));

                args.put("uid", PortalEnv.getInstance().getUser().getUid());
                args.put("secretKey", generateSecretKey(appItem.getAppId()));
                intent.putExtra("args",args.toJSONString());

                startActivity(intent);
            }
        } else {
            // This one hard-coded app id always launches through its launcher activity, skipping
            // the session extras, the pause and uninstall checks and usage reporting.
            if(appItem.getAppId().equals("com.evvalio.apps.wpswork.android")){
                if (!TextUtils.isEmpty(appItem.getRealAppId())) {
                    startAppByPackageName(appItem.getRealAppId());
                }
                return;
            }
            if(appItem.isUninstall()){
                Toast.makeText(getActivity(),appItem.getUninstallErrorMessage(),Toast.LENGTH_SHORT).show();
                LocalAppManager.getInstance().removeAppItem(appItem);
                showUninstallDialog(getActivity(),appItem);

            }else if(appItem.isPause()){
                // Unlike openH5Web, a successful reply for a paused package clears both flags and
                // opens the app through openApk. A 772 or 773 reply updates the flags as in the
                // other callbacks.
                AslpCallBack aslpCallBack=new CallBackWithProgress(getActivity()) {
                    @Override
                    protected void onSuccess(JSONObject jsonResult) {
                        appItem.setPause(false);
                        appItem.setUninstall(false);
                        openApk(appItem);
                    }

                    @Override
                    protected void onFail(int code, String failerMsg) {
                        if(code==772) {
                            appItem.setPause(true);
                            appItem.setPauseErrorMessage(failerMsg);
                            LocalAppManager.getInstance().updateAppItem(appItem);
                        }else if(code==773){
                            appItem.setUninstall(true);
                            appItem.setUninstallErrorMessage(failerMsg);
                            LocalAppManager.getInstance().updateAppItem(appItem);
                        }

                    }
                };

                RequestHelper.appUsed(getActivity(),appItem.getAppId(), PortalEnv.getInstance().getDevice().getDeviceId(),appItem.getVersion(),aslpCallBack);
            }else {


                // Carries the same extras as openApk, so any change to these keys has to be made
                // in both places.
                Intent intent = new Intent(appItem.getRealAppId());
                intent.setPackage(appItem.getRealAppId());
                intent.putExtra("domain", PortalEnv.getInstance().getDomain(getActivity()));
                intent.putExtra("token", PortalEnv.getInstance().getSid());
                intent.putExtra("server", PortalEnv.getInstance().getDomain(getActivity()));
                intent.putExtra("sid", PortalEnv.getInstance().getSid());
                intent.putExtra("uid", PortalEnv.getInstance().getUser().getUid());
                intent.putExtra("secretKey", generateSecretKey(appItem.getAppId()));
                intent.putExtra("tokenId", PortalEnv.getInstance().getSid());
                intent.putExtra("cookie", PreferenceHelper.getWebCookie(MyApplication.getInstance()));
                if (PortalEnv.getInstance().getMarks() != null && PortalEnv.getInstance().getMarks().size() > 0) {
                    intent.putStringArrayListExtra("marks", PortalEnv.getInstance().getMarks());
                    intent.putExtra("markColor",MarkConst.markTextColor);
                }

                intent.putExtra("username", PortalEnv.getInstance().getUser().getUserName());

                try {
                    startActivity(intent);


                    AslpCallBack aslpCallBack=new CallBackWithProgress(getActivity()) {
                        @Override
                        protected void onSuccess(JSONObject jsonResult) {
                        }

                        @Override
                        protected void onFail(int code, String failerMsg) {
                            if(code==772) {
                                appItem.setPause(true);
                                appItem.setPauseErrorMessage(failerMsg);
                                LocalAppManager.getInstance().updateAppItem(appItem);
                            }else if(code==773){
                                appItem.setUninstall(true);
                                appItem.setUninstallErrorMessage(failerMsg);
                                LocalAppManager.getInstance().updateAppItem(appItem);
                            }

                        }
                    };

                    // Use is reported only when startActivity returns without throwing. The
                    // fallback launch in the catch block reports nothing.
                    RequestHelper.appUsed(getActivity(),appItem.getAppId(), PortalEnv.getInstance().getDevice().getDeviceId(),appItem.getVersion(),aslpCallBack);

                } catch (Exception e) {
                    if (!TextUtils.isEmpty(appItem.getRealAppId())) {
                        startAppByPackageName(appItem.getRealAppId());
                    }
                    e.printStackTrace();
                }
            }
        }
    }

    public void showUninstallDialog(final Activity context, final AppItem appItem) {

        // The check runs in a later main-thread message, after the current click and the toast.
        // The prompt appears only if the package is still installed and the activity is not
        // finishing, because showing a dialog for a finishing activity can throw.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                if (PackageUtil.appInstalled(context, appItem)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Not cancelable, so the user has to pick OK or cancel. OK passes the portal
                    // app id, not the real app id, to PackageUtil.uninstallAPK.
                    builder.setCancelable(false);
                    builder.setTitle(context.getString(R.string.dialog_tip));
                    builder.setMessage(context.getString(R.string.uninstall_tips) + appItem.getName()
                            + "？");
                    builder.setPositiveButton(
                            context.getString(R.string.dialog_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PackageUtil.uninstallAPK(getActivity(), appItem.getAppId());
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButton(context.getString(R.string.mis_permission_dialog_go_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            });
                    if (!context.isFinishing()) {

                        builder.show();
                    }

                }
            }
        });
    }



    /**
     * Reloads the local pages and rebuilds the adapter's list. Every row except BANNER_ rows is
     * removed, then each non-empty category adds a CAT_ header followed by its items. The header
     * takes the first item's category, or the app_other string when that is empty. For lists
     * [[A,B],[],[C]], with A in "Office" and C blank, the result is banner, CAT_Office, A, B, CAT_
     * plus the other label, C.
     */
    public void getApp(final Context context) {
        LocalAppManager.getInstance().initLocalAppPages(context);
        List<List<AppItem>> items = LocalAppManager.getInstance().getCategoryLocalAppItems(context);
        List<List<AppItem>> items1 = new ArrayList<>();
        items1.addAll(items);
        // Iterator.remove deletes rows during the loop without throwing
        // ConcurrentModificationException, which a remove through the list itself would cause.
        Iterator<AppItem> itemIterator = adapter.getAppItems().iterator();


        while (itemIterator.hasNext()) {
            AppItem item = itemIterator.next();
            if (null != item.getRecylerItemType() && item.getRecylerItemType().startsWith("BANNER_")) {
                continue;
            }
            itemIterator.remove();
        }

        for (List<AppItem> itemList : items1) {

            AppItem appItem = new AppItem();
            if(itemList!=null&&itemList.size()>0) {
                appItem.setCategory(TextUtils.isEmpty(itemList.get(0).getCategory()) ? getString(R.string.app_other) : itemList.get(0).getCategory());
                appItem.setRecylerItemType("CAT_" + appItem.getCategory());
                adapter.getAppItems().add(appItem);
                adapter.getAppItems().addAll(itemList);
            }
        }
        adapter.notifyDataSetChanged();


        // Category refresh runs only when the stored categories preference is non-empty. It
        // collects the app ids from the first local page into a comma-separated string such as
        // "x,y,z", with no trailing comma because the last id is appended alone.
        if(!TextUtils.isEmpty(PreferenceHelper.getCategories(getActivity()))){

            StringBuffer sbf=new StringBuffer();
            if (null != LocalAppManager.getInstance().getLocalAppPages() && LocalAppManager.getInstance().getLocalAppPages().size() > 0) {
                List<AppItem> list2 = LocalAppManager.getInstance().getLocalAppPages().get(0).getItems();
                if(list2.size()>0){
                    for (int i=0;i<list2.size();i++){
                        if(i==list2.size()-1){
                            sbf.append(list2.get(i).getAppId());
                        }else {
                            sbf.append(list2.get(i).getAppId()+",");
                        }
                    }
                }
            }

            HttpCallBack runnable=new HttpCallBack() {
                @Override
                public void onSuccess(JSONObject result) {
                    // Each object in the "result" array maps app ids to category names. A matching
                    // app takes that category, and if the object also has "appName", every app
                    // matched in that object takes the name. For example,
                    // {"x":"Office","appName":"Mail"} gives app x the category Office and the name
                    // Mail.
                    if (result.containsKey("result")) {
                        JSONArray cats = result.getJSONArray("result");
                        for (int i = 0; i < cats.size(); i++) {
                            JSONObject cat = cats.getJSONObject(i);
                            if (null != LocalAppManager.getInstance().getLocalAppPages() && LocalAppManager.getInstance().getLocalAppPages().size() > 0) {
                                List<AppItem> list = LocalAppManager.getInstance().getLocalAppPages().get(0).getItems();
                                if(list.size()>0){
                                    for (int j=0;j<list.size();j++){
                                        if(cat.containsKey(list.get(j).getAppId())){
                                            list.get(j).setCategory(cat.getString(list.get(j).getAppId()));
                                            if(cat.containsKey("appName")){
                                                list.get(j).setName(cat.getString("appName"));
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // The new categories are saved first, then the adapter's list is rebuilt
                        // exactly as at the start of getApp so the headers match.
                        LocalAppManager.getInstance().saveLocalAppPages();

                        List<List<AppItem>> items = LocalAppManager.getInstance().getCategoryLocalAppItems(context);
                        List<List<AppItem>> items1 = new ArrayList<>();
                        items1.addAll(items);
                        Iterator<AppItem> itemIterator = adapter.getAppItems().iterator();


                        while (itemIterator.hasNext()) {
                            AppItem item = itemIterator.next();
                            if (null != item.getRecylerItemType() && item.getRecylerItemType().startsWith("BANNER_")) {
                                continue;
                            }
                            itemIterator.remove();
                        }

                        for (List<AppItem> itemList : items1) {

                            AppItem appItem = new AppItem();
                            if(itemList!=null&&itemList.size()>0) {
                                appItem.setCategory(TextUtils.isEmpty(itemList.get(0).getCategory()) ? getString(R.string.app_other) : itemList.get(0).getCategory());
                                appItem.setRecylerItemType("CAT_" + appItem.getCategory());
                                adapter.getAppItems().add(appItem);
                                adapter.getAppItems().addAll(itemList);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                }
            };
            // The request is sent only when the first page yielded at least one app id.
            if(sbf.toString().length()>0) {
                RequestHelper.queryAppCategory(sbf.toString(), getActivity(), runnable);
            }

        }
    }


    /**
     * Runs on the main thread, so handlers can touch views and the adapter directly. The click
     * action carries a short tap with an AppItem, a long press with an AppDeskViewholder, or a
     * request to cancel edit mode. The refresh action updates the red dot or the message counts.
     * event.getAction() and event.getEvent() must be non-null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageStringEvent(MessageStringEvent event) {

        if (event.getAction().equals("com.evvalio.byod.portal.app.fragment.click.action")) {
            if (event.getEvent().equals("AppFragmenSHORTClick")) {

                // The instanceof check guards the cast. Payloads of any other type are ignored.
                if(event.getEventObject()!=null&&event.getEventObject() instanceof AppItem) {

                    AppItem appItem = (AppItem) event.getEventObject();
                    onAppClick(appItem);
                }

            }else if (event.getEvent().equals("AppFragmenLongClick")) {

                if(event.getEventObject()!=null&&event.getEventObject() instanceof AppDeskViewholder) {

                    AppDeskViewholder holder = (AppDeskViewholder) event.getEventObject();
                    onAppLongClick(holder);
                }

            }else if (event.getEvent().equals("AppFragmenCancelEdit")) {



                cancelEdits();
            }
        }
        else if (event.getAction().equals("com.evvalio.byod.portal.message.refrush")) {
            if (event.getEvent().equals("AppFragmenRefrush")) {
                notifyReddot();

            }else if (event.getEvent().equals("MessageFragmenRefrushCount")) {

                notifyAppMesCount();
            }
        }

    }


}
