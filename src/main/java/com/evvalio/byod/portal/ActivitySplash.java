/*
 * Serves as the portal's launch screen. It shows a splash image picked by screen aspect ratio and,
 * after a three-second delay, routes the user from stored login state. Without a full session it
 * opens ActivityLogin. Otherwise it may require device-admin activation first, then either goes
 * straight to ActivityHome or first connects an SSL VPN through GarsadexAuth. The VPN path is
 * event driven: initVpnModule and InitSslVpnTask start the SDK, and vpnCallback moves through
 * login to toHomePage, which copies stored preferences and the cached user JSON into the PortalEnv
 * singleton before opening the home screen.
 */
package com.evvalio.byod.portal;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.util.OAImageLoader;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.receiver.ReceiverAdmin;
import com.evvalio.byod.portal.modellib.model.User;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.modules.choosepersonmodule.util.PlatformInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garsadex.ssl.IVpnDelegate;
import com.garsadex.ssl.SFException;
import com.garsadex.ssl.GarsadexAuth;
import com.garsadex.ssl.common.VpnCommon;
import com.taobao.weex.devtools.common.LogUtil;

import java.net.InetAddress;
import java.sql.Date;

/**
 * Serves as both the launch activity and the IVpnDelegate that receives GarsadexAuth results, so
 * VPN progress arrives here through vpnCallback rather than through return values.
 */
public class ActivitySplash extends BaseActivity implements IVpnDelegate {

    ImageView bg;
    /**
     * Screen size in physical pixels, captured once in onCreate; the splash choice compares these
     * with integer division, so ratios that are only close still match.
     */
    int width, height;
    String url;

    /**
     * Kept in milliseconds but handed to the VPN SDK in whole seconds: 8000 / 1000 gives "8".
     */
    private final int TEST_URL_TIMEOUT_MILLIS = 8*1000;/**< connect timeout, unit is MS */

    /**
     * Overwritten in initVpnModule by the "vpn_mode" intent extra, which falls back to the same
     * value 2 when the extra is missing.
     */
    private int AUTH_MODULE = 2;					/**< auth module passed to GarsadexAuth init */
    /**
     * Filled by InitSslVpnTask from the stored VPN address after the scheme and any port are
     * removed; a plain host name is resolved to an IP before use.
     */
    String VPN_IP = "";						/**< VPN IP */
    /**
     * Keeps 443 unless the stored address carries an explicit ":port" suffix, which InitSslVpnTask
     * parses into this field.
     */
    int VPN_PORT =443;								/**< VPN PORT */

    /**
     * Splash images indexed by the screen-ratio tests in onCreate; indexes 0 to 7 are all chosen
     * by some branch there.
     */
    private int[] drawableRes = new int[]{R.drawable.splash1,R.drawable.splash2,R.drawable.splash3,R.drawable.splash4,R.drawable.splash5,R.drawable.splash6,R.drawable.splash7,R.drawable.splash8};
    private int[] drawableInnerRes = new int[]{R.drawable.splashinner1,R.drawable.splashinner2,R.drawable.splashinner3,R.drawable.splashinner4,R.drawable.splashinner4,R.drawable.splashinner5,R.drawable.splashinner6,R.drawable.splashinner7,R.drawable.splashinner8};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before the content view is set, because window features cannot be requested
        // once content exists; it is placed ahead of super.onCreate as well.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        int[] mRes=drawableRes;

        Configuration sysConfig = getResources().getConfiguration();
        // Only small and normal screen buckets are locked to portrait here; large and xlarge
        // devices keep their orientation until the check below.
        if ((sysConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (android.os.Build.VERSION.SDK_INT >= 19) {

            // Hides the navigation bar with the non-sticky immersive flag first; on the same API
            // levels this is replaced a few lines later by the sticky variant.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (android.os.Build.VERSION.SDK_INT > 11 && android.os.Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (android.os.Build.VERSION.SDK_INT >= 19) {

            View decorView = getWindow().getDecorView();
            // Sticky immersive mode lets a swipe show the system bars only briefly, after which
            // they hide again, so the full-screen splash stays intact.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }

        View view = getLayoutInflater().inflate(R.layout.activity_splash_2, null);
        // Locks the activity to whatever orientation it currently has, so a rotation during the
        // delay cannot recreate it and post the routing Runnable a second time.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(view);

        bg = (ImageView) view.findViewById(R.id.salash_bg);
        DisplayMetrics disMetrics = new DisplayMetrics();
        disMetrics  = getResources().getDisplayMetrics();
        width	    = disMetrics.widthPixels;						/**< get the screen width*/
        height	    = disMetrics.heightPixels;					/**< get the screen height*/
        url = "";
        LogUtil.e("!!!width:" + width);
        LogUtil.e("!!!height:" + height);

        // Each test divides with integers; for example 1080x1920 gives 1080/9 = 120 and 1920/16 =
        // 120, so it takes the 9:16 image at index 1, and 720x1280 matches the same way (80 ==
        // 80).
        if (width == 480 && height == 854) {
            loadSplash(mRes[0]);
        } else if (width / 9 == height / 16) {
            loadSplash(mRes[1]);
        } else if (width / 10 == height / 16) {
            if (width == 1200 && height == 1920) {
                loadSplash(mRes[6]);
            } else if (width == 1600 && height == 2560) {
                loadSplash(mRes[2]);
            } else if (width == 800 && height == 1280) {
                loadSplash(mRes[2]);
            } else {
                loadSplash(mRes[2]);
            }
        } else if (width / 9 == height / 15) {
            loadSplash(mRes[3]);
        } else if (width / 3 == height / 4) {
            if (width == 1536 && height == 2048) {
                loadSplash(mRes[7]);
            } else {
                loadSplash(mRes[4]);
            }
        } else if (width / 2 == height / 3) {
            loadSplash(mRes[5]);
        } else {
            loadSplash(mRes[5]);
        }

        // The Handler is created on the main thread, so the routing below runs on the UI thread
        // about 3000 ms after onCreate, once the splash image has had time to show.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Pushes the stored session id into PortalEnv before the completeness check, so
                // even an incomplete session leaves a non-empty sid there.
                String sid = PreferenceHelper.getSid(getApplicationContext());
                if(!TextUtils.isEmpty(sid)) {
                    PortalEnv.getInstance().setSid(sid);
                }
                String info     = PreferenceHelper.getInfo(getApplicationContext());
                String uid      = PreferenceHelper.getUID(getApplicationContext());
                // All three of sid, user info JSON and uid must be stored; if any one is missing,
                // the user goes back to login and the splash is finished.
                if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(info) || TextUtils.isEmpty(uid)) {
                    Intent intent = new Intent(ActivitySplash.this, ActivityLogin.class);
                    startActivity(intent);
                    finish();
                }
                else  {
                    // A session flagged as logged in from another client is treated like no
                    // session and sent to login.
                    if(PreferenceHelper.isOtherClintLogin(ActivitySplash.this)) {
                        Intent intent = new Intent(ActivitySplash.this, ActivityLogin.class);
                        startActivity(intent);
                        finish();
                    } else {

                        // With MDM enabled, this app's ReceiverAdmin must be an active device
                        // administrator before continuing; otherwise the system activation screen
                        // is requested.
                        if(PreferenceHelper.isMdmEnabled(ActivitySplash.this))
                        {
                            DevicePolicyManager mDpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                            ComponentName who = new ComponentName(getApplicationContext(), ReceiverAdmin.class);
                            boolean adminActive = mDpm.isAdminActive(who);
                            if (!adminActive) {
                                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, who);
                                // Request code 1 is the value matched by the switch in
                                // onActivityResult, which either ends the splash or continues to
                                // vpnToHomePage.
                                startActivityForResult(intent, 1);
                            } else {
                                vpnToHomePage();
                            }

                        }
                        else {
                            vpnToHomePage();
                        }
                    }


                }

            }
        }, 3000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to GarsadexAuth before the switch, and only when VPN is enabled, so the
        // SDK also sees the results it started itself.
        if(PreferenceHelper.isVpnEnable(ActivitySplash.this)) {
            GarsadexAuth.getInstance().onActivityResult(requestCode, resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                // Cancelling device admin activation shows a dialog that closes the splash. Any
                // other result continues to the VPN or home step.
                if(resultCode == Activity.RESULT_CANCELED){

                    android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.portal_jihuoerror).setMessage(R.string.portal_device_error).setPositiveButton(
                            R.string.dialog_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });

                    b.create().show();

                }
                else{
                    vpnToHomePage();
                }
                break;
        }
    }


    /**
     * Acts as the common next step after the session and MDM checks. With VPN enabled, reaching
     * the home page is deferred to vpnCallback after SDK init and login; otherwise it happens
     * immediately.
     */
    private void vpnToHomePage(){
        if(PreferenceHelper.isVpnEnable(ActivitySplash.this)) {
            initVpnModule();
            initSslVpn();
        }else{
            toHomePage();
        }

    }

    /**
     * Rebuilds the in-memory session in PortalEnv from SharedPreferences and starts ActivityHome;
     * the splash itself is not finished here. It relies on the stored info JSON being non-empty,
     * which the check in onCreate ensures before any path reaches this method.
     */
    private void toHomePage(){
        PortalEnv.getInstance().setDevice(MyApplication.getInstance().getDevice());
        PortalEnv.getInstance().setLoginTime(System.currentTimeMillis());
        PlatformInfo.getInstance().setLoginTime(PortalEnv.getInstance().getLoginTime());
        String sid = PreferenceHelper.getSid(getApplicationContext());
        PortalEnv.getInstance().setSid(sid);
        String info = PreferenceHelper.getInfo(getApplicationContext());
        PreferenceHelper.setUID(getApplicationContext(), PreferenceHelper.getUID(getApplicationContext()));
        // The stored info is parsed twice: once as a generic object to read extra keys, and once
        // into User through a JSON round-trip that maps matching fields.
        JSONObject jsonResult = JSONObject.parseObject(info);
        User user = JSON.parseObject(jsonResult.toJSONString(), User.class);
        // companyName is copied by hand because User exposes it as company, which the bean mapping
        // would not fill from a differently named key.
        if(jsonResult.containsKey("companyName")) {
            user.setCompany(jsonResult.getString("companyName"));
        }

        user.setUid(PreferenceHelper.getUID(getApplicationContext()));
        PortalEnv.getInstance().setUser(user);
        PortalEnv.getInstance().setSid(sid);

        // getIntValue yields 0 when assetType is missing, so the device always receives an asset
        // type.
        PortalEnv.getInstance().getDevice().setAssetType(jsonResult.getIntValue("assetType"));
        // registerDate is read as a boxed Long and unboxed for Date, so it is set only when the
        // stored info contains it.
        if (jsonResult.getLong("registerDate") != null) {
            PortalEnv.getInstance().getDevice().setRegisterDate(new Date(jsonResult.getLong("registerDate")));
        }

        // The background value goes into PortalEnv even when the key is absent, as null, but it is
        // written back to preferences only when the key exists, so an older saved background is
        // kept in that case.
        PortalEnv.getInstance().setBackgroundUrl(jsonResult.getString("background"));

        PortalEnv.getInstance().setSupportContent(jsonResult.getString("supportContent"));
        PortalEnv.getInstance().setSupportTitle(jsonResult.getString("supportTitle"));


        if(jsonResult.containsKey("background")) {
            PreferenceHelper.setBackground(getApplicationContext(), jsonResult.getString("background"));
        }

        // Banner, chat key, server addresses and voice/video switches are read from preferences
        // alone, not from the info JSON, so they reflect what the last login stored.
        String bannerUrl = PreferenceHelper.getBannerUrl(getApplicationContext());
        PortalEnv.getInstance().setBannerUrl(bannerUrl);
        String bannerLink = PreferenceHelper.getBannerLink(getApplicationContext());
        PortalEnv.getInstance().setBannerLink(bannerLink);
        PortalEnv.getInstance().setBannerConfig(PreferenceHelper.getBannerConfig(getApplicationContext()));

        String rongImAppKey = PreferenceHelper.getRongImAppKey(getApplicationContext());
        PortalEnv.getInstance().setRongImAppKey(rongImAppKey);

        PortalEnv.getInstance().setNaviServer(PreferenceHelper.getNaviServer(MyApplication.getInstance()));
        PortalEnv.getInstance().setFileServer(PreferenceHelper.getFileServer(MyApplication.getInstance()));

        PortalEnv.getInstance().setEnableVoice(PreferenceHelper.isEnableVoice(MyApplication.getInstance()));
        PortalEnv.getInstance().setEnableVideo(PreferenceHelper.isEnableVideo(MyApplication.getInstance()));


        String installedStr = PreferenceHelper.getInstalledApps(MyApplication.getInstance().getApplicationContext());

        // The installed-apps list is parsed into PortalEnv only when a non-empty string was saved;
        // otherwise PortalEnv's update info is left as it was.
        if(!TextUtils.isEmpty(installedStr)) {
            JSONArray jsonArray = JSONArray.parseArray(installedStr);
            PortalEnv.getInstance().setUpdateInfo(jsonArray);
        }

        Intent intent = new Intent(ActivitySplash.this, ActivityHome.class);
        startActivity(intent);
    }

    private void loadImage() {
        if (TextUtils.isEmpty(PortalEnv.getInstance().getDomain(getApplicationContext()))) {
            if (width == 480 && height == 854) {
                return;
            } else if (width / 9 == height / 16) {
                OAImageLoader.getInstance().displayImage(getApplicationContext(), "drawable://" + R.drawable.portal_splash_1080_1920, bg);
            } else if (width / 10 == height / 16) {
                if (width == 1200 && height == 1920) {
                    OAImageLoader.getInstance().displayImage(getApplicationContext(), "drawable://" + R.drawable.portal_splash_1200_1920, bg);
                } else if (width == 1600 && height == 2560) {
                    OAImageLoader.getInstance().displayImage(getApplicationContext(), "drawable://" + R.drawable.portal_splash_1600_2560, bg);
                } else if (width == 800 && height == 1280) {
                    OAImageLoader.getInstance().displayImage(getApplicationContext(), "drawable://" + R.drawable.portal_splash_1600_2560, bg);
                } else {
                    OAImageLoader.getInstance().displayImage(getApplicationContext(), "drawable://" + R.drawable.portal_splash_1600_2560, bg);
                }
            } else if (width / 9 == height / 15) {
                OAImageLoader.getInstance().displayImage(getApplicationContext(), "drawable://" + R.drawable.portal_splash_800_480, bg);
            } else if (width / 3 == height / 4) {
                if (width == 1536 && height == 2048) {
                    OAImageLoader.getInstance().displayImage(getApplicationContext(), "drawable://" + R.drawable.portal_splash_1536_2048, bg);
                } else {
                    OAImageLoader.getInstance().displayImage(getApplicationContext(), "drawable://2130838676", bg);
                }
            } else if (width / 2 == height / 3) {
                OAImageLoader.getInstance().displayImage(getApplicationContext(), "drawable://" + R.drawable.portal_splash_640_960, bg);
            } else {
                OAImageLoader.getInstance().displayImage(getApplicationContext(), "drawable://" + R.drawable.portal_splash_1600_2560, bg);
            }
        }else{
            if (width == 480 && height == 854) {
                url = PortalEnv.getInstance().getDomain(getApplicationContext()) + "/apps/com.evvalio.apps.byod.helper/images/splash/854x480.jpg";
            }else if (width / 9 == height / 16) {
                url = PortalEnv.getInstance().getDomain(getApplicationContext()) + "/apps/com.evvalio.apps.byod.helper/images/splash/1920x1080.jpg";
            } else if (width / 10 == height / 16) {
                if (width == 1200 && height == 1920) {
                    url = PortalEnv.getInstance().getDomain(getApplicationContext()) + "/apps/com.evvalio.apps.byod.helper/images/splash/1920x1200.jpg";
                } else if (width == 1600 && height == 2560) {
                    url = PortalEnv.getInstance().getDomain(getApplicationContext()) + "/apps/com.evvalio.apps.byod.helper/images/splash/2560x1600.jpg";
                } else if (width == 800 && height == 1280) {
                    url = PortalEnv.getInstance().getDomain(getApplicationContext()) + "/apps/com.evvalio.apps.byod.helper/images/splash/2560x1600.jpg";
                } else {
                    url = PortalEnv.getInstance().getDomain(getApplicationContext()) + "/apps/com.evvalio.apps.byod.helper/images/splash/2560x1600.jpg";
                }
            } else if (width / 9 == height / 15) {
                url = PortalEnv.getInstance().getDomain(getApplicationContext()) + "/apps/com.evvalio.apps.byod.helper/images/splash/800x480.jpg";
            } else if (width / 3 == height / 4) {
                if (width == 1536 && height == 2048) {
                    url = PortalEnv.getInstance().getDomain(getApplicationContext()) + "/apps/com.evvalio.apps.byod.helper/images/splash/2048x1536.jpg";
                } else {
                    url = PortalEnv.getInstance().getDomain(getApplicationContext()) + "/apps/com.evvalio.apps.byod.helper/images/splash/640x480.jpg";
                }
            } else if (width / 2 == height / 3) {
                url = PortalEnv.getInstance().getDomain(getApplicationContext()) + "/apps/com.evvalio.apps.byod.helper/images/splash/960x640.jpg";
            } else {
                url = PortalEnv.getInstance().getDomain(getApplicationContext()) + "/apps/com.evvalio.apps.byod.helper/images/splash/2560x1600.jpg";
            }
            OAImageLoader.getInstance().displayImage(getApplicationContext(), url, bg);
        }
    }


    private void loadSplash(int drawable) {
        OAImageLoader.getInstance().displayImage(getApplicationContext(), "drawable://" + drawable, bg);
    }



    /**
     * @brief initiate garsadex auth module, do GarsadexAuthSDK init and setLoginParam pre-operation
     */
    private void initVpnModule()
    {
        // Runs before initSslVpn on the VPN path and again after an init failure in vpnCallback.
        // The activity is handed to the SDK, whose outcome comes back through vpnCallback as
        // result 1 or -2.
        GarsadexAuth sfAuth = GarsadexAuth.getInstance();
        try {
            // The auth module comes from the launching intent each time, so a relaunch with a
            // different "vpn_mode" extra changes the module passed to init.
            AUTH_MODULE = getIntent().getIntExtra("vpn_mode", 2);
            sfAuth.init(getApplication(), this, this, AUTH_MODULE);		/**<  GarsadexAuth init */
            sfAuth.setLoginParam("Auth.Connect.timeout",String.valueOf(TEST_URL_TIMEOUT_MILLIS/1000));	/**< auth module connect timeout, in seconds */
        } catch (SFException e) {
            e.printStackTrace();
        }

    }
    /**
     * @brief resolve the vpn address in the background and init sslvpn
     * @return
     */
    private boolean initSslVpn()
    {
        // Returns true as soon as the task is queued; the real outcome appears later in
        // onPostExecute and vpnCallback.
        InitSslVpnTask initSslVpnTask = new InitSslVpnTask();
        initSslVpnTask.execute();
        return true;
    }

    /**
     * Splits address resolution from SDK init: the DNS lookup runs on a worker thread, while
     * vpnInit runs afterwards on the UI thread in onPostExecute.
     */
    class InitSslVpnTask extends AsyncTask<Void, Void, Boolean> {
        InetAddress m_iAddr = null;
        @Override
        protected Boolean doInBackground(Void... params) {

            VPN_IP = PreferenceHelper.getVpnAddress(MyApplication.getInstance());
            try {
                VPN_IP = VPN_IP.replaceAll("(?i)" + "https://", "").replaceAll("(?i)" + "http://", "");
                // A value such as "host:8443" sets VPN_PORT to 8443 and leaves "host"; without a
                // colon the port stays 443.
                if(VPN_IP.contains(":")) {
                    String ipArray[] = VPN_IP.split(":");
                    if(ipArray.length >= 2) {
                        VPN_PORT = Integer.parseInt(ipArray[1]);
                        VPN_IP = VPN_IP.replace(":" + VPN_PORT, "");
                    }
                }
                // Resolving a name does network I/O, which Android forbids on the main thread;
                // that is why it happens here. Any failure, including a bad port number, leaves
                // m_iAddr null.
                m_iAddr = InetAddress.getByName(VPN_IP);
            }catch (Exception e) {
                e.printStackTrace();
            }
            // The result is always true and onPostExecute ignores it; success is judged only by
            // whether m_iAddr was set.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            GarsadexAuth sfAuth = GarsadexAuth.getInstance();
            String strHost = "";
            if(m_iAddr != null)
            {
                strHost = m_iAddr.getHostAddress();
            }

            // An unresolved address ends the VPN path with a toast; no navigation follows, so the
            // splash stays on screen.
            if (TextUtils.isEmpty(strHost)) {
                showError(true, getString(R.string.portal_vpn_nameerror));
                displayToast(getString(R.string.portal_vpn_adderror));
            } else {
                boolean ret = true;
                // The SDK takes the IPv4 address as a number, so the textual host address is
                // converted with VpnCommon.ipToLong together with the parsed port.
                ret = sfAuth.vpnInit(VpnCommon.ipToLong(strHost), VPN_PORT);
                if(false == ret)
                {
                }
            }
        }
    }


    /**
     * @brief do the vpn login operation in this function
     * @param result the vpn result code
     * @param authType the auth type the result belongs to
     */
    @Override
    public void vpnCallback(final int result, int authType)
    {
        // Drives the VPN steps in order: init success (1) triggers the name/password login, and
        // auth success (2) with authType 17 under module 1, or authType 100, continues to
        // toHomePage. Failure codes show the SDK error text.
        GarsadexAuth sfAuth = GarsadexAuth.getInstance();

        // The result codes are those delivered by GarsadexAuth through IVpnDelegate. Only result 2
        // with authType 17 (module 1) or 100 leads to the home page.
        switch (result)
        {
            case 1: // init success
                // The device language must be set before doVpnLogin, since it is a login parameter
                // sent with the authentication request.
                sfAuth.setLoginParam("Auth.Device.language","zh_CN");	/**< set device language */
                doVpnLogin(1);
                break;

            case -2: // init fail
                displayToast("RESULT_VPN_INIT_FAIL, error is " + sfAuth.vpnGeterr());
                // Only the SDK module is set up again here; initSslVpn is not restarted, so
                // another vpnInit does not follow from this branch.
                initVpnModule();
                break;

            case 2: // auth success
                if(authType == 17) {
                    if(GarsadexAuth.getInstance().getModuleUsed() == 1) {
                        doResourceRequest();
                    }
                    else if(GarsadexAuth.getInstance().getModuleUsed() == 2) {

                    }
                }else if(authType == 100) {
                    doResourceRequest();
                }
                else if(authType == 2) {
                    // authType 2 reports an SMS code step; the phone number and countdown from the
                    // SDK are only shown, and no code is submitted from this screen.
                    String phoneNum = GarsadexAuth.getInstance().getSmsPhoneNum();
                    String countDown = GarsadexAuth.getInstance().getSmsCountDown();
                    String toastStrsg = "sms code send to [" + phoneNum + "]\n" + "reget code count down [" + countDown + "]\n";
                    Toast.makeText(this, toastStrsg, Toast.LENGTH_SHORT).show();
                }
                else if(authType == 6) {
                    Toast.makeText(this, "start radius challenge auth", Toast.LENGTH_SHORT).show();
                }
                break;

            // Every auth failure shows the SDK error, adds the password-policy prompt when the
            // error carries psw_errorCode, and then sends the user to ActivityLogin and closes the
            // splash.
            case -1: // auth fail
                final String errString = sfAuth.vpnGeterr();
                displayToast("RESULT_VPN_AUTH_FAIL, error is " + errString);

                if (errString.contains("psw_errorCode"))	/**< if need the pwd strategy, invoke getPasswordSafePolicyPrompt() to print it on the screen  */
                {
                    String pwdMsg = sfAuth.getPasswordSafePolicyPrompt(errString);
                    displayToast("RESULT_VPN_AUTH_FAIL, error is " + pwdMsg);
                }
                else if(errString.contains("启用图形校验码")
                        || errString.contains("Word verification is enabled")
                        || errString.contains("校验码错误或校验码已过期")
                        || errString.contains("The characters are incorrect or has expired"))
                {
                }
                Intent intent = new Intent(ActivitySplash.this, ActivityLogin.class);
                startActivity(intent);
                finish();
                break;

            case 4: // auth cancel
                displayToast("RESULT_VPN_AUTH_CANCEL");
                break;

            case 3:
                break;

            case -3: // L3VPN fail
                displayToast("RESULT_VPN_L3VPN_FAIL, error is " + sfAuth.vpnGeterr());
                break;


            case -5: // relogin now
                displayToast("relogin now");
                break;
            case 5:
                break;

            default:
                displayToast("default result, vpn result is " + result);
                break;
        }

    }

    @Override
    public void vpnRndCodeCallback(byte[] img)
    {

    }

    @Override
    public void reloginCallback(int result, int error)
    {
    }

    private void displayToast(String string)
    {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    private void doResourceRequest() {
        toHomePage();
    }

    public void showError(boolean flag, String error) {
        if(flag && !TextUtils.isEmpty(error)) {

        }
    }

    /**
     * @brief login sslvpn
     */
    private void doVpnLogin(int authType)
    {
        // Only authType 1 is handled: the VPN user name and password saved in preferences are set
        // as login parameters, and vpnLogin(1) then reports back through vpnCallback.
        GarsadexAuth sfAuth = GarsadexAuth.getInstance();
        switch(authType)
        {
            case 1: // name/password auth
                sfAuth.setLoginParam("NamePasswordAuth.name", PreferenceHelper.getVpnUsername(MyApplication.getInstance()));
                sfAuth.setLoginParam("NamePasswordAuth.password", PreferenceHelper.getVpnPwd(MyApplication.getInstance()));
                sfAuth.vpnLogin(1);
                break;

            default:
                break;
        }
    }
}
