/*
 * Shows a Weex page in a title-less activity, taking the URL from the launching intent's data and
 * rendering it with PortalEnv's session id, user id and domain. A progress bar and tip are shown
 * while loading; onRenderSuccess hides them, and onException shows either the network-error text
 * or "render error:" plus the message. Tapping the tip calls WXSDKEngine.reload, while a local
 * "js_framework_reload" broadcast creates a new instance and re-renders the stored URL. onStart
 * adds a PlatformInfo watermark at most once per instance; unlike WeexActivity there is no
 * onResume refresh.
 */
package com.evvalio.byod.portal.modelkit.common.weex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.weex.extend.adapter.NavigatorAdapter;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.modules.choosepersonmodule.util.PlatformInfo;
import com.alibaba.weex1.commons.AbstractWeexActivity;
import com.cn.watermark.WaterMarkDrawable;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXSoInstallMgrSdk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WeexNavActivity extends AbstractWeexActivity {

    private BroadcastReceiver mReloadReceiver;
    /**
     * Taken from the intent data in onCreate and rendered again by the reload receiver.
     */
    private String weexUrl;
    private ProgressBar mProgressBar;
    private TextView mTipView;
    /**
     * Static and shared across all instances; setting it false turns off the watermark in onStart.
     */
    public static boolean isShowMark = true;
    /**
     * Becomes true after the overlay is attached and is never reset, so each instance gets one
     * watermark.
     */
    private boolean isAdd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is added to the window, hence before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weex);
        WXSDKEngine.setActivityNavBarSetter(new NavigatorAdapter());
        setContainer((ViewGroup) findViewById(R.id.index_container));
        mProgressBar = (ProgressBar) findViewById(R.id.index_progressBar);
        mTipView = (TextView) findViewById(R.id.index_tip);
        mProgressBar.setVisibility(View.VISIBLE);
        mTipView.setVisibility(View.VISIBLE);
        // Unsupported CPUs end setup here, with no receiver registered and no page rendered.
        if (!WXSoInstallMgrSdk.isCPUSupport()) {
            mProgressBar.setVisibility(View.INVISIBLE);
            return;
        }
        // Rendering needs getUser().getUid(), so a missing user or missing intent data finishes
        // the activity instead.
        if (getIntent().getData() != null && PortalEnv.getInstance().getUser() != null) {
            weexUrl = getIntent().getData().toString();
        } else {
            finish();
            return;
        }
        // Re-creates the Weex instance and renders weexUrl once more, showing progress again.
        mReloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                createWeexInstance();
                renderPageByURL(weexUrl, null, PortalEnv.getInstance().getSid(), PortalEnv.getInstance().getUser().getUid(), PortalEnv.getInstance().getDomain(WeexNavActivity.this));
                mProgressBar.setVisibility(View.VISIBLE);
            }
        };

        // Registered only after a URL and user are known; removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReloadReceiver, new IntentFilter("js_framework_reload"));
        mTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXSDKEngine.reload();
            }
        });
        renderPageByURL(weexUrl, null, PortalEnv.getInstance().getSid(), PortalEnv.getInstance().getUser().getUid(), PortalEnv.getInstance().getDomain(this));
    }

    /**
     * Renders the given URL in place, skipping null or empty input; weexUrl keeps the original
     * value.
     */
    public void loadOtherUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            renderPageByURL(url, null, PortalEnv.getInstance().getSid(), PortalEnv.getInstance().getUser().getUid(), PortalEnv.getInstance().getDomain(this));
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        super.onRenderSuccess(instance, width, height);
        mProgressBar.setVisibility(View.GONE);
        mTipView.setVisibility(View.GONE);
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        super.onException(instance, errCode, msg);
        mProgressBar.setVisibility(View.GONE);
        mTipView.setVisibility(View.VISIBLE);
        // Null-tolerant comparison; only "wx_network_error" maps to portal_net_err.
        if (TextUtils.equals(errCode, "wx_network_error")) {
            mTipView.setText(R.string.portal_net_err);
        } else {
            // Other errors show the message behind a "render error:" prefix.
            mTipView.setText("render error:" + msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReloadReceiver);
    }

    @Override
    public void onStart() {
        if (isShowMark) {
            if (!isAdd) {
                // Without marks nothing is attached and isAdd stays false, so a later onStart
                // retries.
                if (PlatformInfo.getInstance().getMarks() != null && PlatformInfo.getInstance().getMarks().size() > 0) {
                    //添加水印
                    ViewGroup rootView = getRootView(this);
                    View framView = LayoutInflater.from(this).inflate(com.evvalio.libs.choosepersonlib.R.layout.layout_watermark, null);
                    View waterView = framView.findViewById(com.evvalio.libs.choosepersonlib.R.id.water_mark);
                    int currentTimeIndex = -1;
                    // If several marks start with "currenttime_", only the last match is swapped
                    // for the formatted current time.
                    for (int i = 0; i < PlatformInfo.getInstance().getMarks().size(); i++) {
                        String mark = (String) PlatformInfo.getInstance().getMarks().get(i);
                        if (mark.startsWith("currenttime_")) {
                            currentTimeIndex = i;
                        }
                    }
                    // Copying keeps the shared PlatformInfo list unchanged between calls.
                    ArrayList<String> marks = new ArrayList<>();
                    marks.addAll(PlatformInfo.getInstance().getMarks());
                    if(currentTimeIndex >= 0){
                        marks.set(currentTimeIndex,getTimeStr(System.currentTimeMillis()));
                    }

                    WaterMarkDrawable waterMark = new WaterMarkDrawable(
                            marks,
                            getResources().getColor(com.evvalio.libs.choosepersonlib.R.color.bg_mark),
                            40,
                            getResources().getColor(com.evvalio.libs.choosepersonlib.R.color.transparent));
                    // API 16 and above use setBackground, earlier versions setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= 16) {
                        waterView.setBackground(waterMark);
                    } else {
                        waterView.setBackgroundDrawable(waterMark);
                    }
                    // Appended last to the content root so it sits above the page.
                    rootView.addView(framView);
                    isAdd = true;
                }
            }
        }
        super.onStart();
    }
    /**
     * Returns the activity's content root, the parent of the inflated layout.
     */
    protected static ViewGroup getRootView(Activity context) {
        return ((ViewGroup) context.findViewById(android.R.id.content));
    }

    /**
     * Builds a "yyyy-MM-dd HH:mm" string in the default locale and time zone.
     */
    public static String getTimeStr(long timeStamp){
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");//設置日期格式
        return sdf.format(new Date(timeStamp));
    }
}
