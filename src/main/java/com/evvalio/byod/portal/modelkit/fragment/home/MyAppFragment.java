/*
 * Shows the user's apps in a paged drag-and-drop grid under a top banner, and opens whatever tile
 * is tapped. onCreateView builds the banner, either a carousel from a JSON config or a single
 * image, and onActivityCreated installs the toolbar. Both lifecycle methods can reach initApp,
 * whose null check on pages makes setup run once per instance: it wires adapter, grid and
 * indicator, then fills recommended apps from saved state or a network request. Taps reach onClick
 * through the grid, which branches on the item's resource type and its install and download state.
 * The adapter observes LocalAppManager until onDetach or onActivityFinish unregisters it.
 */
package com.evvalio.byod.portal.modelkit.fragment.home;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.laplanete.mobile.pageddragdropgrid.OnPageChangedListener;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.evvalio.apps.tools.crypto.Crypto;
import com.evvalio.apps.tools.crypto.MD5;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.dragpage.AppDragDropAdapter;
import com.evvalio.byod.portal.modelkit.common.http.CallBackWithProgress;
import com.evvalio.byod.portal.modelkit.common.http.HttpCallBack;
import com.evvalio.byod.portal.modelkit.common.http.LocalTimeTask;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpCallBack;
import com.evvalio.byod.portal.modelkit.common.listener.DialogCallBack;
import com.evvalio.byod.portal.modelkit.common.util.Const;
import com.evvalio.byod.portal.modelkit.common.util.DialogUtil;
import com.evvalio.byod.portal.modelkit.common.util.OAImageLoader;
import com.evvalio.byod.portal.modelkit.common.viewpagerindicator.LinePageIndicator;
import com.evvalio.byod.portal.modelkit.common.viewpagerindicator.PageIndicator;
import com.evvalio.byod.portal.modelkit.common.weex.WeexActivity;
import com.evvalio.byod.portal.modelkit.fragment.BaseFragment;
import com.evvalio.byod.portal.modelkit.other.ActivityCordovaWeb;
import com.evvalio.byod.portal.modelkit.other.ActivityWeb;
import com.evvalio.byod.portal.modelkit.widget.AppPopWindow;
import com.evvalio.byod.portal.modelkit.work.ActivityAppList2;
import com.evvalio.byod.portal.modelkit.work.WebappActivity;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.download.DownloadManager;
import com.evvalio.byod.portal.modellib.download.Downloader;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.modellib.model.AppPage;
import com.evvalio.byod.portal.modellib.model.DownloadItem;
import com.evvalio.byod.portal.util.JsonUtil;
import com.evvalio.byod.portal.util.PackageUtil;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.byod.portal.util.UriUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * 我的应用
 * <p/>
 */
public class MyAppFragment extends BaseFragment implements View.OnClickListener {

    public static int REQUEST_SETTING_CODE = 273;
    /**
     * Request codes given to startActivityForResult when a downloaded APK is handed to the
     * installer; onClick picks REQUEST_UPDATE for upgrade items and REQUEST_INSTALL otherwise.
     */
    public static final int REQUEST_INSTALL = 1;
    public static final int REQUEST_UNINSTALL = 2;
    public static final int REQUEST_UPDATE = 3;
    public static final int REQUEST_PASSWORD = 4;  //密码更新

    private PageIndicator mIndicator;
    private PagedDragDropGrid gridview;
    private ImageView topImageView;
    private BGABanner bannerView;
    private LinearLayout addAppLay;
    /**
     * List handed to the adapter; it stays null until initApp runs, and that null check is what
     * keeps the grid setup from repeating.
     */
    private List<AppPage> pages;
    /**
     * Registered as an observer of LocalAppManager in initApp and removed again in onDetach and
     * onActivityFinish, so it must not be replaced without unregistering the old one.
     */
    private AppDragDropAdapter adapter;
    private ComponentName componentName;
    private Toolbar toolbar;
    private FrameLayout topLineView;
    private FrameLayout divierText;
    /**
     * Inflated only once and reused when the view is recreated, so the grid and banner keep their
     * state; every lookup below reads from this cached view.
     */
    private View mView;
    /**
     * Width in pixels, set at the end of onCreateView and again in onActivityCreated; the
     * runnables that size the banner and top image read it after those assignments because they
     * are posted to the main-thread handler.
     */
    int screenWidth = 0;
    /**
     * JSON text of the last recommended-app response, saved under "app" in onSaveInstanceState; a
     * non-empty restored value makes initApp skip the network request.
     */
    private String appString;

    /**
     * Bundle key for the grid's current page, written in onSaveInstanceState and read in
     * onRestoreInstanceState.
     */
    private String CURRENT_PAGE_KEY = "CURRENT_PAGE_KEY";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment receives no onCreateOptionsMenu or onOptionsItemSelected
        // calls.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing the cached view means later calls skip inflation and keep the existing grid
        // state.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_my_app, container, false);
        }
        // A reused view may still belong to the previous container; returning it while it has a
        // parent would make the framework throw when it adds the view again.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        topImageView = (ImageView) mView.findViewById(R.id.view_top_bg);

        bannerView = (BGABanner) mView.findViewById(R.id.banner_guide_content);

        gridview = (PagedDragDropGrid) mView.findViewById(R.id.pageGridView);
        mIndicator = (LinePageIndicator) mView.findViewById(R.id.pageIndicator);
        addAppLay = (LinearLayout) mView.findViewById(R.id.add_lay);
        // Both branches of the device check start ActivityAppList2, so the device type does not
        // change the result.
        addAppLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (PortalEnv.getInstance().getDevice().isTable()) {
                    intent.setClass(getActivity(), ActivityAppList2.class);
                } else {
                    intent.setClass(getActivity(), ActivityAppList2.class);
                }
                startActivity(intent);
            }
        });
        // A non-empty banner config switches to the carousel; otherwise the single top image is
        // used and the carousel is hidden.
        if (!TextUtils.isEmpty(PortalEnv.getInstance().getBannerConfig())) {
            JSONArray bannerArray = JSONArray.parseArray(PortalEnv.getInstance().getBannerConfig());
            if (bannerArray != null && bannerArray.size() > 0) {
                topImageView.setVisibility(View.GONE);
                bannerView.setVisibility(View.VISIBLE);
                // Posted so it runs after onCreateView has stored screenWidth. The height keeps a
                // 1080:436 ratio, e.g. width 1080 gives 436 and width 720 gives 720*436/1080 = 290
                // after integer division.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int screenWidthTemp = screenWidth;
                        int height = screenWidthTemp * 436 / 1080;
                        ViewGroup.LayoutParams para = bannerView.getLayoutParams();
                        para.height = height;
                        bannerView.setLayoutParams(para);
                    }
                });
                // imgs and links are filled in step so the click delegate can look up a link by
                // the same position; an entry without bannerLink gets an empty string, which the
                // delegate treats as not clickable.
                List<String> imgs = new ArrayList<>();
                final List<String> links = new ArrayList<>();
                for (int i = 0; i < bannerArray.size(); i++) {
                    JSONObject obj = bannerArray.getJSONObject(i);
                    imgs.add(obj.getString("bannerUrl"));
                    if (obj.containsKey("bannerLink")) {
                        links.add(obj.getString("bannerLink"));
                    } else {
                        links.add("");
                    }
                }
                loadData(bannerView, imgs.size(), imgs, links);
            }
        } else {
            // Single-image mode: the image is loaded asynchronously and topImageLoadingListener
            // sets its height once the bitmap size is known.
            topImageView.setVisibility(View.VISIBLE);
            bannerView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(PortalEnv.getInstance().getBannerUrl())) {
                OAImageLoader.getInstance().loadImage(getActivity(), PortalEnv.getInstance().getBannerUrl(), topImageLoadingListener);
                // The listener is cleared when no link is configured because mView is reused, so a
                // listener from an earlier configuration would otherwise stay attached.
                if (!TextUtils.isEmpty(PortalEnv.getInstance().getBannerLink())) {
                    topImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // The link is used unchanged when it has no sid query parameter;
                            // otherwise the session value is swapped in.
                            String sid = Uri.parse(PortalEnv.getInstance().getBannerLink()).getQueryParameter("sid");
                            if (sid == null) {
                                intent.setData(Uri.parse(PortalEnv.getInstance().getBannerLink()));
                            } else {
                                // The regex keeps the "?sid=" or "&sid=" prefix through $1 and
                                // replaces the value up to the next & or #, e.g.
                                // "?a=1&sid=old#top" becomes "?a=1&sid=<current>#top";
                                // quoteReplacement stops a $ or backslash in the session id from
                                // being read as a group reference.
                                intent.setData(Uri.parse(PortalEnv.getInstance().getBannerLink().replaceAll("([?&]sid=)[^&#]*", "$1" + Matcher.quoteReplacement(PortalEnv.getInstance().getSid()))));
                            }
                            // Opened in ActivityCordovaWeb with an empty title and OPEN_BROWSER
                            // false.
                            intent.setClass(getActivity(), ActivityCordovaWeb.class);
                            intent.putExtra(ActivityWeb.TAG_TITLE, "");
                            intent.putExtra(ActivityWeb.OPEN_BROWSER, false);
                            startActivity(intent);
                        }
                    });
                } else {
                    topImageView.setOnClickListener(null);
                }
            }
        }

        // isInit is false only before the first initApp; onActivityCreated calls initApp again
        // unguarded, which is a no-op there because pages is then non-null.
        if (!isInit) {
            initApp(savedInstanceState);
        }

        // Measured here, after the posted banner runnable was queued; that runnable runs later on
        // the main thread and so sees this value.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Measures the width again because the banner and top image runnables depend on it.
        super.onActivityCreated(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        toolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        // Zero insets let the custom title layout inside the toolbar span the full width instead
        // of starting after the default navigation inset.
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.setContentInsetsRelative(0, 0);
        toolbar.setContentInsetsAbsolute(0, 0);

        divierText = (FrameLayout) mView.findViewById(R.id.divier);
        ImageButton searchImg = (ImageButton) toolbar.findViewById(
                R.id.imgBtn_actionbar_search);
        ImageButton addImg = (ImageButton) toolbar.findViewById(
                R.id.imgBtn_actionbar_option_add);
        // INVISIBLE keeps the search button's space in the layout, so the title does not shift;
        // only the add button is shown and it opens the same pop-up as the add menu item.
        searchImg.setVisibility(View.INVISIBLE);
        addImg.setVisibility(View.VISIBLE);
        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPopWindow pop = new AppPopWindow(getActivity());
                pop.showPopupWindow(divierText);
            }
        });
        topLineView = (FrameLayout) mView.findViewById(R.id.top_line);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (bar != null) {
            //无图标
            bar.setDisplayShowHomeEnabled(false);
            //不显示返回键
            bar.setDisplayHomeAsUpEnabled(false);
        }
        // The default title is blanked so only the custom common_title TextView shows text.
        toolbar.setTitle("");
        TextView mTextView = (TextView) toolbar.findViewById(R.id.common_title);
        mTextView.setText("工作");
        initApp(savedInstanceState);
    }

    /**
     * Created with the fragment on the main thread, so everything posted to it runs on the UI
     * thread and after the current lifecycle method returns.
     */
    private final Handler handler = new Handler();

    /**
     * Keeps the top image's aspect ratio at full screen width: a 750x300 bitmap on a 1080-pixel
     * screen gets height 1080*300/750 = 432. The resize and setImageBitmap are posted so they run
     * on the main thread.
     */
    private final ImageLoadingListener topImageLoadingListener = new SimpleImageLoadingListener() {

        @Override
        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int bWidth = loadedImage.getWidth();
                    int bHeight = loadedImage.getHeight();
                    int height = screenWidth * bHeight / bWidth;
                    ViewGroup.LayoutParams para = topImageView.getLayoutParams();
                    para.height = height;
                    topImageView.setLayoutParams(para);
                    topImageView.setImageBitmap(loadedImage);
                }
            });
        }
    };

    /**
     * Not a framework override, so the host must forward key-up events. When the grid does not
     * consume the key, the user is sent to the home screen instead of the activity finishing; it
     * always reports the event as handled.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!gridview.onKeyUp(keyCode, event)) {
            Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);

            mHomeIntent.addCategory(Intent.CATEGORY_HOME);
            mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            startActivity(mHomeIntent);
        }
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Set at the end of initApp; onCreateView checks it so a recreated view does not rerun setup.
     */
    private boolean isInit = false;

    /**
     * Runs once per fragment instance, guarded by pages being null; requires mView and gridview to
     * be set, since it attaches the adapter to them.
     */
    private void initApp(Bundle savedInstanceState) {
        if (pages == null) {
            pages = new ArrayList<>();

            adapter = new AppDragDropAdapter(
                    getActivity(), pages);
            // The adapter must be unregistered later, which onDetach and onActivityFinish do.
            LocalAppManager.getInstance().addObserver(adapter);
            gridview.setAdapter(adapter);
            gridview.getDragDropGrid().showDrive(true);
            // 0.7 dp converted to pixels and truncated by the cast, e.g. density 3.0 gives 2.1 and
            // a 2-pixel divider.
            gridview.getDragDropGrid().setDividerWidth((int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.7f,
                            getResources().getDisplayMetrics())
            );
            gridview.getDragDropGrid().setDividerColor(getActivity().getResources().getColor(R.color.line_divier_color));
            mIndicator.setPagedDragDropGridAdapter(adapter);
            mIndicator.setPagedDragDropGrid(gridview);
            gridview.setClickListener(this);
            // Page-change callbacks are required by the interface but do nothing here; the
            // indicator is driven by setPagedDragDropGrid above.
            mIndicator
                    .setOnPageChangeListener(new OnPageChangedListener() {
                        @Override
                        public void scrollRightOnLastPage() {
                        }

                        @Override
                        public void scrollLeftOnFistPage() {
                        }

                        @Override
                        public void onPageChanged(PagedDragDropGrid sender,
                                                  int newPageNumber) {
                        }
                    });

            // Restores the last recommended-app JSON so a configuration change can skip the
            // request below.
            if (savedInstanceState != null) {
                appString = savedInstanceState.getString("app");
            }

            // Posted so the task starts after the grid and indicator setup above has finished; it
            // is built from the adapter, grid and indicator.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    LocalTimeTask task = new LocalTimeTask(getActivity(), adapter, gridview, mIndicator);
                    task.execute();
                }
            });

            // With no cached response the recommended apps are requested; on success the JSON is
            // kept for saved state, merged into LocalAppManager, and a second LocalTimeTask runs
            // over the merged data.
            if (appString == null || appString.equals("")) {
                HttpCallBack callBack = new HttpCallBack() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        appString = result.toJSONString();
                        initAppPages(result);
                        LocalTimeTask task = new LocalTimeTask(getActivity(), adapter, gridview, mIndicator);
                        task.execute();
                    }
                };
                RequestHelper.getRecommendApp(getActivity(), callBack);
            } else {
                // A cached response is not parsed again here; only another LocalTimeTask is run.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        LocalTimeTask task = new LocalTimeTask(getActivity(), adapter, gridview, mIndicator);
                        task.execute();
                    }
                });
            }
            // Set only after all wiring is done, so onCreateView's guard stays false if setup is
            // not reached.
            isInit = true;
        }
    }

    /**
     * Reads the "apps" array of the response and converts it with JsonUtil into AppItem objects.
     */
    private List<AppItem> jsonToList(JSONObject recommendAppJson) {
        JSONArray array = recommendAppJson.getJSONArray("apps");
        return JsonUtil.jsonArrayToList(array);
    }

    /**
     * Merges the recommended apps into LocalAppManager; the returned pages list is the adapter's
     * list unchanged, so the grid picks up changes through its observer registration.
     */
    private List<AppPage> initAppPages(JSONObject recommendAppJson) {
        List<AppItem> recommendApps = jsonToList(recommendAppJson);
        LocalAppManager.getInstance().mergeRecommendApps(getActivity(), recommendApps);
        return pages;
    }

    /**
     * Delegates to LocalAppManager to build pages from the locally stored apps.
     */
    private List<AppPage> initLocalPages() {
        return LocalAppManager.getInstance().initLocalAppPages(getActivity());
    }

    /**
     * The null checks make this safe to call before initApp has created the grid and adapter.
     */
    public void notifyAppMesCount() {
        if (gridview != null && adapter != null) {
            adapter.setChanges();
        }
    }

    /**
     * Unregisters the adapter from LocalAppManager; onDetach does the same, so both may run for
     * one fragment.
     */
    public void onActivityFinish() {
        LocalAppManager.getInstance().deleteObserver(adapter);
    }


    /**
     * Leaves drag-and-drop edit mode when the host pauses, guarded for calls before the grid
     * exists.
     */
    public void onActivityPause() {
        if (gridview != null && gridview.getDragDropGrid() != null) {
            gridview.getDragDropGrid().cancelEditing();
        }
    }

    /**
     * Same as onActivityPause, for callers that need to exit edit mode at other times.
     */
    public void cancelEdits() {
        if (gridview != null && gridview.getDragDropGrid() != null) {
            gridview.getDragDropGrid().cancelEditing();
        }
    }

    /**
     * Needs gridview to be created already; getInt returns 0 when the key is missing, which
     * restores the first page.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        int savedPage = savedInstanceState.getInt(CURRENT_PAGE_KEY);
        gridview.restoreCurrentPage(savedPage);
    }


    @Override
    public void onDetach() {
        // Unregistered before super.onDetach so LocalAppManager no longer notifies an adapter
        // whose fragment is detached.
        LocalAppManager.getInstance().deleteObserver(adapter);
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // appString may be null here, which initApp later treats the same as empty; the page falls
        // back to 0 when the grid was never created.
        outState.putString("app", appString);
        if (gridview != null)
            outState.putInt(CURRENT_PAGE_KEY, gridview.currentPage());
        else
            outState.putInt(CURRENT_PAGE_KEY, 0);
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the activity or other fragments so this tab's toolbar starts with
        // no menu entries.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The add-app item opens the same AppPopWindow as the toolbar's add button, anchored below
        // the divider.
        if (item.getItemId() == R.id.action_add_app) {
            AppPopWindow pop = new AppPopWindow(getActivity());
            pop.showPopupWindow(divierText);
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The tapped view's tag must be the AppItem the adapter bound to it. Empty, "package" and
     * "h5plus" types are handled as installable apps; "h5url" and "weex" open pages after an
     * optional update prompt; any other type does nothing.
     */
    @Override
    public void onClick(View v) {
        AppItem appItem = (AppItem) v.getTag();

        if (TextUtils.isEmpty(appItem.getResourceType()) ||
                appItem.getResourceType().equals("package") ||
                appItem.getResourceType().equals("h5plus")
                ) {
            // An HTML5 item opens as a web page straight away, without checking install or
            // download state.
            if (appItem.isHtml5()) {
                Intent intent = new Intent();
                Uri url = Uri.parse(appItem.getDownloadUrl());
                String sid = url.getQueryParameter("sid");
                if (sid == null) {
                    intent.setData(Uri.parse(appItem.getDownloadUrl()));
                } else {
                    // replaceAll uses the old sid value as the pattern and swaps in the current
                    // session id wherever that text occurs in the URL.
                    intent.setData(Uri.parse(appItem.getDownloadUrl().replaceAll(sid, PortalEnv.getInstance().getSid())));
                }
                intent.setClass(getActivity(), ActivityCordovaWeb.class);
                String appId = "";
                // The real app id, when present, is what the web activity receives as APP_ID;
                // otherwise the catalogue app id is used.
                if (!TextUtils.isEmpty(appItem.getRealAppId())) {
                    appId = appItem.getRealAppId();
                } else {
                    appId = appItem.getAppId();
                }
                intent.putExtra(Const.APP_ID, appId);
                intent.putExtra(ActivityWeb.TAG_TITLE, appItem.getName());
                intent.putExtra(ActivityWeb.OPEN_BROWSER, false);
                startActivity(intent);
                return;
            }
            // Not installed: the tap is routed by the state of any existing downloader for this
            // app id.
            if (!PackageUtil.appInstalled(getActivity(), appItem)) {
                DownloadManager dm = DownloadManager.getInstance();
                Downloader downloader = dm.getDownload(appItem.getAppId());
                // No downloader yet, so a network warning dialog is shown and the download starts
                // only if the user continues.
                if (downloader == null) {
                    DialogUtil.showNetDialog(getActivity(), new DialogCallBack() {
                        @Override
                        public void onContinueButton() {
                            downLoadApp(appItem);
                        }

                        @Override
                        public void onCancelButton() {
                        }
                    });
                } else if (downloader.getState() == 2) {
                    // Path built by concatenation, so getOutputFolder is expected to end with a
                    // separator.
                    String path = downloader.getOutputFolder() + downloader.getFileName();
                    File file = new File(path);
                    if (file.exists()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(UriUtils.getFileUri(MyApplication.getInstance(), new File(downloader.getOutputFolder() +
                                        downloader.getFileName()))
                                , "application/vnd.android.package-archive");
                        // On Android 7.0 and later the installer needs read permission on the URI
                        // handed to it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        // The item is recorded as pending install before the installer starts; the
                        // request code tells upgrades from first installs.
                        LocalAppManager.getInstance().addToInstallApp(appItem);
                        startActivityForResult(intent, appItem.isUpgrade() ? REQUEST_UPDATE : REQUEST_INSTALL);
                    } else {
                        // Downloader in state 2 but the file is gone, so the download is resumed
                        // and the tile marked state 2 again.
                        appItem.setState(2);
                        downloader.resume();
                        gridview.notifyDataSetChanged();
                    }
                } else if (downloader.getState() == 0) {
                    // Downloader in state 0 is paused and the tile marked state 3; any other state
                    // is resumed and marked state 2. Each branch calls notifyDataSetChanged so the
                    // tile redraws.
                    appItem.setState(3);
                    downloader.pause();
                    gridview.notifyDataSetChanged();
                } else {
                    appItem.setState(2);
                    downloader.resume();
                    gridview.notifyDataSetChanged();
                }
            } else {
                // Installed app with an active download (for example an update): the tap pauses it
                // and marks the tile state 3.
                if (DownloadManager.getInstance().containsDownloader(appItem.getAppId()) && appItem.isDownloading()) {
                    Downloader downloader = DownloadManager.getInstance().getDownload(appItem.getAppId());
                    if (appItem.isDownloading()) {
                        downloader.pause();
                        appItem.setState(3);
                    }
                    gridview.notifyDataSetChanged();
                } else if (appItem.getState() == 3) {
                    Downloader downloader = DownloadManager.getInstance().getDownload(appItem.getAppId());
                    if (downloader != null) {
                        downloader.resume();
                        appItem.setState(2);
                        gridview.notifyDataSetChanged();
                    } else {
                        URL verifiedUrl = DownloadManager.verifyURL(appItem.getDownloadUrl());
                        // An invalid URL from verifyURL leaves the tile unchanged.
                        if (verifiedUrl != null) {
                            String fName;
                            // h5plus packages are saved as "<appId>.zip"; other types take their
                            // name from DownloadManager.getFileName.
                            if (!TextUtils.isEmpty(appItem.getResourceType()) && appItem.getResourceType().equals("h5plus")) {
                                fName = appItem.getAppId() + ".zip";
                            } else {
                                fName = DownloadManager.getFileName(appItem.getAppId());
                            }
                            downloader = DownloadManager.getInstance().createDownload(
                                    getActivity(),
                                    appItem.getAppId(),
                                    verifiedUrl,
                                    DownloadManager.getDefaultDownloadFolder(getActivity()),
                                    fName, 0, appItem);
                            // The cast narrows the item size to int for the downloader.
                            downloader.setFileSize((int) appItem.getSize());
                            downloader.download();
                            appItem.setState(2);
                            gridview.notifyDataSetChanged();
                        }
                    }
                } else if (appItem.isSso()) {
                    // newItem is the pending version info from PortalEnv, localItem the stored
                    // copy; either may be null, in which case no update prompt is shown.
                    final AppItem newItem = PortalEnv.getInstance().getNewVerInfo(appItem.getAppId());
                    final AppItem localItem = LocalAppManager.getInstance().getAppById(appItem.getAppId());

                    String packageName = "";
                    if (!TextUtils.isEmpty(appItem.getRealAppId())) {
                        packageName = appItem.getRealAppId();
                    } else {
                        packageName = appItem.getAppId();
                    }
                    // A "package" app whose installed version already equals the new version is
                    // opened directly, since the device already has the update.
                    if ((!TextUtils.isEmpty(appItem.getResourceType()) && appItem.getResourceType().equals("package")) &&
                            newItem != null &&
                            newItem.getVersion().equals(PackageUtil.getAppVersion(getActivity(), packageName))
                            ) {
                        openApp(appItem);
                    } else if (newItem != null &&
                            localItem != null &&
                            !newItem.getVersion().equals(localItem.getVersion())
                            ) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                        builder.setTitle("更新提示");
                        builder.setMessage(appItem.getName() + " 有新版本!是否更新?");
                        builder.setPositiveButton("更新",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        //同意弹出网络提示
                                        dialog.dismiss();
                                        DialogUtil.showNetDialog(getActivity(), new DialogCallBack() {
                                            @Override
                                            public void onContinueButton() {
                                                //继续更新
                                                if (appItem.getState() == 4) {
                                                    DownloadManager dm = DownloadManager.getInstance();
                                                    final Downloader downloader = dm.getDownload(appItem.getAppId());
                                                    if (downloader != null) {
                                                        String path = downloader.getOutputFolder() + downloader.getFileName();
                                                        File file = new File(path);
                                                        if (file.exists()) {
                                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                                            intent.setDataAndType(UriUtils.getFileUri(MyApplication.getInstance(), new File(downloader.getOutputFolder() +
                                                                            downloader.getFileName()))
                                                                    , "application/vnd.android.package-archive");
                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                            }
                                                            LocalAppManager.getInstance().addToInstallApp(appItem);
                                                            // Always REQUEST_UPDATE here, because this path is
                                                            // reached only from the update prompt.
                                                            startActivityForResult(intent, REQUEST_UPDATE);
                                                        } else {
                                                            downLoadApp(newItem);
                                                        }
                                                    } else {
                                                        downLoadApp(newItem);
                                                    }
                                                } else {
                                                    downLoadApp(newItem);
                                                }
                                            }

                                            @Override
                                            public void onCancelButton() {
                                                //取消 无用
                                            }
                                        });
                                    }
                                });

                        builder.setNegativeButton("暂不更新",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        //取消更新
                                        openApp(appItem);
                                        dialog.dismiss();
                                    }
                                });
                        // 显示
                        builder.show();
                    } else {//更新逻辑结束
                        // No pending update, or version info missing, so the app opens normally.
                        openApp(appItem);

                    }
                } else {
                    String packageName = "";
                    // Installed app that is not SSO: launched through its launcher activity, and
                    // only when a real app id is set.
                    if (appItem.getRealAppId() != null) {
                        packageName = appItem.getRealAppId();
                        startAppByPackageName(packageName);
                    }
                }
            }
        } else {
            if (appItem.getResourceType().equals("h5url")) {
                final AppItem newItem = PortalEnv.getInstance().getNewVerInfo(appItem.getAppId());
                // For h5url the pending version is compared with the tapped item's own version,
                // not with LocalAppManager's copy.
                if (newItem != null &&
                        !newItem.getVersion().equals(appItem.getVersion())
                        ) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                    builder.setTitle("更新提示");
                    builder.setMessage(appItem.getName() + " 有新版本!是否更新?");
                    builder.setPositiveButton("更新",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    //下载的app修改实际版本号
                                    AppItem appItemLocal = LocalAppManager.getInstance().getAppById(newItem.getAppId());
                                    appItemLocal.setInstalled(true);
                                    appItemLocal.setVersion(newItem.getVersion() == null ? "" : newItem.getVersion());
                                    appItemLocal.setName(newItem.getName() == null ? "" : newItem.getName());
                                    appItemLocal.setIconUrl(newItem.getIconUrl() == null ? "" : newItem.getIconUrl());
                                    appItemLocal.setDownloadUrl(newItem.getDownloadUrl() == null ? "" : newItem.getDownloadUrl());
                                    appItemLocal.setSso(newItem.isSso());
                                    appItemLocal.setCascadeRemove(newItem.isCascadeRemove());
                                    appItemLocal.setAutoDistribute(newItem.isAutoDistribute());
                                    LocalAppManager.getInstance().saveLocalAppPages();

                                    // Removing the version info stops the next tap from prompting
                                    // again for the same update.
                                    PortalEnv.getInstance().removeVerInfo(newItem.getAppId());

                                    // Opens the new item so its updated URL is used.
                                    openH5Web(newItem);
                                    dialog.dismiss();
                                }
                            });

                    builder.setNegativeButton("暂不更新",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    //取消更新
                                    openH5Web(appItem);
                                    dialog.dismiss();
                                }
                            });
                    // 显示
                    builder.show();

                } else {
                    openH5Web(appItem);
                }
            } else if (appItem.getResourceType().equals("weex")) {

                // Same update flow as h5url, but the page opens in WeexActivity.
                final AppItem newItem = PortalEnv.getInstance().getNewVerInfo(appItem.getAppId());
                if (newItem != null &&
                        !newItem.getVersion().equals(appItem.getVersion())
                        ) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                    builder.setTitle("更新提示");
                    builder.setMessage(appItem.getName() + " 有新版本!是否更新?");
                    builder.setPositiveButton("更新",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    //下载的app修改实际版本号
                                    AppItem appItemLocal = LocalAppManager.getInstance().getAppById(newItem.getAppId());
                                    appItemLocal.setInstalled(true);
                                    appItemLocal.setVersion(newItem.getVersion() == null ? "" : newItem.getVersion());
                                    appItemLocal.setName(newItem.getName() == null ? "" : newItem.getName());
                                    appItemLocal.setIconUrl(newItem.getIconUrl() == null ? "" : newItem.getIconUrl());
                                    appItemLocal.setDownloadUrl(newItem.getDownloadUrl() == null ? "" : newItem.getDownloadUrl());
                                    appItemLocal.setSso(newItem.isSso());
                                    appItemLocal.setCascadeRemove(newItem.isCascadeRemove());
                                    appItemLocal.setAutoDistribute(newItem.isAutoDistribute());
                                    // Persists the updated stored item before the version info is
                                    // dropped.
                                    LocalAppManager.getInstance().saveLocalAppPages();

                                    PortalEnv.getInstance().removeVerInfo(newItem.getAppId());

                                    openWeexWeb(newItem);
                                    dialog.dismiss();
                                }
                            });

                    builder.setNegativeButton("暂不更新",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    //取消更新
                                    openWeexWeb(appItem);
                                    dialog.dismiss();
                                }
                            });
                    // 显示
                    builder.show();

                } else {
                    openWeexWeb(appItem);
                }
            }
        }
    }

    /**
     * Marks the app installed in LocalAppManager, adding it when unknown and saving the existing
     * entry otherwise, then opens its URL in ActivityCordovaWeb with the current session id and
     * app id.
     */
    private void openH5Web(AppItem appItem) {
        if (!LocalAppManager.getInstance().containsApp(appItem)) {
            appItem.setInstalled(true);
            LocalAppManager.getInstance().addAppItem(appItem);
        } else {
            LocalAppManager.getInstance().getAppById(appItem.getAppId()).setInstalled(true);
            LocalAppManager.getInstance().saveLocalAppPages();
        }
        Intent intent = new Intent();
        Uri url = Uri.parse(appItem.getDownloadUrl());
        String sid = url.getQueryParameter("sid");
        String tempSid = PortalEnv.getInstance().getSid();
        if (sid == null) {
            intent.setData(Uri.parse(appItem.getDownloadUrl()));
        } else {
            // Same sid substitution as in onClick: the old value is the pattern and every match
            // becomes the current session id.
            intent.setData(Uri.parse(appItem.getDownloadUrl().replaceAll(sid, PortalEnv.getInstance().getSid())));
        }
        intent.setClass(getActivity(), ActivityCordovaWeb.class);
        String appId = "";
        if (!TextUtils.isEmpty(appItem.getRealAppId())) {
            appId = appItem.getRealAppId();
        } else {
            appId = appItem.getAppId();
        }
        intent.putExtra(Const.APP_ID, appId);
        intent.putExtra(ActivityWeb.OPEN_BROWSER, false);
        intent.putExtra(ActivityWeb.TAG_TITLE, appItem.getName());
        startActivity(intent);
    }

    /**
     * Unlike openH5Web, this does no install bookkeeping and passes no title or app id; only the
     * URL, with its sid value swapped, reaches WeexActivity.
     */
    private void openWeexWeb(AppItem appItem) {
        Intent intent = new Intent();
        Uri url = Uri.parse(appItem.getDownloadUrl());
        String sid = url.getQueryParameter("sid");
        if (sid == null) {
            intent.setData(Uri.parse(appItem.getDownloadUrl()));
        } else {
            intent.setData(Uri.parse(appItem.getDownloadUrl().replaceAll(sid, PortalEnv.getInstance().getSid())));
        }
        intent.setClass(getActivity(), WeexActivity.class);
        startActivity(intent);
    }

    /**
     * Creates and starts a download for the item's URL and marks the tile state 2; an invalid URL
     * does nothing.
     */
    private void downLoadApp(AppItem appItem) {
        URL verifiedUrl = DownloadManager.verifyURL(appItem.getDownloadUrl());
        if (verifiedUrl != null) {
            DownloadManager dm = DownloadManager.getInstance();
            String fName;
            if (!TextUtils.isEmpty(appItem.getResourceType()) && appItem.getResourceType().equals("h5plus")) {
                fName = appItem.getAppId() + ".zip";
            } else {
                fName = DownloadManager.getFileName(appItem.getAppId());
            }
            Downloader download = dm.createDownload(
                    getActivity(),
                    appItem.getAppId(),
                    verifiedUrl,
                    DownloadManager.getDefaultDownloadFolder(getActivity()),
                    fName, 0, appItem);
            // The item size is narrowed to int before being handed to the downloader.
            download.setFileSize((int) appItem.getSize());
            download.download();
            appItem.setState(2);
            DownloadItem downloadItem = new DownloadItem();
            downloadItem.setAppId(appItem.getAppId());
            downloadItem.setDownloadUrl(appItem.getDownloadUrl());
            gridview.notifyDataSetChanged();
        }
    }

    /**
     * Derives the key from MD5.MD5_32 of the app id followed by the device id and passes it with
     * the app id to Crypto.encrypt; the same app on the same device always yields the same input.
     */
    private String generateSecretKey(String appId) {
        String deviceId = PortalEnv.getInstance().getDevice().getDeviceId();
        return Crypto.encrypt(getActivity(), appId, MD5.MD5_32(appId + deviceId));
    }


    /**
     * Launches the package's first launcher activity through an explicit component. An unknown
     * package prints the exception and returns without feedback.
     */
    private void startAppByPackageName(String packageName) {
        PackageInfo pi = null;
        try {
            pi = getActivity().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);

        List<ResolveInfo> apps = getActivity().getPackageManager().queryIntentActivities(resolveIntent, 0);

        // A package with no launcher activity is silently not started.
        if (apps.size() > 0) {
            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                String resolvedPackage = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;

                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                ComponentName cn = new ComponentName(resolvedPackage, className);

                launchIntent.setComponent(cn);
                startActivity(launchIntent);
            }
        }
    }

    /**
     * "package" or null-type apps are started with session extras and their use is reported;
     * h5plus apps open in WebappActivity; any other type does nothing.
     */
    private void openApp(AppItem appItem) {
        if (appItem.getResourceType() == null || appItem.getResourceType().equals("package")) {
            // This one package id is launched through its launcher activity with no session
            // extras, and only when a real app id is set.
            if (appItem.getAppId().equals("com.evvalio.apps.wpswork.android")) {
                if (!TextUtils.isEmpty(appItem.getRealAppId())) {
                    startAppByPackageName(appItem.getRealAppId());
                }
            } else {
                // The real app id is used as the intent action while the target package falls back
                // to the app id, so the target app must declare an activity for that action.
                Intent intent = new Intent(appItem.getRealAppId());
                String targetPackage;
                if (!TextUtils.isEmpty(appItem.getRealAppId())) {
                    targetPackage = appItem.getRealAppId();
                } else {
                    targetPackage = appItem.getAppId();
                }
                intent.setPackage(targetPackage);
                // The session id is sent under "token", "sid" and "tokenId", and the domain under
                // both "domain" and "server", so receivers reading any of those names get a value.
                intent.putExtra("domain", PortalEnv.getInstance().getDomain(getActivity()));
                intent.putExtra("token", PortalEnv.getInstance().getSid());
                intent.putExtra("server", PortalEnv.getInstance().getDomain(getActivity()));
                intent.putExtra("sid", PortalEnv.getInstance().getSid());
                intent.putExtra("uid", PortalEnv.getInstance().getUser().getUid());
                intent.putExtra("secretKey", generateSecretKey(appItem.getAppId()));
                intent.putExtra("tokenId", PortalEnv.getInstance().getSid());
                intent.putExtra("cookie", PreferenceHelper.getWebCookie(MyApplication.getInstance()));
                intent.putExtra("username", PortalEnv.getInstance().getUser().getUserName());
                try {
                    startActivity(intent);
                    // Usage is reported only after startActivity succeeds; if it throws, the catch
                    // below skips the report.
                    AslpCallBack aslpCallBack = new CallBackWithProgress(getActivity()) {
                        @Override
                        protected void onSuccess(JSONObject jsonResult) {

                        }

                        @Override
                        protected void onFail(int code, String failerMsg) {
                            // Fail codes 772 and 773 flag the item as paused or uninstalled with
                            // the server message and push the change to LocalAppManager; other
                            // codes change nothing.
                            if (code == 772) {
                                appItem.setPause(true);
                                appItem.setPauseErrorMessage(failerMsg);
                                LocalAppManager.getInstance().updateAppItem(appItem);
                            } else if (code == 773) {
                                appItem.setUninstall(true);
                                appItem.setUninstallErrorMessage(failerMsg);
                                LocalAppManager.getInstance().updateAppItem(appItem);
                            }
                        }

                    };
                    RequestHelper.appUsed(getActivity(), appItem.getAppId(), PortalEnv.getInstance().getDevice().getDeviceId(),
                            appItem.getVersion(), aslpCallBack);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (appItem.getResourceType().equals("h5plus")) {
            // The cookie is a separate extra, while the session values go inside the "args" JSON
            // string.
            Intent intent = new Intent(getActivity(), WebappActivity.class);
            intent.putExtra("appId", appItem.getAppId());
            // 传递参数
            JSONObject args = new JSONObject();
            args.put("server", PortalEnv.getInstance().getDomain(getActivity()));
            args.put("sid", PortalEnv.getInstance().getSid());
            args.put("tokenId", PortalEnv.getInstance().getSid());
            args.put("uid", PortalEnv.getInstance().getUser().getUid());
            args.put("secretKey", generateSecretKey(appItem.getAppId()));
            intent.putExtra("cookie", PreferenceHelper.getWebCookie(MyApplication.getInstance()));
            intent.putExtra("args", args.toJSONString());
            startActivity(intent);
        }

    }


    /**
     * Autoplay is enabled only when there is more than one image; each image is loaded with Glide,
     * using the banner drawable as both placeholder and error image.
     */
    private void loadData(BGABanner banner, int count, List<String> imgs, final List<String> links) {
        banner.setAutoPlayAble(count > 1);
        banner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                itemView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Glide is given the application context, so loads are not tied to this fragment's
                // lifecycle.
                Glide.with(MyApplication.getInstance())
                        .load(model)
                        .apply(new RequestOptions()
                                .error(R.drawable.banner)
                                .placeholder(R.drawable.banner))
                        .into(itemView);
            }
        });
        banner.setDelegate(new BGABanner.Delegate<ImageView, String>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, String model, int position) {
                // links is indexed by the same position as the images, so an empty link makes that
                // slide not clickable.
                if (!TextUtils.isEmpty(links.get(position))) {
                    try {
                        Intent intent = new Intent();
                        Uri url = Uri.parse(links.get(position));
                        String sid = url.getQueryParameter("sid");
                        if (sid == null) {
                            intent.setData(Uri.parse(links.get(position)));
                        } else {
                            // Same sid rewrite as the single top image: the prefix is kept and
                            // only the value is replaced.
                            intent.setData(Uri.parse(links.get(position).replaceAll("([?&]sid=)[^&#]*", "$1" + Matcher.quoteReplacement(PortalEnv.getInstance().getSid()))));
                        }
                        intent.setClass(getActivity(), ActivityCordovaWeb.class);
                        intent.putExtra(ActivityWeb.TAG_TITLE, "");
                        intent.putExtra(ActivityWeb.OPEN_BROWSER, false);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The image URLs become the models passed to fillBannerItem.
        banner.setData(imgs, null);
    }

}
