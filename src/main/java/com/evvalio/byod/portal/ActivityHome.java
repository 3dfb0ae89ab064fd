/*
 * Hosts the main screen shown after login. A bottom bar of message, contact, custom web, work-app
 * and setting tabs swaps fragments in one container, and the chosen position is kept in index so
 * it can be saved and restored. onCreate first checks for a logged-in user and copies session data
 * to PlatformInfo. It then restores or builds the tabs, registers this activity with AwsClient for
 * message, connection, group and back-login callbacks, and runs MDM policy sync, a silent
 * re-login, permission requests and the gesture lock. Results of install, update, uninstall and
 * contact-picker screens come back through onActivityResult and are reported to the server. Unread
 * counts from the local database and the IM client drive both the tab badge and the launcher icon
 * badge.
 */
package com.evvalio.byod.portal;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.evvalio.apps.tools.crypto.Crypto;
import com.evvalio.apps.tools.crypto.MD5;
import com.evvalio.byod.portal.bean.AlertBean;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.http.CallBackWithProgress1;
import com.evvalio.byod.portal.modelkit.common.http.HttpCallBack;
import com.evvalio.byod.portal.modelkit.common.http.RequestCommon;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpCallBack;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpError;
import com.evvalio.byod.portal.modelkit.common.http.aslp.PolicyAsyncTask;
import com.evvalio.byod.portal.modelkit.common.model.TabEntity;
import com.evvalio.byod.portal.modelkit.common.policy.ConfigUtil;
import com.evvalio.byod.portal.modelkit.common.policy.PolicyManagerUtil;
import com.evvalio.byod.portal.modellib.policy.download.ProfileDownloadManager;
import com.evvalio.byod.portal.modelkit.common.policy.download.ProfileTasks;
import com.evvalio.byod.portal.modelkit.common.util.BadgerUtils;
import com.evvalio.byod.portal.modelkit.common.util.LogUtil;
import com.evvalio.byod.portal.modelkit.common.util.OAImageLoader;
import com.evvalio.byod.portal.modelkit.common.util.PermissionHintUtil;
import com.evvalio.byod.portal.modelkit.fragment.ContactFragment;
import com.evvalio.byod.portal.modelkit.fragment.HomeFragment;
import com.evvalio.byod.portal.modelkit.fragment.home.AppCustomFragment;
import com.evvalio.byod.portal.modelkit.fragment.home.AppFragment;
import com.evvalio.byod.portal.modelkit.fragment.home.HomeMessageFragment;
import com.evvalio.byod.portal.modelkit.fragment.home.SettingFragment;
import com.evvalio.byod.portal.modelkit.fragment.home.WebFragment;
import com.evvalio.byod.portal.modelkit.other.ActivityWeb;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.receiver.ReceiverAdmin;
import com.evvalio.byod.portal.modelkit.setting.GestureCreateActivity;
import com.evvalio.byod.portal.modelkit.setting.GestureStartActivity;
import com.evvalio.byod.portal.modelkit.setting.GestureVerifyActivity;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.db.GroupDao;
import com.evvalio.byod.portal.modellib.db.MessageDao;
import com.evvalio.byod.portal.modellib.db.UserDao;
import com.evvalio.byod.portal.modellib.download.DownloadManager;
import com.evvalio.byod.portal.modellib.download.Downloader;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.listener.AwsBackLoginListener;
import com.evvalio.byod.portal.modellib.listener.ConnectStatusListener;
import com.evvalio.byod.portal.modellib.listener.GroupUpdateListener;
import com.evvalio.byod.portal.modellib.listener.OnReceiveMessageListener;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.modellib.model.AppPage;
import com.evvalio.byod.portal.modellib.model.AwsConversationType;
import com.evvalio.byod.portal.modellib.model.AwsMessage;
import com.evvalio.byod.portal.modellib.model.GroupModel;
import com.evvalio.byod.portal.modellib.policy.model.Policy;
import com.evvalio.byod.portal.util.AndtoidRomUtil;
import com.evvalio.byod.portal.util.PackageUtil;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.modules.choosepersonmodule.model.ContactBean;
import com.evvalio.modules.choosepersonmodule.util.PlatformInfo;
import com.evvalio.byod.portal.util.StringUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.flyco.roundview.RoundTextView;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.utils.UnreadMsgUtils;
import com.google.gson.Gson;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tbruyelle.rxpermissions.RxPermissions;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as AwsClient's back-login listener once onCreate registers it, so login failures, kicked
 * sessions and home requests raised elsewhere end up in the methods below. The group update
 * callbacks are accepted but do nothing on this screen.
 */
public class ActivityHome extends BaseActivity implements View.OnClickListener, GroupUpdateListener, AwsBackLoginListener {

    public static int REQUEST_SETTING_CODE = 0x111;

    private static final int REQUEST_RESOLVE_ERROR = 1001;

    private static boolean isUpdateChecked = false;

    public HuaweiApiClient client;

    /**
     * Fragment now shown in view_body. switchFragment hides it before showing the next one,
     * onKeyUp and onActivityResult route by its type, and onSaveInstanceState stores it under the
     * key "fragment".
     */
    private Fragment curFragment;
    private FragmentTabHost mTabHost;

    private Context mContext;
    private ArrayList<String> mSelectPath;
    private List<AppPage> pages;
    /**
     * Filled from string resources in onCreate. This array and both icon arrays are index-aligned,
     * so entry i of each makes tab entity i in initData.
     */
    private String[] mTitles = {"", "", "", ""};
    private int[] mIconUnselectIds = {
            R.drawable.tab_speech_unselect, R.drawable.tab_contact_unselect1,
            R.drawable.tab_home_unselect, R.drawable.tab_more_unselect1};
    private int[] mIconSelectIds = {
            R.drawable.tab_speech_select, R.drawable.tab_contact_select1,
            R.drawable.tab_home_select, R.drawable.tab_more_select1};

    private ArrayList<CustomTabEntity> mTabEntities;
    /**
     * Built while the activity is constructed on the main thread, so runnables posted here run on
     * the UI thread. The unread-count callbacks and the kicked-offline listener rely on this to
     * touch views safely.
     */
    private Handler handler = new Handler();

    /**
     * Query path of the prompt-info call. onCheck puts the stored domain in front of it and
     * appends the session id as the last query value.
     */
    public String alertUrl = "/r/w?cmd=API_CALL_ASLP&sourceAppId=com.awspaas.user.apps.szbu.appext&aslp=aslp://com.awspaas.user.apps.szbu.appext/getPromptInfo&authentication=";

    /**
     * Asks the server for prompt information and, when the answer lists at least one entry with a
     * url, opens that page in ActivityWeb. A failed request, or a body Gson cannot parse, is
     * dropped without any message to the user.
     */
    @Override
    public void onCheck() {
        super.onCheck();
        String sid= PortalEnv.getInstance().getSid();
        String domain = PreferenceHelper.getDomain(this);
        String url = domain + alertUrl + sid;
        LogUtil.e("alertUrl", domain + alertUrl);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.e("responseInfo", responseInfo.result);
                Gson gson=new Gson();
                AlertBean alertBean;

                try{
                    alertBean = gson.fromJson(responseInfo.result, AlertBean.class);
                }catch (Exception e){
                    return;
                }

                // Only the first info entry is used. An empty list or an empty url opens nothing.
                if(alertBean.getData().getInfos()!=null){
                    ArrayList<AlertBean.DataBean.InfosBean> infos=(ArrayList<AlertBean.DataBean.InfosBean>) alertBean.getData().getInfos();
                    if(infos.size()>0){
                        String url=alertBean.getData().getInfos().get(0).getUrl();
                        String id=alertBean.getData().getInfos().get(0).getID();
                        if (!TextUtils.isEmpty(url)){
                            Intent intent=new Intent(ActivityHome.this,ActivityWeb.class);
                            // Absolute addresses pass through unchanged. A relative one is joined
                            // to the domain and gets the session id, so "/page?x=1" becomes domain
                            // + "/page?x=1&sid=" + sid. The relative url therefore has to carry
                            // its own query part already.
                            if (url.startsWith("http")) {
                                intent.putExtra("url",url);
                                com.taobao.weex.devtools.common.LogUtil.e(url);
                            } else {
                                intent.putExtra("url",PreferenceHelper.getDomain(ActivityHome.this) +url + "&sid=" + sid);
                            }
                            intent.putExtra("ID",id);
                            startActivity(intent);
                        }
                    }
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    /**
     * Group change callbacks from AwsClient arrive here and in the four handlers below, with no
     * effect on this screen.
     */
    @Override
    public void onUpdateGroup(GroupModel model) {
    }

    @Override
    public void onTopGroup(GroupModel model) {
    }

    @Override
    public void onCancelTopGroup(GroupModel model) {
    }

    @Override
    public void onNotifyGroup(GroupModel model) {
    }

    @Override
    public void onNotDisturbGroup(GroupModel model) {
    }

    /**
     * Returns true only when the given context is the login or gesture-verify screen. Any other
     * activity gives false, and so does a context that is not an Activity, because the failed cast
     * is caught.
     */
    @Override
    public boolean isNeedExecuteErrorLogin(Context context) {
        boolean result = false;
        try {
            Activity activity = (Activity) context;
            if (activity instanceof ActivityLogin || activity instanceof GestureVerifyActivity) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Exits the app, erases the stored password and opens login with auto_login false, so the user
     * has to sign in by hand. CLEAR_TOP with SINGLE_TOP reuses a login screen already in the
     * stack.
     */
    @Override
    public void onCancelLogin(Context context) {
        MyApplication.getInstance().exitApp();
        PreferenceHelper.erasePwd(context);
        Intent intentLogout = new Intent(MyApplication.getInstance(), ActivityLogin.class);
        intentLogout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentLogout.putExtra("auto_login", false);
        startActivity(intentLogout);
    }

    /**
     * Brings an existing login screen forward, or starts one. Unlike onCancelLogin and
     * onErrorLogin, it leaves the stored credentials in place.
     */
    @Override
    public void onNeedBackLogin(Context context) {
        Intent intent = new Intent(MyApplication.getInstance(), ActivityLogin.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Clears stored user info and the encrypted password before exiting. Login is then started
     * with NEW_TASK because the given context may not be an activity, and the error text is shown
     * as a toast after the start.
     */
    @Override
    public void onErrorLogin(Context context, String errorStr) {
        PreferenceHelper.setInfo(MyApplication.getInstance(), "");
        PreferenceHelper.setPasswordEncrypt(MyApplication.getInstance(), "");
        MyApplication.getInstance().exitApp();
        Intent intent = new Intent(MyApplication.getInstance(), ActivityLogin.class);
        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Toast.makeText(context, errorStr, Toast.LENGTH_SHORT).show();

    }

    /**
     * Returns to this screen, optionally naming a tab. The value message_new becomes message plus
     * NEW_TASK, any other non-empty value passes as is, and an empty tab adds no extra. initData
     * only acts on the value message.
     */
    @Override
    public void onHome(Context context, String tab) {
        Intent intent = new Intent(MyApplication.getInstance(), ActivityHome.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!TextUtils.isEmpty(tab)) {
            if (tab.equals("message_new")) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("tab", "message");
            } else {
                intent.putExtra("tab", tab);
            }
        }
        startActivity(intent);

    }

    /**
     * Position of the selected tab. It is written to the saved state and read back in
     * onRestoreInstanceState, and which tab a number means depends on whether the custom tab is
     * visible.
     */
    private int index = 0;

    /**
     * Custom tab settings read from the stored home config JSON in initTab. They stay empty
     * strings when no config or no matching key exists.
     */
    private String homeName = "";
    private String iconNormal = "";
    private String iconSelect = "";
    private String homeUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screens below the large size class are locked to portrait. Large and extra-large screens
        // keep free rotation.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Log.i("CJT", "INNER_VERSION = false");
        setContentView(R.layout.activity_home);
        mContext = this;
        mTitles[0] = mContext.getString(R.string.tab_mes);
        mTitles[1] = mContext.getString(R.string.tab_contacts);
        mTitles[2] = mContext.getString(R.string.tab_app);
        mTitles[3] = mContext.getString(R.string.tab_seeting);


        // With no logged-in user the app is exited and the back-login listener is asked to show
        // login. onCreate then returns, since the lines below read from the user object.
        if (PortalEnv.getInstance().getUser() == null) {
            MyApplication.getInstance().exitApp();
            if (AwsClient.getInstance().getAwsBackLoginListener() != null) {
                AwsClient.getInstance().getAwsBackLoginListener().onNeedBackLogin(MyApplication.getInstance());
            }
            return;
        }

        // From here on a signed-in user is known, so the domain, sid, uid, user name and login
        // time are copied into PlatformInfo before any fragment is built.
        PlatformInfo.getInstance().setDomain(PortalEnv.getInstance().getDomain(this));
        PlatformInfo.getInstance().setToken(PortalEnv.getInstance().getSid());
        PlatformInfo.getInstance().setUid(PortalEnv.getInstance().getUser().getUid());
        PlatformInfo.getInstance().setUname(PortalEnv.getInstance().getUser().getUserName());
        PlatformInfo.getInstance().setLoginTime(PortalEnv.getInstance().getLoginTime());

        // Must run before the restore branch and initData, because both select tab views that
        // initTab looks up.
        initViews();
        AwsClient.init(MyApplication.getInstance());
        // On recreation the fragment manager still holds the fragments, so the fields are rebound
        // with the same keys onSaveInstanceState used instead of creating new instances. initData,
        // and with it the default tab choice, runs only on a fresh start.
        if (savedInstanceState != null) {
            appString = savedInstanceState.getString("app");
            homeMessageFragment = (HomeMessageFragment) getSupportFragmentManager().getFragment(
                    savedInstanceState, HomeMessageFragment.class.getName());
            contactFragment = (ContactFragment) getSupportFragmentManager().getFragment(
                    savedInstanceState, ContactFragment.class.getName());
            webFragment = (WebFragment) getSupportFragmentManager().getFragment(
                    savedInstanceState, WebFragment.class.getName());
            appFragment = (AppFragment) getSupportFragmentManager().getFragment(
                    savedInstanceState, AppFragment.class.getName());
            appCustomFragment = (AppCustomFragment) getSupportFragmentManager().getFragment(
                    savedInstanceState, AppCustomFragment.class.getName());

            settingFragment = (SettingFragment) getSupportFragmentManager().getFragment(
                    savedInstanceState, SettingFragment.class.getName());
            curFragment = (Fragment) getSupportFragmentManager().getFragment(
                    savedInstanceState, "fragment");
        } else {
            initData();
        }
        // Listeners are set after the tabs exist. Registering this activity as the back-login
        // listener routes session failures to the methods above, and the group listener added here
        // is removed again in onDestroy.
        AwsClient.setOnReceiveMessageListener(new MyReceiveMessageListener());
        AwsClient.setConnectStatusListener(new MyConnectionStatusListener());
        AwsClient.getInstance();
        AwsClient.setAwsBackLoginListener(this);
        AwsClient.addGroupUpdateListener(this);
        // The update check runs once per fresh start and is skipped after recreation.
        if (savedInstanceState == null) {
            RequestHelper.checkUPdate(this, false);
        }
        policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        componentName = new ComponentName(getApplicationContext(), ReceiverAdmin.class);

        // With MDM enabled, an active device admin goes straight to policy sync. Otherwise the
        // system add-admin screen opens with request code 1010, and no policy sync runs in this
        // pass.
        if (PreferenceHelper.isMdmEnabled(mContext))
            if (policyManager.isAdminActive(componentName)) {
                requestPolicy();
            } else {
                try {
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
                    startActivityForResult(intent, 1010);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        // When the user has no unique id, a silent re-login is sent with the stored domain, uid
        // and password. The password is decrypted with the MD5_32 digest of the device id as the
        // key. On success the login result is applied and, when an IM app key is set, the IM
        // connection is opened.
        if (TextUtils.isEmpty(PortalEnv.getInstance().getUser().getUniqueId())) {
            AslpCallBack callBack = new AslpCallBack() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailer(int code, String failerMsg) {
                }

                @Override
                public void onError(AslpError error) {
                }

                @Override
                public void onSuccess(String result) {
                    RequestHelper.commonLogin(PortalEnv.getInstance().getUser().getUid(), ActivityHome.this, JSON.parseObject(result));
                    // 连接IM
                    if (!TextUtils.isEmpty(PortalEnv.getInstance().getRongImAppKey()) && !TextUtils.isEmpty(PortalEnv.getInstance().getRongImAppKey())) {
                        connect();
                    }
                }
            };
            RequestHelper.reLogin(this, PreferenceHelper.getDomain(this), PreferenceHelper.getUID(this), Crypto.decrypt(this, MD5.MD5_32(PortalEnv.getInstance().getDevice().getDeviceId()), PreferenceHelper.getPasswordEncrypt(this)), PortalEnv.getInstance().getDevice(), callBack);

        }

        // Storage and phone-state permissions are asked one at a time. A grant does nothing more.
        // A denial while a rationale can still be shown exits the app, and a permanent denial
        // shows the matching hint through PermissionHintUtil.
        RxPermissions.getInstance(this)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(permission -> {

                            if (permission.granted) {
                                // `permission.name` is granted !
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                MyApplication.getInstance().exitApp();
                            } else {
                                PermissionHintUtil.showPermissionRationaleNone(this,
                                        R.string.mis_permission_rationale_write_storage_hint);
                            }

                        }
                );
        RxPermissions.getInstance(this)
                .requestEach(Manifest.permission.READ_PHONE_STATE)
                .subscribe(permission -> {

                            if (permission.granted) {
                                // `permission.name` is granted !
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                MyApplication.getInstance().exitApp();
                            } else {
                                PermissionHintUtil.showPermissionRationaleNone(this,
                                        R.string.mis_permission_rationale_read_state_hint);
                            }
                        }
                );

        // A set gesture lock opens the gesture start screen over this one. Without it, a forced
        // lock policy schedules the dialog that asks the user to create a gesture.
        if (PreferenceHelper.isGestureOpen(this) && !TextUtils.isEmpty(PreferenceHelper.getGesturePwd(this))) {
            Intent intentStartGesture = new Intent(getApplicationContext(), GestureStartActivity.class);
            startActivity(intentStartGesture);
        } else {
            if (PreferenceHelper.isForceFingerPwd(this)) {
                if (PreferenceHelper.isGestureOpen(this) && !TextUtils.isEmpty(PreferenceHelper.getGesturePwd(this))) {
                    Intent intentStartGesture = new Intent(getApplicationContext(), GestureStartActivity.class);
                    startActivity(intentStartGesture);
                } else {
                    showForseDialog(this);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Both refresh events are posted before super.onResume, so subscribers get a refresh
        // request each time this screen comes back to the front.
        MessageStringEvent event = new MessageStringEvent("MessageFragmenRefrush");
        event.setAction("com.evvalio.byod.portal.message.refrush");
        EventBus.getDefault().post(event);
        MessageStringEvent appEvent = new MessageStringEvent("AppFragmenRefrush");
        appEvent.setAction("com.evvalio.byod.portal.message.refrush");
        EventBus.getDefault().post(appEvent);
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The HMS push connection is requested on every start, not only on create.
        AwsClient.connectHuaweiPush(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the setting fragment only while it is the current tab. The request codes
        // below are still handled afterwards either way.
        if (curFragment instanceof SettingFragment) {
            curFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 10001 && resultCode == RESULT_OK) {
            MessageStringEvent event = new MessageStringEvent("MessageLocalFragmenRefrush");
            event.setAction("com.evvalio.byod.portal.message.refrush");
            EventBus.getDefault().post(event);
            MessageStringEvent levent = new MessageStringEvent("MessageLocalFragmenRefrush");
            levent.setAction("com.evvalio.byod.portal.message.refrush");
            EventBus.getDefault().post(levent);
        } else if (requestCode == 1004 && resultCode == RESULT_OK) {

            // Request 1004 returns picked contacts under "beans". All of them are saved as users
            // first. More than one contact creates a new group, exactly one records history and
            // opens a private chat, and an empty or missing list does nothing.
            if (data != null && data.hasExtra("beans")) {
                ArrayList<ContactBean> sendBeans = data.getParcelableArrayListExtra("beans");
                if (sendBeans != null && !sendBeans.isEmpty()) {
                    for (ContactBean bean : sendBeans) {
                        UserDao.getInstance(getApplicationContext()).insertUser(bean);
                    }
                    if (sendBeans.size() > 1) {
                        createGroup(sendBeans);
                    } else if (sendBeans.size() == 1) {
                        RequestCommon.historyRecord(this, sendBeans.get(0).getUniqueId());
                        AwsClient.startAwsConversation(this, sendBeans.get(0).getUserId(), sendBeans.get(0).getUserName(), AwsConversationType.RONG_CONVERSION_PRIVATE);
                    }

                }

            }

        } else if (requestCode == REQUEST_INSTALL) {
            // Install result. The app at the head of the install queue is checked, and work is
            // done only when a downloader exists for it and the package now reports a version.
            String deviceId = PortalEnv.getInstance().getDevice().getDeviceId();
            AppItem appItem = LocalAppManager.getInstance().getTopToInstallApp();
            if (appItem != null) {
                Downloader downloader = DownloadManager.getInstance().getDownload(appItem.getAppId());
                if (downloader != null) {
                    AppItem newItem = PortalEnv.getInstance().getNewVerInfo(appItem.getAppId());
                    String appId;
                    if (!TextUtils.isEmpty(appItem.getRealAppId())) {
                        appId = appItem.getRealAppId();
                    } else {
                        appId = appItem.getAppId();
                    }
                    // The package is looked up by realAppId when set, else by appId. Cleanup runs
                    // when no newer server version is recorded, or when the installed version
                    // equals the expected new one; for example, installed 1.2 with newVersion 1.2
                    // removes the download file and the version info.
                    if (PackageUtil.getAppVersion(getApplicationContext(), appId) != null) {
                        if (newItem == null || PackageUtil.getAppVersion(getApplicationContext(), appId).equals(appItem.getNewVersion())) {
                            downloader.removePhysicalFile();
                            DownloadManager.getInstance().removeDownload(downloader);
                            PortalEnv.getInstance().removeVerInfo(appId);
                            // An installed app is marked installed with state 0 and reported to
                            // the server. Otherwise a non-recommended item leaves the local list,
                            // and any item still listed under the id is reset to not installed.
                            if (PackageUtil.appInstalled(this, appItem)) {
                                appItem.setInstalled(true);
                                appItem.setState(0);
                                RequestHelper.appInstalled(this, appItem.getAppId(), deviceId, appItem.getVersion());
                            } else {
                                if (!LocalAppManager.getInstance().isRecommendApp(appItem))
                                    LocalAppManager.getInstance().removeAppItem(appItem);
                                AppItem existItem = LocalAppManager.getInstance().getAppById(appItem.getAppId());
                                if (existItem != null) {
                                    existItem.setInstalled(false);
                                    existItem.setState(0);
                                }
                            }
                        }
                    }

                }
            }
        } else if (requestCode == REQUEST_UPDATE) {
            // Update result. The queue head is looked up by appId only. If a newer server record
            // exists and the installed version differs from the expected one, the record's version
            // becomes the target; for example, installed 2.0, expected 1.9 and record 2.0 give
            // target 2.0, which then matches, so the download is dropped and 2.0 is reported.
            String deviceId = PortalEnv.getInstance().getDevice().getDeviceId();
            AppItem appItem = LocalAppManager.getInstance().getTopToInstallApp();
            if (appItem != null) {
                Downloader downloader = DownloadManager.getInstance().getDownload(appItem.getAppId());
                String appVersion = PackageUtil.getAppVersion(this, appItem.getAppId());
                if (appVersion != null) {
                    AppItem newItem = PortalEnv.getInstance().getNewVerInfo(appItem.getAppId());
                    if (newItem != null && !appVersion.equals(appItem.getNewVersion())) {
                        appItem.setNewVersion(newItem.getVersion());
                    }
                    if (appVersion.equals(appItem.getNewVersion())) {
                        if (downloader != null) {
                            DownloadManager.getInstance().removeDownload(downloader);
                            downloader.removePhysicalFile();
                        }
                        appItem.setVersion(appItem.getNewVersion());
                        PortalEnv.getInstance().removeVerInfo(appItem.getAppId());
                        RequestHelper.appUpdated(this, appItem.getAppId(), deviceId, appVersion);
                    }
                    // Once a version can be read, the upgrade flag and the pending version are
                    // cleared whatever the outcome, so a failed update does not stay flagged.
                    appItem.setUpgrade(false);
                    appItem.setNewVersion(null);
                }

            }
        } else if (requestCode == REQUEST_UNINSTALL) {
            // Uninstall result. The item is dropped or reset, and the server told, only when the
            // package is really gone; a cancelled uninstall leaves everything as it was.
            AppItem appItem = LocalAppManager.getInstance().getToUninstallApp();
            if (appItem != null) {
                if (!PackageUtil.appInstalled(this, appItem)) {
                    if (!LocalAppManager.getInstance().isRecommendApp(appItem))
                        LocalAppManager.getInstance().removeAppItem(appItem);
                    AppItem existItem = LocalAppManager.getInstance().getAppById(appItem.getAppId());
                    if (existItem != null) {
                        existItem.setInstalled(false);
                        existItem.setState(0);
                    }
                    RequestHelper.appUninstalled(this, appItem.getAppId(), PortalEnv.getInstance().getDevice().getDeviceId());
                }
            }
        }


    }

    /**
     * Tab views bound in initTab. clearSelected looks the same views up again by id instead of
     * using these fields.
     */
    ImageView speechImageView;
    View actionSpeech;
    View actionContact;
    View actionHome;
    View actionCustom;
    View actionSetting;
    RoundTextView badgeView;
    private View mViewTab;

    private void initViews() {
        initTab();
    }

    /**
     * Builds the tab entities and picks the first tab on a fresh start. It then shows the locally
     * stored unread count and refreshes it from the IM client.
     */
    private void initData() {
        mTabEntities = new ArrayList<>();
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        // A start with tab "message" shows the message tab. Any other start first shows
        // HomeFragment with index 3, then switches again to the stored home tab, after 50 ms so
        // the custom-tab visibility from initTab has settled.
        if (getIntent().hasExtra("tab") && getIntent().getStringExtra("tab").equals("message")) {
            index = 0;
            clearSelected();
            actionSpeech.setSelected(true);
            switchFragment(HomeMessageFragment.class.getName(),
                    getInstaceFragment(HomeMessageFragment.class.getName()));
        } else {
            index = 3;
            clearSelected();
            actionHome.setSelected(true);
            switchFragment(HomeFragment.class.getName(),
                    getInstaceFragment(HomeFragment.class.getName()));
            // The notify refresh event goes out at once, before the delayed tab choice below.
            MessageStringEvent event = new MessageStringEvent("MessageNotifyFragmenRefrush");
            event.setAction("com.evvalio.byod.portal.message.refrush");
            EventBus.getDefault().post(event);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (actionCustom.getVisibility() == View.VISIBLE) {
                        index = 2;
                        clearSelected();
                        if (actionCustom.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(iconSelect)) {
                            OAImageLoader.getInstance().loadImage(getApplicationContext(), iconSelect, (ImageView) findViewById(R.id.icon_custom));
                        }
                        // The stored home index is 1-based, and only 1 to 5 is honoured, giving
                        // index = stored - 1. With the custom tab visible, 0 is messages, 1
                        // contacts, 2 web, 3 work tab and 4 settings; for example, stored 5 gives
                        // index 4 and the setting tab. Out-of-range values open the web tab.
                        if (PreferenceHelper.getHomeindex(ActivityHome.this) > 0 && PreferenceHelper.getHomeindex(ActivityHome.this) <= 5) {
                            index = PreferenceHelper.getHomeindex(ActivityHome.this) - 1;
                            if (index == 0) {
                                actionSpeech.setSelected(true);
                                switchFragment(HomeMessageFragment.class.getName(),
                                        getInstaceFragment(HomeMessageFragment.class.getName()));
                            } else if (index == 1) {
                                actionContact.setSelected(true);
                                switchFragment(ContactFragment.class.getName(),
                                        getInstaceFragment(ContactFragment.class.getName()));
                            } else if (index == 2) {
                                actionCustom.setSelected(true);
                                switchFragment(WebFragment.class.getName(),
                                        getInstaceFragment(WebFragment.class.getName()));
                            } else if (index == 3) {
                                actionHome.setSelected(true);
                                // Work tab "1" shows AppFragment and "2" shows AppCustomFragment.
                                // Any other value marks the home button selected but keeps the
                                // fragment already shown.
                                if (PreferenceHelper.getWorktab(MyApplication.getInstance()).equals("1")) {
                                    switchFragment(AppFragment.class.getName(),
                                            getInstaceFragment(AppFragment.class.getName()));
                                } else if (PreferenceHelper.getWorktab(MyApplication.getInstance()).equals("2")) {
                                    switchFragment(AppCustomFragment.class.getName(),
                                            getInstaceFragment(AppCustomFragment.class.getName()));
                                }
                            } else if (index == 4) {
                                actionSetting.setSelected(true);
                                switchFragment(SettingFragment.class.getName(),
                                        getInstaceFragment(SettingFragment.class.getName()));
                            }
                        } else {
                            actionCustom.setSelected(true);
                            switchFragment(WebFragment.class.getName(),
                                    getInstaceFragment(WebFragment.class.getName()));
                        }
                    } else {
                        index = 2;
                        clearSelected();
                        // Without the custom tab the positions shift to 2 app list, 3 settings and
                        // 4 work tab; for example, stored 4 gives index 3 and the setting tab.
                        // Out-of-range values open AppFragment.
                        if (PreferenceHelper.getHomeindex(ActivityHome.this) > 0 && PreferenceHelper.getHomeindex(ActivityHome.this) <= 5) {
                            index = PreferenceHelper.getHomeindex(ActivityHome.this) - 1;
                            if (index == 0) {
                                actionSpeech.setSelected(true);
                                switchFragment(HomeMessageFragment.class.getName(),
                                        getInstaceFragment(HomeMessageFragment.class.getName()));
                            } else if (index == 1) {
                                actionContact.setSelected(true);
                                switchFragment(ContactFragment.class.getName(),
                                        getInstaceFragment(ContactFragment.class.getName()));
                            } else if (index == 2) {
                                actionHome.setSelected(true);
                                switchFragment(AppFragment.class.getName(),
                                        getInstaceFragment(AppFragment.class.getName()));
                            } else if (index == 3) {
                                actionSetting.setSelected(true);
                                switchFragment(SettingFragment.class.getName(),
                                        getInstaceFragment(SettingFragment.class.getName()));
                            } else if (index == 4) {
                                actionHome.setSelected(true);
                                if (PreferenceHelper.getWorktab(MyApplication.getInstance()).equals("1")) {
                                    switchFragment(AppFragment.class.getName(),
                                            getInstaceFragment(AppFragment.class.getName()));
                                } else if (PreferenceHelper.getWorktab(MyApplication.getInstance()).equals("2")) {
                                    switchFragment(AppCustomFragment.class.getName(),
                                            getInstaceFragment(AppCustomFragment.class.getName()));
                                }
                            }
                        } else {
                            actionHome.setSelected(true);
                            switchFragment(AppFragment.class.getName(),
                                    getInstaceFragment(AppFragment.class.getName()));
                        }
                    }
                }
            }, 50);

        }
        // The database count is shown at once, so the badge is filled before the IM client
        // answers. That answer then replaces it through getMesCount.
        final MessageDao dao = MessageDao.getInstance(MyApplication.getInstance());
        final int count = dao.listUnreadMessageCount();
        updateCount(count);
        // With an IM app key, a connected client is asked for the count directly, and any other
        // connection state reconnects first. Without a key the count is read at once.
        if (!TextUtils.isEmpty(PortalEnv.getInstance().getRongImAppKey())) {
            if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
                connect();
            } else if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                getMesCount();
            } else {
                connect();
            }
        } else {
            getMesCount();
        }

    }

    /**
     * Every outcome (success, failed connection or error) ends in getMesCount, so the badge is
     * refreshed even when the IM link cannot be made.
     */
    public void connect() {
        AwsClient.connect(this, new AwsClient.ConnectCallback() {
            @Override
            public void onSuccess(Boolean success) {
                if (success) {
                    getMesCount();
                } else {
                    getMesCount();
                }
            }

            @Override
            public void onError(com.evvalio.byod.portal.modellib.http.aslp.AslpError error) {
                getMesCount();
            }
        });
    }

    /**
     * Reads the total unread count from AwsClient and applies it on the UI thread. Errors leave
     * the badge as it was.
     */
    public void getMesCount() {
        AwsClient.ResultCallback<Integer> resultCallback = new AwsClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(final Integer count) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateCount(count);
                    }
                });
            }

            @Override
            public void onError(com.evvalio.byod.portal.modellib.http.aslp.AslpError error) {

            }
        };
        AwsClient.getTotalUnreadCount(resultCallback);
    }

    /**
     * Works like getMesCount but reads the notification unread total. It runs when the other.count
     * event arrives.
     */
    public void updateMesCount() {
        AwsClient.ResultCallback<Integer> resultCallback = new AwsClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(final Integer count) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateCount(count);
                    }
                });
            }

            @Override
            public void onError(com.evvalio.byod.portal.modellib.http.aslp.AslpError error) {

            }
        };
        AwsClient.getNotifyTotalUnreadCount(resultCallback);
    }

    /**
     * Last positive count shown. It is used to clear the stored notify list once when the count
     * drops to zero.
     */
    int homeCount;

    /**
     * Updates the launcher icon badge and the message tab badge. A positive count sets both and is
     * remembered in homeCount. Zero or a negative count hides the tab badge and removes the icon
     * count.
     */
    private void updateCount(final int count) {
        if (count > 0) {
            // For the manufacturer checked here, the notification stored in BadgerUtils carries
            // the count when present. Otherwise the plain count call is used, and any exception
            // from it is only printed.
            if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
                if (BadgerUtils.mNotification != null) {
                    ShortcutBadger.applyNotification(MyApplication.getInstance(), BadgerUtils.mNotification, count);
                } else {
                    try {
                        ShortcutBadger.applyCount(MyApplication.getInstance(), count);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    ShortcutBadger.applyCount(MyApplication.getInstance(), count);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            UnreadMsgUtils.show(badgeView, count);
            badgeView.setVisibility(View.VISIBLE);
            homeCount = count;
        } else {
            // With a zero count on this manufacturer, the stored notification is reapplied with 0.
            // The notify list is cleared and homeCount reset only when a positive count was shown
            // before.
            if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
                if (BadgerUtils.mNotification != null) {
                    ShortcutBadger.applyNotification(MyApplication.getInstance(), BadgerUtils.mNotification, count);
                } else {
                    try {
                        ShortcutBadger.removeCount(MyApplication.getInstance());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (homeCount > 0) {
                    PreferenceHelper.setNotifylist(ActivityHome.this, "");
                    homeCount = 0;
                }
            } else {
                try {
                    ShortcutBadger.removeCount(MyApplication.getInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            UnreadMsgUtils.show(badgeView, 0);
            badgeView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Returns one lazily created instance per fragment kind, kept in the public fields so
     * onSaveInstanceState can store them. Any name other than the five listed yields the
     * SettingFragment instance.
     */
    public Fragment getInstaceFragment(String fragmentName) {
        Fragment fragment = null;
        if (fragmentName.equals(HomeMessageFragment.class.getName())) {
            if (homeMessageFragment == null)
                homeMessageFragment = new HomeMessageFragment();
            fragment = homeMessageFragment;
        } else if (fragmentName.equals(ContactFragment.class.getName())) {
            if (contactFragment == null)
                contactFragment = new ContactFragment();
            fragment = contactFragment;
        } else if (fragmentName.equals(WebFragment.class.getName())) {
            if (webFragment == null)
                webFragment = new WebFragment();
            fragment = webFragment;
        } else if (fragmentName.equals(AppFragment.class.getName())) {
            if (appFragment == null)
                appFragment = new AppFragment();
            fragment = appFragment;
        } else if (fragmentName.equals(AppCustomFragment.class.getName())) {
            if (appCustomFragment == null)
                appCustomFragment = new AppCustomFragment();
            fragment = appCustomFragment;
        } else {
            if (settingFragment == null)
                settingFragment = new SettingFragment();
            fragment = settingFragment;
        }
        return fragment;
    }

    /**
     * Shows fragment in view_body and hides the previous one. No transaction goes on the back
     * stack, so Back never walks through tabs. Fragments added here are recorded in fragments
     * under fragmentName, and curFragment always ends as the passed fragment.
     */
    public void switchFragment(String fragmentName, Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (!fragment.isAdded()) { // 如果没有加入
            if (curFragment != null) {
                transaction.hide(curFragment);
            }
            transaction.add(R.id.view_body, fragment).commit();// 不保存到栈中：不点击back返回
            fragments.put(fragmentName, fragment);
        } else // 如果该fragment已经加入到transaction
        {
            if (curFragment != null) {
                transaction.hide(curFragment).show(fragment).commit();
            } else {
                transaction.add(R.id.view_body, fragment).commit();// 不保存到栈中：不点击back返回
            }
        }
        curFragment = fragment; // 更新当前显示的fragment
    }


    //Tab 控制
    private HashMap<String, Fragment> fragments = new HashMap<String, Fragment>();

    /**
     * Key for the selected tab position in the saved state bundle.
     */
    private String CURRENT_PAGE_KEY = "CURRENT_PAGE_KEY";
    private int resCount = -1;

    public HomeMessageFragment homeMessageFragment = null;

    public ContactFragment contactFragment = null;

    public WebFragment webFragment = null;

    public AppFragment appFragment = null;
    public AppCustomFragment appCustomFragment = null;

    public SettingFragment settingFragment = null;

    /**
     * Binds the tab views and reads the optional home config JSON for the custom tab's name, url
     * and two icons. A present but empty name, or any empty url or icon, shows a toast naming it,
     * and the normal icon is loaded at once when given.
     */
    private void initTab() {
        mViewTab = findViewById(R.id.tab_bottom);
        badgeView = (RoundTextView) findViewById(R.id.rtv_msg_tip);
        badgeView.setVisibility(View.INVISIBLE);
        actionSpeech = findViewById(R.id.action_speech);
        actionSpeech.setOnClickListener(this);
        speechImageView = (ImageView) findViewById(R.id.speech);

        actionContact = findViewById(R.id.action_contact);
        actionContact.setOnClickListener(this);
        actionCustom = findViewById(R.id.action_custom);
        actionCustom.setOnClickListener(this);
        String homeConfig = PreferenceHelper.getHomeConfig(ActivityHome.this);
        // The config is parsed only when something is stored. Without it, the four custom fields
        // stay empty strings.
        if (!TextUtils.isEmpty(homeConfig)) {
            JSONObject homeConfigJson = JSON.parseObject(homeConfig);
            if (homeConfigJson.containsKey("homeName")) {
                homeName = homeConfigJson.getString("homeName");
                if (!TextUtils.isEmpty(homeName)) {
                    ((TextView) findViewById(R.id.tab_custom)).setText(homeName);
                } else {
                    Toast.makeText(ActivityHome.this, R.string.tab_icon_name, Toast.LENGTH_SHORT).show();
                }
            }
            if (homeConfigJson.containsKey("homeUrl")) {
                homeUrl = homeConfigJson.getString("homeUrl");
            }
            if (homeConfigJson.containsKey("iconNormal")) {
                iconNormal = homeConfigJson.getString("iconNormal");
            }
            if (homeConfigJson.containsKey("iconSelect")) {
                iconSelect = homeConfigJson.getString("iconSelect");
            }
            if (!TextUtils.isEmpty(iconNormal)) {
                OAImageLoader.getInstance().loadImage(getApplicationContext(), iconNormal, (ImageView) findViewById(R.id.icon_custom));
            } else {
                Toast.makeText(ActivityHome.this, R.string.tab_icon_normal, Toast.LENGTH_SHORT).show();
            }
            if (TextUtils.isEmpty(iconSelect)) {
                Toast.makeText(ActivityHome.this, R.string.tab_icon_select, Toast.LENGTH_SHORT).show();
            }
            if (TextUtils.isEmpty(homeUrl)) {
                Toast.makeText(ActivityHome.this, R.string.tab_icon_url, Toast.LENGTH_SHORT).show();
            }

            actionCustom.setVisibility(View.VISIBLE);
        }
        actionCustom.setVisibility(View.GONE);
        actionHome = findViewById(R.id.action_home);
        actionHome.setOnClickListener(this);
        actionSetting = findViewById(R.id.action_settings);
        actionSetting.setOnClickListener(this);

    }

    /**
     * Unselects every tab button and resets the custom tab icon to its normal image while that tab
     * is visible. Callers then select one button, and only the paths that pick the custom tab swap
     * its icon to iconSelect.
     */
    private final void clearSelected() {
        View actionSpeech = findViewById(R.id.action_speech);
        actionSpeech.setSelected(false);
        View actionContact = findViewById(R.id.action_contact);
        actionContact.setSelected(false);

        View actionCustom = findViewById(R.id.action_custom);
        actionCustom.setSelected(false);
        if (actionCustom.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(iconNormal)) {
            OAImageLoader.getInstance().loadImage(getApplicationContext(), iconNormal, (ImageView) findViewById(R.id.icon_custom));
        }
        View actionHome = findViewById(R.id.action_home);
        actionHome.setSelected(false);
        View actionSetting = findViewById(R.id.action_settings);
        actionSetting.setSelected(false);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    /**
     * Runs after onCreate on recreation, so the tab views and the fragments rebound there are
     * already in place. The saved position is mapped back to a tab, and the mapping depends on
     * whether the custom tab is visible.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int currentPageIndex = savedInstanceState.getInt(CURRENT_PAGE_KEY);
        // When AppFragment is in the fragments map under its class name, it gets the whole bundle
        // so it can restore its own state.
        if (fragments
                .containsKey("com.evvalio.byod.portal.modelkit.fragment.home.AppFragment")) {
            if (fragments.get(
                    "com.evvalio.byod.portal.modelkit.fragment.home.AppFragment") instanceof AppFragment)
                ((AppFragment) fragments
                        .get("com.evvalio.byod.portal.modelkit.fragment.home.AppFragment")).onRestoreInstanceState(savedInstanceState);
        }
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(CURRENT_PAGE_KEY)) {
                final int position = savedInstanceState.getInt(CURRENT_PAGE_KEY);
                if (position == 0) {
                    index = 0;
                    clearSelected();
                    actionSpeech.setSelected(true);
                    switchFragment(HomeMessageFragment.class.getName(),
                            getInstaceFragment(HomeMessageFragment.class.getName()));
                } else if (position == 1) {
                    index = 1;
                    clearSelected();
                    actionContact.setSelected(true);
                    switchFragment(ContactFragment.class.getName(),
                            getInstaceFragment(ContactFragment.class.getName()));

                }
                // With the custom tab visible, 2 is web, 3 the work tab and 4 settings. With it
                // hidden, 2 is the work tab, 3 settings, and 4 is ignored; for example, saved 3
                // with the tab hidden reopens settings.
                if (findViewById(R.id.action_custom).getVisibility() == View.VISIBLE) {
                    if (position == 2) {
                        index = 2;
                        clearSelected();
                        actionCustom.setSelected(true);
                        if (actionCustom.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(iconSelect)) {
                            OAImageLoader.getInstance().loadImage(getApplicationContext(), iconSelect, (ImageView) findViewById(R.id.icon_custom));
                        }
                        switchFragment(WebFragment.class.getName(),
                                getInstaceFragment(WebFragment.class.getName()));

                    } else if (position == 3) {
                        index = 3;
                        clearSelected();
                        actionHome.setSelected(true);
                        if (PreferenceHelper.getWorktab(MyApplication.getInstance()).equals("1")) {
                            switchFragment(AppFragment.class.getName(),
                                    getInstaceFragment(AppFragment.class.getName()));
                        } else if (PreferenceHelper.getWorktab(MyApplication.getInstance()).equals("2")) {
                            switchFragment(AppCustomFragment.class.getName(),
                                    getInstaceFragment(AppCustomFragment.class.getName()));
                        }
                    } else if (position == 4) {
                        index = 4;
                        clearSelected();
                        actionSetting.setSelected(true);
                        switchFragment(SettingFragment.class.getName(),
                                getInstaceFragment(SettingFragment.class.getName()));

                    }
                } else {
                    if (position == 2) {
                        index = 2;
                        clearSelected();
                        actionHome.setSelected(true);
                        if (PreferenceHelper.getWorktab(MyApplication.getInstance()).equals("1")) {
                            switchFragment(AppFragment.class.getName(),
                                    getInstaceFragment(AppFragment.class.getName()));
                        } else if (PreferenceHelper.getWorktab(MyApplication.getInstance()).equals("2")) {
                            switchFragment(AppCustomFragment.class.getName(),
                                    getInstaceFragment(AppCustomFragment.class.getName()));
                        }
                    } else if (position == 3) {
                        index = 3;
                        clearSelected();
                        actionSetting.setSelected(true);
                        switchFragment(SettingFragment.class.getName(),
                                getInstaceFragment(SettingFragment.class.getName()));

                    }
                }
            }
        }
    }

    /**
     * Stores the tab position and appString and lets AppFragment add its own state. It then stores
     * each created fragment under its class name and the current one under "fragment"; onCreate
     * reads them back with the same keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("app", appString);
        outState.putInt(CURRENT_PAGE_KEY, index);
        if (fragments.containsKey("com.evvalio.byod.portal.modelkit.fragment.home.AppFragment")) {

            if (fragments.get(
                    "com.evvalio.byod.portal.modelkit.fragment.home.AppFragment") instanceof AppFragment)
                ((AppFragment) fragments
                        .get("com.evvalio.byod.portal.modelkit.fragment.home.AppFragment")).onSaveInstanceState(outState);
        }
        if (homeMessageFragment != null)
            getSupportFragmentManager().putFragment(outState,
                    HomeMessageFragment.class.getName(), homeMessageFragment);
        if (contactFragment != null)
            getSupportFragmentManager().putFragment(outState,
                    ContactFragment.class.getName(), contactFragment);
        if (webFragment != null)
            getSupportFragmentManager().putFragment(outState,
                    WebFragment.class.getName(), webFragment);
        if (appFragment != null)
            getSupportFragmentManager().putFragment(outState,
                    AppFragment.class.getName(), appFragment);
        if (appCustomFragment != null)
            getSupportFragmentManager().putFragment(outState,
                    AppCustomFragment.class.getName(), appCustomFragment);
        if (settingFragment != null)
            getSupportFragmentManager().putFragment(outState,
                    SettingFragment.class.getName(), settingFragment);
        if (curFragment != null)
            getSupportFragmentManager().putFragment(outState, "fragment",
                    curFragment);
        super.onSaveInstanceState(outState);
    }

    /**
     * Encrypts the app id with a key taken from the MD5_32 digest of the app id joined to the
     * device id, so the same app id gives a different value on each device.
     */
    private String generateSecretKey(String appId) {
        String deviceId = PortalEnv.getInstance().getDevice().getDeviceId();
        return Crypto.encrypt(this, appId, MD5.MD5_32(appId + deviceId));
    }

    /**
     * Starts the first launcher activity declared by packageName. A package that is not installed,
     * or one with no launcher activity, starts nothing.
     */
    private void startAppByPackageName(String packageName) {
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);

        List<ResolveInfo> apps = getPackageManager().queryIntentActivities(
                resolveIntent, 0);

        // When several launcher activities match, only the first one returned is started.
        if (apps.size() > 0) {
            ResolveInfo ri = (ResolveInfo) apps.iterator().next();
            if (ri != null) {
                String packageName1 = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;

                Intent intent2 = new Intent(Intent.ACTION_MAIN);
                ComponentName cn = new ComponentName(packageName1,
                        className);

                intent2.setComponent(cn);
                startActivity(intent2);
            }
        }

    }

    /**
     * Each tab click sets index, clears all selections, selects the clicked view and swaps the
     * fragment. The message tab also posts a notify refresh event.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.action_speech) {

            index = 0;
            clearSelected();
            v.setSelected(true);
            switchFragment(HomeMessageFragment.class.getName(),
                    getInstaceFragment(HomeMessageFragment.class.getName()));
            MessageStringEvent event = new MessageStringEvent("MessageNotifyFragmenRefrush");
            event.setAction("com.evvalio.byod.portal.message.refrush");
            EventBus.getDefault().post(event);

        } else if (v.getId() == R.id.action_contact) {

            index = 1;
            clearSelected();
            v.setSelected(true);
            switchFragment(ContactFragment.class.getName(),
                    getInstaceFragment(ContactFragment.class.getName()));

        }
        if (v.getId() == R.id.action_custom) {
            index = 2;
            clearSelected();
            v.setSelected(true);
            if (actionCustom.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(iconSelect)) {
                OAImageLoader.getInstance().loadImage(getApplicationContext(), iconSelect, (ImageView) findViewById(R.id.icon_custom));
            }
            switchFragment(WebFragment.class.getName(),
                    getInstaceFragment(WebFragment.class.getName()));
        }

        if (v.getId() == R.id.action_home) {
            index = 3;
            clearSelected();
            v.setSelected(true);
            // The stored worktab value chooses between AppFragment ("1") and AppCustomFragment
            // ("2"). Any other value only changes the selection.
            if (PreferenceHelper.getWorktab(MyApplication.getInstance()).equals("1")) {
                switchFragment(AppFragment.class.getName(),
                        getInstaceFragment(AppFragment.class.getName()));
            } else if (PreferenceHelper.getWorktab(MyApplication.getInstance()).equals("2")) {
                switchFragment(AppCustomFragment.class.getName(),
                        getInstaceFragment(AppCustomFragment.class.getName()));
            }
        }
        if (v.getId() == R.id.action_settings) {
            index = 3;
            clearSelected();
            v.setSelected(true);
            switchFragment(SettingFragment.class.getName(),
                    getInstaceFragment(SettingFragment.class.getName()));

        }
    }

    /**
     * Asks the server to create a group of the current user and the picked contacts. On success it
     * caches the members for the IM client, stores the group and opens its conversation.
     */
    private void createGroup(final ArrayList<ContactBean> contactBeanList) {
        com.evvalio.apps.tools.aslp.AslpCallBack cBack = new CallBackWithProgress1(this, "") {
            @Override
            public void onSuccess2(String jsonResult) {

                for (ContactBean bean : contactBeanList) {
                    UserDao.getInstance(getApplicationContext()).insertUser(bean);
                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(
                            bean.getUserId(),
                            bean.getUserName(),
                            Uri.parse(StringUtil.imageUrlFormat(bean)))
                    );
                }
                // The group sits under data.group. A null data object ends the callback after the
                // member cache refresh, and a failure to open the conversation is only logged.
                JSONObject result = JSONObject.parseObject(jsonResult).getJSONObject("data");
                if (result != null) {
                    GroupModel model = JSONObject.parseObject(result.getJSONObject("group").toString(), GroupModel.class);
                    if (model != null) {
                        GroupDao.getInstance(getApplicationContext()).insertContact(model);
                    }
                    // The group counter in PortalEnv grows by one for each group created here.
                    int count = PortalEnv.getInstance().getGroupCount() + 1;
                    PortalEnv.getInstance().setGroupCount(count);
                    try {
                        AwsClient.startAwsConversation(ActivityHome.this, model.getId(), model.getGroupName(), AwsConversationType.RONG_CONVERSION_GROUP);
                    } catch (Exception e) {
                        LogUtil.e("Exception", e.getMessage());
                    }
                }

            }
        };
        // Ids are URI-encoded and joined by commas with the current user first, so user u1 with
        // contacts a and b gives "u1,a,b". An empty or null list sends only the user's own id.
        StringBuffer sbf = new StringBuffer();
        StringBuffer nameSbf = new StringBuffer();
        if (contactBeanList != null && contactBeanList.size() > 0) {
            sbf.append(Uri.encode(PortalEnv.getInstance().getUser().getUid()) + ",");
            nameSbf.append(PortalEnv.getInstance().getUser().getUserName() + ",");
            for (int i = 0; i < contactBeanList.size(); i++) {
                if (i == contactBeanList.size() - 1) {
                    sbf.append(Uri.encode(contactBeanList.get(i).getUserId()));
                    nameSbf.append(contactBeanList.get(i).getUserName());
                } else {
                    sbf.append(Uri.encode(contactBeanList.get(i).getUserId()) + ",");
                    nameSbf.append(contactBeanList.get(i).getUserName() + ",");
                }
            }
        } else {
            sbf.append(Uri.encode(PortalEnv.getInstance().getUser().getUid()));
        }
        RequestHelper.createGroup("", "", sbf.toString(), cBack);

    }

    /**
     * Key releases go to AppFragment while it is shown, and its result is returned. On any other
     * tab, every key-up sends the user to the home screen and returns true, so this activity moves
     * to the background instead of finishing.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        if (curFragment instanceof AppFragment) {
            result = ((AppFragment) curFragment).onKeyUp(keyCode, event);
        } else {
            Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
            mHomeIntent.addCategory(Intent.CATEGORY_HOME);
            mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(mHomeIntent);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Removes the group listener added in onCreate, so AwsClient stops calling back into a
        // destroyed activity.
        AwsClient.deleteGroupUpdateListener(this);
        super.onDestroy();
    }


    /**
     * String kept across recreation under the "app" key.
     */
    private String appString;

    private DevicePolicyManager policyManager;
    private ComponentName componentName;

    /**
     * Request codes checked in onActivityResult. They differ from 1004, 1010 and 10001, which are
     * used elsewhere in this class.
     */
    public static final int REQUEST_INSTALL = 1;
    public static final int REQUEST_UNINSTALL = 2;
    public static final int REQUEST_UPDATE = 3;

    /**
     * Policy list parsed from the last server answer. It is written to preferences as JSON at the
     * end of each sync.
     */
    private List<Policy> policies;

    /**
     * Fetches MDM policies from the server when the stored next-check time has passed or an update
     * was flagged. Otherwise it only checks the device password against the active policy.
     */
    private void requestPolicy() {
        long currentTime = System.currentTimeMillis();
        long nextModifi = PreferenceHelper.getLastConfigModifi(this);
        // Equal times count as due: with nextModifi 1000 and currentTime 1000 the fetch runs.
        if (!(currentTime < nextModifi) || PreferenceHelper.isMdmUpdate(this)) {

            HttpCallBack successRunnable = new HttpCallBack() {

                @Override
                public void onSuccess(JSONObject result) {
                    // The update flag is cleared as soon as any answer arrives, before parsing.
                    PreferenceHelper.setMdmUpdate(ActivityHome.this, false);
                    JSONArray array = result.getJSONArray("policies");
                    JSONArray oldArray;
                    File encodefile = ActivityHome.this.getFilesDir();

                    String path = encodefile.getAbsolutePath();
                    // The previous list stored in preferences is the baseline for finding removed
                    // and changed policies.
                    String lastPoliciesJson = PreferenceHelper.getPolicies(MyApplication.getInstance());
                    oldArray = null;
                    if (lastPoliciesJson != null) {
                        oldArray = JSONArray.parseArray(lastPoliciesJson);
                    }
                    policies = new ArrayList<>();
                    //遍历服务器数据

                    for (int i = 0; i < array.size(); i++) {
                        JSONObject poliJson = array.getJSONObject(i);
                        Policy policy = Policy.fromJSON(poliJson);
                        String name = policy.getName();
                        // Each policy gets a local file path in the app files dir named after the
                        // policy, so a policy named wifi maps to filesDir + "//wifi.mobileconfig".
                        // getUpdatePolicies builds the same path.
                        String outputPath = path + "//" + name + ".mobileconfig";
                        String url = policy.getUrl();
                        policy.setSdPath(outputPath);
                        policies.add(policy);
                    }
                    // With no stored baseline, every server policy is downloaded. An empty server
                    // list still calls executeTasks, with no tasks added.
                    if (oldArray == null || oldArray.isEmpty()) {
                        ProfileDownloadManager manager = new ProfileDownloadManager();
                        ProfileTasks tasks = new ProfileTasks(manager, ActivityHome.this);
                        if (policies.size() > 0) {
                            for (Policy p : policies) {
                                PolicyAsyncTask task = new PolicyAsyncTask(ActivityHome.this, p.getSdPath(), manager, policies, p.getVersion());
                                tasks.addTask(task, p);
                            }
                        }
                        tasks.executeTasks();

                    } else {
                        // An old policy is marked for deletion when no server entry has a
                        // matching id. With an empty server array every old policy is marked.
                        List<Policy> delPoliList = new ArrayList<>();
                        for (int i = 0; i < oldArray.size(); i++) {
                            JSONObject oldPoliJson = oldArray.getJSONObject(i);
                            Policy oldPoli = Policy.fromJSON(oldPoliJson);
                            String oldPoliId = oldPoli.getId();
                            int j;
                            for (j = 0; j < array.size(); j++) {
                                JSONObject poliJson = array.getJSONObject(j);
                                Policy poli = Policy.fromJSON(poliJson);
                                String policyId = poli.getId();
                                if (oldPoliId.equals(policyId)) {
                                    break;
                                }
                            }
                            if (j == array.size()) {
                                delPoliList.add(oldPoli);
                                String filePath = oldPoli.getSdPath();
                                if (filePath != null) {
                                    File file = new File(filePath);
                                    // The file at a removed policy's stored sdPath is deleted when
                                    // it exists.
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            }
                        }

                        System.out.println("6");
                        DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                        ComponentName componentName = new ComponentName(ActivityHome.this, ReceiverAdmin.class);

                        // Any removal first restores the policy configuration, then reports each
                        // removed id that is not null to the server.
                        if (delPoliList.size() > 0) {
                            PolicyManagerUtil.restoreConfigPolicy(policyManager, componentName);
                            for (Policy policy : delPoliList) {
                                String pId = policy.getId();
                                if (pId != null) {
                                    RequestHelper.postPolicyUnnstalled(ActivityHome.this, pId);
                                }
                            }
                        }
                        System.out.println("7");
                        // Changed or new policies are downloaded. With no downloads but some
                        // removals, the remaining list is applied at once. With neither, only the
                        // password rules are checked, and only while admin is active.
                        List<Policy> updatePoliList = getUpdatePolicies(array, oldArray, path);
                        if (updatePoliList.size() > 0) {
                            ProfileDownloadManager manager = new ProfileDownloadManager();
                            ProfileTasks tasks = new ProfileTasks(manager, ActivityHome.this);
                            for (Policy p : updatePoliList) {
                                PolicyAsyncTask task = new PolicyAsyncTask(ActivityHome.this, p.getSdPath(), manager, policies, p.getVersion());
                                tasks.addTask(task, p);
                            }
                            tasks.executeTasks();
                        } else if (delPoliList.size() > 0 && updatePoliList.size() == 0) {
                            ConfigUtil.configPolicy(ActivityHome.this, policies, true);

                        } else {
                            if (policyManager.isAdminActive(componentName)) {
                                if (PreferenceHelper.isPasswordExpiring(ActivityHome.this) || !policyManager.isActivePasswordSufficient()) {

                                    ConfigUtil.showPwdDialog(ActivityHome.this);
                                }
                            }
                        }
                        System.out.println("8");
                    }

                    // The stored list is always replaced, even when the server returned no
                    // policy.
                    PreferenceHelper.setPolicies(ActivityHome.this, JSON.toJSONString(policies));

                }
            };

            RequestHelper.getPolicy(ActivityHome.this, successRunnable);
        } else {
            // This path checks the password only while MDM is still enabled. An expiring or too
            // weak password opens the password dialog.
            if (PreferenceHelper.isMdmEnabled(this)) {
                if (PreferenceHelper.isPasswordExpiring(ActivityHome.this) || !policyManager.isActivePasswordSufficient())
                    ConfigUtil.showPwdDialog(ActivityHome.this);
            }
        }
    }

    /**
     * Returns server policies that are new or newer than their stored copy, with local paths set.
     * A matching id is taken only when its lastModified is strictly greater; a policy with no
     * match is taken once the scan reaches the last stored entry. For example, stored a(5), b(7)
     * and server a(6), c(1) give [a, c]. An empty stored array yields an empty list.
     */
    private List<Policy> getUpdatePolicies(JSONArray array, JSONArray oldArray, String path) {
        List<Policy> ps = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            JSONObject poliJson = array.getJSONObject(i);
            Policy policy = Policy.fromJSON(poliJson);
            String policyId = policy.getId();
            long lastModified = policy.getLastModified();
            for (int j = 0; j < oldArray.size(); j++) {
                JSONObject oldPoliJson = oldArray.getJSONObject(j);
                Policy oldPolicy = Policy.fromJSON(oldPoliJson);
                String oldPolicyId = oldPolicy.getId();
                long lastModifiedOld = oldPolicy.getLastModified();
                if (oldPolicyId.equals(policyId)) {
                    if (lastModified > lastModifiedOld) {
                        policy.setSdPath(path + "//" + policy.getName() + ".mobileconfig");
                        ps.add(policy);
                    }
                    break;
                } else {
                    if (j == oldArray.size() - 1) {
                        policy.setSdPath(path + "//" + policy.getName() + ".mobileconfig");
                        ps.add(policy);
                    }
                }
            }
        }
        return ps;
    }


    /**
     * True when a running service's class name equals serviceName exactly. The service list is
     * requested with no size limit.
     */
    public boolean isWorked(Context context, String serviceName) {
        ActivityManager myManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>)
                myManager.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the top activity of the most recent task, or null when the list is null or empty.
     */
    public static ComponentName getTopActivity(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);

        return (runningTaskInfos != null && !runningTaskInfos.isEmpty()) ? runningTaskInfos.get(0).topActivity : null;
    }

    /**
     * Finds this process's name by matching its pid in the running process list. Returns null when
     * the list is null or no entry matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> processes = activityManager
                .getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : processes) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Non-cancellable dialog shown when the session is taken over by another login. OK clears the
     * stored sid, logs out, stops push and hands off to the back-login listener; when that
     * listener is this activity, that call is onCancelLogin, which opens login.
     */
    public void showReconnectDialog(final Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(context.getString(R.string.dialog_tip));
        builder.setMessage(context.getString(R.string.dialog_loginmul));
        builder.setPositiveButton(context.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceHelper.setSid(ActivityHome.this, "");
                RequestHelper.logout(ActivityHome.this);
                // When getHuaWeiSystem is false, JPush is stopped. Otherwise the stored push token
                // is deleted through HuaweiPush on a new thread, off the main thread, and errors
                // there are only logged.
                if (!AndtoidRomUtil.getHuaWeiSystem(context)) {
                    JPushInterface.stopPush(ActivityHome.this);
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                String token = PreferenceHelper.getHuaweipushtoken(MyApplication.getInstance());
                                if (!TextUtils.isEmpty(token) && MyApplication.getInstance().getClient() != null) {
                                    HuaweiPush.HuaweiPushApi.deleteToken(MyApplication.getInstance().getClient(), token);
                                }
                            } catch (Exception e) {
                                Log.e("PushLog", "delete token exception, " + e.toString());
                            }
                        }
                    }.start();
                }
                if (AwsClient.getInstance().getAwsBackLoginListener() != null) {
                    AwsClient.getInstance().getAwsBackLoginListener().onCancelLogin(ActivityHome.this);
                }
            }
        });
        // The dialog is skipped for an activity that is already finishing.
        if (!context.isFinishing()) {
            builder.show();
        }
    }

    /**
     * After 3 seconds, shows a non-cancellable prompt to create a gesture password. The positive
     * button opens GestureCreateActivity, and the negative button only dismisses the prompt.
     */
    public void showForseDialog(final Activity context) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setTitle(context.getString(R.string.dialog_tip));
                builder.setMessage(context.getString(R.string.dialog_ges_tips));
                builder.setPositiveButton(context.getString(R.string.dialog_ges_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intentStartGesture = new Intent(getApplicationContext(), GestureCreateActivity.class);
                        startActivity(intentStartGesture);

                    }
                });
                builder.setNegativeButton(context.getString(R.string.dialog_ges_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                if (!context.isFinishing()) {
                    builder.show();
                }

            }
        }, 3000);

    }

    /**
     * Only the other.count action refreshes the notification unread total. Every other string
     * event is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageStringEvent(MessageStringEvent event) {
        if (event.getAction().equals("com.evvalio.byod.portal.other.count")) {
            updateMesCount();
        }
    }

    private class MyConnectionStatusListener implements ConnectStatusListener {

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisConnected() {
        }

        @Override
        public void onConnecting() {
        }

        @Override
        public void onNetworkUnavailable() {
        }

        /**
         * Runs the reaction on the main thread through handler. With an activity in front, the
         * reconnect dialog is shown on it. With none, a flag is stored in preferences so the kick
         * can be handled later.
         */
        @Override
        public void onKickedOfflineByOtherClient() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = MyApplication.getInstance().getCurrentActivity();
                    if (activity != null) {
                        showReconnectDialog(activity);
                    } else {
                        PreferenceHelper.setOtherClintLogin(MyApplication.getInstance(), true);
                    }
                }
            });
        }

    }

    /**
     * Both callbacks return false for every message, so this activity takes no action when
     * messages arrive.
     */
    private class MyReceiveMessageListener implements OnReceiveMessageListener {

        @Override
        public boolean onArrivedReceived(AwsMessage message) {
            return false;
        }

        @Override
        public boolean onOtherArrivedReceived(Message message, int left) {
            return false;
        }


    }
}
