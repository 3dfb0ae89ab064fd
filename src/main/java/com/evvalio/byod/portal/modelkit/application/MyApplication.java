/*
 * Sets up what every screen relies on before the first activity starts. In onCreate the lifecycle
 * callback that prunes the screen list is registered first, then the client context, then the
 * image loader, and last, if an IM key was stored, push and IM. The screen list and current screen
 * are filled from outside through addActivity and setCurrentActivity, and emptied by the destroy
 * callback and exitApp. getInstance is null until onCreate runs.
 */
package com.evvalio.byod.portal.modelkit.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvalio.byod.portal.modelkit.common.util.OAImageLoader;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.callback.HuaweiConnectCallback;
import com.evvalio.byod.portal.modellib.model.Device;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.huawei.hms.api.HuaweiApiClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The application class (named in the manifest). It sets up what every screen relies on before
 * the first activity starts: the client context and language (AwsClient), the shared image
 * loader, and, for a user who has logged in before, push and the IM client. It also keeps the
 * list of open screens, so that logout and exit can close them all.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    /**
     * Screens registered by BaseActivity in onCreate; a screen leaves the list when destroyed.
     */
    private final List<Activity> activities = new ArrayList<>();

    /**
     * The screen last resumed; cleared when that screen is destroyed.
     */
    private Activity currentActivity;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Only the destroy hook does work; adding screens and setting the current one happen in
        // the screens themselves.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Without this removal, destroyed screens would stay in the list and exitApp would
                // call finish on them again.
                activities.remove(activity);
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
        // Keeps the application context, sets the chosen language and registers the app install
        // receiver. PortalEnv writes its settings through this context, so it comes first.
        AwsClient.initApplication(this);
        // The lists read the shared loader's memory cache directly, so it must be set up before any
        // screen draws an image.
        OAImageLoader.getInstance().init(this);
        // A user who logged in before has an IM key stored: push and the IM client are set up at
        // once, so a notification or conversation opened before the home screen finds them ready.
        // The home screen runs the same init again after login, which switches to the current key.
        String rongImAppKey = PreferenceHelper.getRongImAppKey(this);
        // An empty key means no earlier login, so push and IM stay off until the home screen sets
        // them up.
        if (!TextUtils.isEmpty(rongImAppKey)) {
            // The stored servers go into PortalEnv before AwsClient.init, which reads its settings
            // from there.
            PortalEnv.getInstance().setRongImAppKey(rongImAppKey);
            PortalEnv.getInstance().setNaviServer(PreferenceHelper.getNaviServer(this));
            PortalEnv.getInstance().setFileServer(PreferenceHelper.getFileServer(this));
            AwsClient.init(this);
        }
    }

    public void addActivity(Activity activity) {
        // The same activity object is added only once; a recreated screen is a new object and gets
        // its own entry.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * Finishes every open screen. The callers start the login screen right after.
     */
    public void exitApp() {
        // This loop iterates over a copy, so a destroy callback that changes the list cannot cause
        // a ConcurrentModificationException here.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is emptied at once, because destroy callbacks arrive later; their removals then
        // find nothing to remove.
        activities.clear();
        currentActivity = null;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    /**
     * This device as the portal server knows it: brand, model, phone or tablet, OS and the
     * stored device id (created once and kept in preferences).
     */
    public Device getDevice() {
        return AwsClient.getInstance().getDevice(this);
    }

    /**
     * The Huawei push client, or null when Huawei push was not set up on this device.
     */
    public HuaweiApiClient getClient() {
        return HuaweiConnectCallback.getInstance().getClient();
    }

    /**
     * The image loader keeps a bitmap in memory under its URL plus the size it was decoded at.
     * Returns the key of a bitmap held for this URL, or the URL itself when none is held ("" for
     * no URL, since the memory cache takes no null key).
     */
    public String toImageLoaderKey(String url) {
        // getMemoryCache needs an initialised loader, so before init the URL is returned as it is.
        if (!TextUtils.isEmpty(url) && ImageLoader.getInstance().isInited()) {
            List<String> keys = MemoryCacheUtil.findCacheKeysForImageUri(url, ImageLoader.getInstance().getMemoryCache());
            if (keys != null && !keys.isEmpty()) {
                return keys.get(0);
            }
        }
        return url == null ? "" : url;
    }
}
