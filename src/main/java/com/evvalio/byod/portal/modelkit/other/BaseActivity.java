/*
 * Shared base for the app's screens. onCreate restores the portal session from a saved bundle,
 * enrolls the activity with the application, registers a screen-state receiver and the EventBus
 * subscriber, then calls the onCheck hook; onDestroy undoes both registrations. onStart builds a
 * watermark overlay once per instance from a stored "@"-separated template, resolving each segment
 * against the logged-in user through getMarkText and publishing the result to PortalEnv and
 * PlatformInfo. Subclasses call setContentView and then setUpToolBar to get a toolbar with a back
 * button.
 */
package com.evvalio.byod.portal.modelkit.other;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.byod.portal.util.UtilDate;
import com.evvalio.modules.choosepersonmodule.util.PlatformInfo;
import com.cn.watermark.MarkConst;
import com.cn.watermark.WaterMarkDrawable;
import com.finddreams.languagelib.MultiLanguageUtil;
import com.finddreams.languagelib.OnChangeLanguageEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity  {


    ScreenReceiver mScreenReceiver;
    /**
     * Set once the watermark view is attached, so later onStart calls, such as returning from
     * another screen, do not stack a second overlay on the content root.
     */
    private boolean isAdd = false;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the system recreated the activity. The session is restored from
        // it unless a back-login listener exists and reports that the error-login flow must run
        // instead.
        if (savedInstanceState != null) {
            if (AwsClient.getInstance()
                    .getAwsBackLoginListener() == null || !AwsClient.getInstance()
                    .getAwsBackLoginListener()
                    .isNeedExecuteErrorLogin(this)) {
                PortalEnv.getInstance().onRestoreInstanceState(savedInstanceState);
            }

        }
        MyApplication.getInstance().addActivity(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mScreenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.USER_PRESENT");
        // The receiver's onReceive is empty, so these screen on, screen off and user-present
        // broadcasts are received with no effect. It is unregistered in onDestroy.
        registerReceiver(mScreenReceiver, filter);
        // Guarded because onStart repeats the same registration, and EventBus throws when an
        // already-registered subscriber registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Called last, after all registrations, so an overriding subclass runs with the activity
        // already enrolled. The default does nothing.
        onCheck();
    }

    public void onCheck() {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the activity's resources use the language chosen through
        // MultiLanguageUtil.
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(newBase));
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate: the session state goes into the same bundle the
        // system hands back on recreation.
        PortalEnv.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // Marks this as the foreground activity on every resume, not only on creation.
        MyApplication.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mScreenReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status bar height dimension by name. Returns 0 when the resource
        // id is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returns null when the layout has no R.id.toolbar or no action bar results, so callers must
     * set content first and check the result. The navigation click closes the activity, and
     * subclasses can replace that listener.
     */
    protected ActionBar setUpToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar == null)
            return null;
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null)
            return null;
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        return actionBar;
    }

    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent-status bit and leaves the other window flags
            // intact.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        // The color is refreshed on every start, even when the overlay already exists.
        MarkConst.markTextColor = PreferenceHelper.gettWaterColor(MyApplication.getInstance());
        // Runs only while no overlay has been added, the stored template is non-empty and a user
        // is logged in. getMarkText dereferences that user.
        if (!isAdd && !TextUtils.isEmpty(PreferenceHelper.gettWatermark(MyApplication.getInstance())) && PortalEnv.getInstance().getUser()!=null) {
            String waterStr = PreferenceHelper.gettWatermark(MyApplication.getInstance());
            ArrayList<String> marks = new ArrayList<>();
            // A template without "@" yields no marks, so an empty list is published and no overlay
            // is drawn. Splitting "@uid@company" gives "", "uid" and "company"; the leading empty
            // piece maps to "" and is skipped.
            if (waterStr.contains("@")) {
                String[] waterArray = waterStr.split("@");

                boolean isExist = false;
                // When both placeholders are present, the uid segment carries "uid name" and the
                // username segment resolves to "" and is dropped, so the two appear on one line.
                if (waterStr.contains("@uid") && waterStr.contains("@username")) {
                    isExist = true;
                }

                for (int i = 0; i < waterArray.length; i++) {
                    String water = getMarkText(waterArray[i], isExist);
                    if (!TextUtils.isEmpty(water))
                        marks.add(water);
                }
            }
            // The stored marks keep the "currenttime_" prefix. Only the copy built below is drawn.
            PortalEnv.getInstance().setMarks(marks);
            PlatformInfo.getInstance().setMarks(marks);

            // Displayed copy: the "currenttime_" placeholder is replaced with the plain current time
            ArrayList<String> ms = new ArrayList<String>();
            ms.addAll(marks);
            int index = -1;
            // Keeps the last matching index, so if several segments resolve to the current time,
            // only the last one loses its prefix.
            for (int i = 0; i < ms.size(); i++) {
                if (ms.get(i).startsWith("currenttime_")) {
                    index = i;
                }
            }

            if (index >= 0) {
                ms.set(index, UtilDate.getTimeStr(System.currentTimeMillis()));
            }

            // Tests marks rather than ms, but both have the same size, since ms is a copy with at
            // most one entry replaced.
            if (marks.size() > 0) {
                ViewGroup rootView = getRootView(BaseActivity.this);

                // Inflated without a parent and appended to android.R.id.content, so it sits above
                // the activity's own layout.
                View framView = LayoutInflater.from(BaseActivity.this).inflate(R.layout.layout_watermark, null);
                View waterView = framView.findViewById(R.id.water_mark);
                WaterMarkDrawable drawable = new WaterMarkDrawable(ms, getResources().getColor(R.color.text_gray1), 40, getResources().getColor(R.color.transparent));
                // setBackground exists from API 16 on. Older releases fall back to
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    waterView.setBackground(drawable);
                } else {
                    waterView.setBackgroundDrawable(drawable);
                }
                rootView.addView(framView);

                isAdd = true;
            }
        }
        // The overlay is attached before super.onStart. The EventBus guard keeps this registration
        // from repeating the one made in onCreate.
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Maps one template segment by substring, and the first match wins in the order uid, username,
     * company, department, logintime, currenttime. Any other segment is returned unchanged. The
     * user-based cases need a logged-in user. Example: "uid" with isExist true gives the uid, a
     * space, then the user name.
     */
    public String getMarkText(String text, boolean isExist) {

        String newStr = text;

        if (text.contains("uid")) {
            if (isExist) {
                newStr = PortalEnv.getInstance().getUser().getUid() + " " + PortalEnv.getInstance().getUser().getUserName();
            } else {
                newStr = PortalEnv.getInstance().getUser().getUid();
            }
        } else if (text.contains("username")) {
            if (isExist) {
                newStr = "";
            } else {
                newStr = PortalEnv.getInstance().getUser().getUserName();
            }
        } else if (text.contains("company")) {
            newStr = PortalEnv.getInstance().getUser().getCompany();
        } else if (text.contains("department")) {
            newStr = PortalEnv.getInstance().getUser().getDepartment();
        } else if (text.contains("logintime")) {
            // A login time of 0 or less yields "", which the caller skips.
            newStr = PortalEnv.getInstance().getLoginTime() > 0 ? UtilDate.getTimeStr(PortalEnv.getInstance().getLoginTime()) : "";
        } else if(text.contains("currenttime")) {
           // The prefix tags this entry so onStart can find it and put a fresh time in the
           // displayed copy.
           String currentTtme  ="currenttime_"+UtilDate.getTimeStr(System.currentTimeMillis());
            newStr =currentTtme;
        }

        return newStr;
    }

    /**
     * Returns the framework content container that holds the view passed to setContentView.
     */
    protected static ViewGroup getRootView(Activity context) {
        return (ViewGroup) context.findViewById(android.R.id.content);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeLanguageEvent(OnChangeLanguageEvent event) {
        // Runs on the main thread for each language-change event but only writes a debug log.
        Log.d("onchange", "ChangeLanguage");
    }
}
