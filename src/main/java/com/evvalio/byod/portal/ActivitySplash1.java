/*
 * Shows a splash image sized to the screen, then drives an automatic sign-in with the domain, user
 * ID and password handed in through the launching intent. After the READ_PHONE_STATE permission is
 * granted, getPoliceAdmin fetches the server config. Depending on its mdmEnabled flag, it either
 * drops device-admin rights or asks the user to grant them, and only then calls login. The admin
 * prompt's answer comes back through onActivityResult, which either ends the activity or continues
 * to login. The intent values are kept in fields so these asynchronous callbacks can reach them,
 * and a successful login opens ActivityHome and closes this screen.
 */
package com.evvalio.byod.portal;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.http.HttpCallBack;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.common.policy.PolicyManagerUtil;
import com.evvalio.byod.portal.modelkit.common.util.OAImageLoader;
import com.evvalio.byod.portal.modelkit.common.util.PermissionHintUtil;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.receiver.ReceiverAdmin;
import com.evvalio.byod.portal.modellib.model.User;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.sql.Date;
import java.util.HashSet;
import java.util.Set;

public class ActivitySplash1 extends BaseActivity {
    /**
     * These stay empty unless the launching intent carries all three extras; login treats blank
     * values as missing and shows a toast instead of sending a request.
     */
    private String server = "";
    private String intentUID = "";
    private String intentPwd = "";
    private DevicePolicyManager policyManager;
    private ComponentName componentName;
    /**
     * Request code for the device-admin prompt; onActivityResult acts only on results carrying
     * this code.
     */
    private final static int ADD_DEVICE_ADMIN = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, which is why this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Masks out the size bits of screenLayout, so any screen smaller than LARGE is locked to
        // portrait.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        LayoutInflater mInfater = getLayoutInflater();
        View view = mInfater.inflate(R.layout.activity_splash_2, null);
        // Pins the activity to whatever orientation it starts in, so it does not rotate while the
        // permission, admin and sign-in steps run.
        if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(view);
        ImageView bg = (ImageView) view.findViewById(R.id.salash_bg);
        // Pixel size drives the splash choice below; in portrait the width is the short side, so a
        // 1080x1920 screen has width 1080.
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        Intent intent = getIntent();
        // All three extras must be present; if any is absent, finish() is requested instead of
        // storing sign-in values.
        if (intent.hasExtra("domain") && intent.hasExtra("userId") && intent.hasExtra("pwd")) {
            server = intent.getStringExtra("domain");
            intentUID = intent.getStringExtra("userId");
            intentPwd = intent.getStringExtra("pwd");
            // Only a non-empty domain is saved, so an empty extra leaves any earlier stored domain
            // in place.
            if(!TextUtils.isEmpty(server)){
                PreferenceHelper.setDomain(getApplicationContext(), server);
            }
        } else {
            finish();
        }
        //默认图
        if(TextUtils.isEmpty(PortalEnv.getInstance().getDomain(getApplicationContext()))){
            // Checked first because 480x854 would also pass the 9:16 test (480/9 = 53 and 854/16 =
            // 53 with integer division), and this size gets its own image.
            if (width == 480 && height == 854) {
                OAImageLoader.getInstance().displayImage(getApplicationContext(), "drawable://2130838672", bg);
            } else if (width / 9 == height / 16) {//1920x1080  1280x720  854x480
                OAImageLoader.getInstance().displayImage(getApplicationContext(), "drawable://2130838673", bg);
            } else if (width / 10 == height / 16) {//2560x1600  1920x1200  1280x800  800x1280  1200x1920  1600x2560
                if (width == 1200 && height == 1920) {
                    OAImageLoader.getInstance().displayImage(getApplicationContext(), "drawable://2130838678", bg);
                } else if (width == 1600 && height == 2560) {
                    OAImageLoader.getInstance().displayImage(getApplicationContext(), "drawable://2130838674", bg);
                } else if (width == 800 && height == 1280) {
                    OAImageLoader.getInstance().displayImage(getApplicationContext(), "drawable://2130838674", bg);
                } else {
                    //2560x1600
                    OAImageLoader.getInstance().displayImage(getApplicationContext(), "drawable://2130838674", bg);
                }
            } else if (width / 9 == height / 15) {//800x480
                // 480x800 reaches this case with 53 == 53, after failing the 9:16 test above (53
                // vs 50).
                OAImageLoader.getInstance().displayImage(getApplicationContext(), "drawable://2130838675", bg);
            } else if (width / 3 == height / 4) {//640x480   2048x1536  1024x768  1920x1440   2560x1920
                if (width == 1536 && height == 2048) {
                    OAImageLoader.getInstance().displayImage(getApplicationContext(), "drawable://2130838679", bg);
                } else {
                    OAImageLoader.getInstance().displayImage(getApplicationContext(), "drawable://2130838676", bg);
                }
            } else if (width / 2 == height / 3) {//960x640  1920x1280
                // 640x960 gives 320 == 320 in the test above.
                OAImageLoader.getInstance().displayImage(getApplicationContext(), "drawable://2130838677", bg);
            } else {
                // A screen matching none of the ratios falls back to the 16:9 image.
                OAImageLoader.getInstance().displayImage(getApplicationContext(), "drawable://2130838673", bg);
            }
        }else{
            // Mirrors the drawable branch, but each case names a file under the domain's splash
            // image path, written in landscape form, so a 480x854 screen loads 854x480.jpg.
            String resultUrl="";
            if (width == 480 && height == 854) {
                resultUrl= PortalEnv.getInstance().getDomain(getApplicationContext()) + "/apps/com.evvalio.apps.byod.helper/images/splash/854x480.jpg";
            } else if (width / 9 == height / 16) {//1920x1080  1280x720  854x480
                resultUrl= PortalEnv.getInstance().getDomain(getApplicationContext()) + "/apps/com.evvalio.apps.byod.helper/images/splash/1920x1080.jpg";
            } else if (width / 10 == height / 16) {//2560x1600  1920x1200  1280x800  800x1280  1200x1920  1600x2560
                if (width == 1200 && height == 1920) {
                    resultUrl= PortalEnv.getInstance().getDomain(getApplicationContext()) + "/apps/com.evvalio.apps.byod.helper/images/splash/1920x1200.jpg";
                } else if (width == 1600 && height == 2560) {
                    resultUrl= PortalEnv.getInstance().getDomain(getApplicationContext()) + "/apps/com.evvalio.apps.byod.helper/images/splash/2560x1600.jpg";
                } else if (width == 800 && height == 1280) {
                    resultUrl= PortalEnv.getInstance().getDomain(getApplicationContext()) + "/apps/com.evvalio.apps.byod.helper/images/splash/2560x1600.jpg";
                } else {
                    //2560x1600
                    resultUrl= PortalEnv.getInstance().getDomain(getApplicationContext()) + "/apps/com.evvalio.apps.byod.helper/images/splash/2560x1600.jpg";
                }
            } else if (width / 9 == height / 15) {//800x480
                resultUrl= PortalEnv.getInstance().getDomain(getApplicationContext()) + "/apps/com.evvalio.apps.byod.helper/images/splash/800x480.jpg";
            } else if (width / 3 == height / 4) {//640x480   2048x1536  1024x768  1920x1440   2560x1920
                if (width == 1536 && height == 2048) {
                    resultUrl= PortalEnv.getInstance().getDomain(getApplicationContext()) + "/apps/com.evvalio.apps.byod.helper/images/splash/2048x1536.jpg";
                } else {
                    resultUrl= PortalEnv.getInstance().getDomain(getApplicationContext()) + "/apps/com.evvalio.apps.byod.helper/images/splash/640x480.jpg";
                }
            } else if (width / 2 == height / 3) {//960x640  1920x1280
                resultUrl= PortalEnv.getInstance().getDomain(getApplicationContext()) + "/apps/com.evvalio.apps.byod.helper/images/splash/960x640.jpg";
            } else {
                resultUrl= PortalEnv.getInstance().getDomain(getApplicationContext()) + "/apps/com.evvalio.apps.byod.helper/images/splash/1920x1080.jpg";
            }
            OAImageLoader.getInstance().displayImage(getApplicationContext(),resultUrl, bg);
        }
        // A zero delay still defers the permission request until after onCreate returns, when the
        // layout is already set.
        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                RxPermissions.getInstance(ActivitySplash1.this).requestEach(android.Manifest.permission.READ_PHONE_STATE)
                        .subscribe(permission -> {
                            // Device info is copied into PortalEnv only once phone-state access is
                            // granted, and the config request follows; both denial paths show the
                            // same hint and the flow stops there.
                            if (permission.granted) {
                                PortalEnv.getInstance().setDevice(MyApplication.getInstance().getDevice());
                                getPoliceAdmin();
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                PermissionHintUtil.showPermissionRationaleNone(ActivitySplash1.this, R.string.mis_permission_rationale_read_state_hint);
                            } else {
                                PermissionHintUtil.showPermissionRationaleNone(ActivitySplash1.this, R.string.mis_permission_rationale_read_state_hint);
                            }
                        });

            }
        }, 0L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the admin prompt ends the activity once the dialog is dismissed; any other
        // result goes on to login with the saved intent values.
        if (requestCode == ADD_DEVICE_ADMIN) {
            if (resultCode == android.app.Activity.RESULT_CANCELED) {
                new AlertDialog.Builder(ActivitySplash1.this).setTitle(R.string.portal_jihuoerror).
                        setMessage(R.string.portal_device_error)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create().show();
            } else {
                login(server, intentUID, intentPwd);
            }
        }
    }

    private void toHomePage() {
        String sid = PreferenceHelper.getSid(this.getApplicationContext());
        PortalEnv.getInstance().setSid(sid);
        String info = PreferenceHelper.getInfo(this.getApplicationContext());
        PreferenceHelper.setUID(this.getApplicationContext(), PreferenceHelper.getUID(this.getApplicationContext()));
        JSONObject jsonResult = JSONObject.parseObject(info);
        User user = JSON.parseObject(jsonResult.toJSONString(), User.class);
        user.setUid(PreferenceHelper.getUID(getApplicationContext()));
        if (jsonResult.containsKey("companyName")) {
            user.setCompany(jsonResult.getString("companyName"));
        }
        PortalEnv.getInstance().setUser(user);
        PortalEnv.getInstance().setSid(sid);
        PortalEnv.getInstance().getDevice().setAssetType(jsonResult.getIntValue("assetType"));
        PortalEnv.getInstance().getDevice().setRegisterDate(new Date(jsonResult.getLong("registerDate")));
        PortalEnv.getInstance().setBackgroundUrl(jsonResult.getString("background"));
        PortalEnv.getInstance().setSupportContent(jsonResult.getString("supportContent"));
        PortalEnv.getInstance().setSupportTitle(jsonResult.getString("supportTitle"));
        if (jsonResult.containsKey("background")) {
            PreferenceHelper.setBackground(this.getApplicationContext(), jsonResult.getString("background"));
        }
        String bannerUrl = PreferenceHelper.getBannerUrl(this.getApplicationContext());
        PortalEnv.getInstance().setBannerUrl(bannerUrl);
        String bannerLink = PreferenceHelper.getBannerLink(this.getApplicationContext());
        PortalEnv.getInstance().setBannerLink(bannerLink);
        PortalEnv.getInstance().setBannerConfig(PreferenceHelper.getBannerConfig(this.getApplicationContext()));
        String rongImAppKey = PreferenceHelper.getRongImAppKey(this.getApplicationContext());
        PortalEnv.getInstance().setRongImAppKey(rongImAppKey);
        PortalEnv.getInstance().setNaviServer(PreferenceHelper.getNaviServer(MyApplication.getInstance()));
        PortalEnv.getInstance().setFileServer(PreferenceHelper.getFileServer(MyApplication.getInstance()));
        PortalEnv.getInstance().setEnableVoice(PreferenceHelper.isEnableVoice(MyApplication.getInstance()));
        PortalEnv.getInstance().setEnableVideo(PreferenceHelper.isEnableVideo(MyApplication.getInstance()));
        String installedStr = PreferenceHelper.getInstalledApps(MyApplication.getInstance().getApplicationContext());
        if (!TextUtils.isEmpty(installedStr)) {
            JSONArray jsonArray = JSONArray.parseArray(installedStr);
            PortalEnv.getInstance().setUpdateInfo(jsonArray);
        }
        Intent intent = new Intent(this, ActivityHome.class);
        startActivity(intent);
    }

    private void getPoliceAdmin() {
        // Kept in fields so the success callback can remove admin rights when the server turns MDM
        // off.
        policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        componentName = new ComponentName(getApplicationContext(), ReceiverAdmin.class);
        HttpCallBack callback = new HttpCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                // If the config reply lacks mdmEnabled, nothing further runs and the splash stays
                // open.
                if (result.containsKey("mdmEnabled")) {
                    PreferenceHelper.setMdmEnabled(ActivitySplash1.this, result.getBoolean("mdmEnabled"));
                    // The decision reads the flag back from PreferenceHelper right after storing
                    // it, rather than reusing the reply value directly.
                    if (!PreferenceHelper.isMdmEnabled(ActivitySplash1.this)) {
                        PolicyManagerUtil.removeActiveAdmin(policyManager, componentName);
                        //正常登录
                        login(server, intentUID, intentPwd);
                    } else {
                        DevicePolicyManager policyManager = (DevicePolicyManager) ActivitySplash1.this.getSystemService(Context.DEVICE_POLICY_SERVICE);
                        ComponentName componentName = new ComponentName(ActivitySplash1.this.getApplicationContext(), ReceiverAdmin.class);
                        boolean active = policyManager.isAdminActive(componentName);
                        // When admin rights are missing, login waits until onActivityResult
                        // reports the user's answer under ADD_DEVICE_ADMIN.
                        if (!active) {
                            Intent policeIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                            policeIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
                            startActivityForResult(policeIntent, ADD_DEVICE_ADMIN);
                        } else {
                            login(server, intentUID, intentPwd);
                        }
                    }
                }
            }
        };
        // The config is requested from the domain taken from the intent, not from the stored one.
        RequestHelper.getConfigClient(this, server, callback, null);
    }

    /**
     * Validates, then registers. The checks run in the order domain, user ID, password, so only
     * the first blank one is reported: a blank user ID together with a blank password shows only
     * the user ID hint.
     */
    private void login(final String domain, final String userId, final String pwd) {
        // -1 marks that every input passed; Android resource IDs are never negative, so it cannot
        // clash with a message ID.
        int toastMessageId = -1;
        if (domain == null || domain.trim().equals("")) {
            toastMessageId = R.string.login_alert_server_not_set;
        }else if (userId == null || userId.trim().equals("")) {
            toastMessageId = R.string.login_alert_input_uid;
        }else if (pwd == null || pwd.trim().equals("")) {
            toastMessageId = R.string.login_alert_input_pwd;
        }
        if(toastMessageId != -1) {
            Toast.makeText(this, toastMessageId, Toast.LENGTH_SHORT).show();
        } else {
            //网络登录
            HttpCallBack afterLogin = new HttpCallBack() {
                @Override
                public void onSuccess(JSONObject result) {
                    // The domain is persisted only after the server accepts the sign-in.
                    PreferenceHelper.setDomain(ActivitySplash1.this, domain);
                    PreferenceHelper.setOtherClintLogin(ActivitySplash1.this, false);
                    User user = PortalEnv.getInstance().getUser();
                    // Push tags are the user's department IDs, role IDs and the md5uid from the
                    // reply; the HashSet drops duplicates, and the user is read from PortalEnv, so
                    // it must already be set when this callback runs.
                    Set<String> set = new HashSet<>();
                    set.addAll(user.getDepartmentIds());
                    set.addAll(user.getRoleIds());
                    set.add(result.getString("md5uid"));
                    PreferenceHelper.setJpushUser(getApplicationContext(), set);
                    Intent intent = new Intent();
                    PortalEnv.getInstance().setUpdateInfo(result.getJSONArray("installedApps"));
                    intent.setClass(getApplicationContext(), ActivityHome.class);
                    startActivity(intent);
                    // Finishing removes the splash from the back stack, so pressing back from
                    // ActivityHome does not return here.
                    finish();
                }
            };
            RequestHelper.register(this, domain, userId, pwd, PortalEnv.getInstance().getDevice(), afterLogin, null);
        }
    }
}
