/*
 * Drives the portal sign-in screen. It fills the account and password fields from saved
 * preferences, may submit them automatically, and on submit runs a chain: an optional SSL VPN
 * login, then a server configuration request, then device-admin activation when MDM is enabled,
 * and finally authentication through AwsClient, which opens ActivityHome. Control passes between
 * the methods through asynchronous callbacks: RxPermissions results, GarsadexAuth's vpnCallback,
 * an AsyncTask that resolves the VPN host, HttpCallBack, AwsClient.LoginCallback, and
 * onActivityResult for the scanner, server, protocol and device-admin screens. State is shared
 * through fields such as domain and isVpnLogin, and through the PreferenceHelper and PortalEnv
 * singletons. The activity also receives AwsClient's forced-logout and navigation callbacks.
 */
package com.evvalio.byod.portal;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalio.apps.tools.crypto.Crypto;
import com.evvalio.apps.tools.crypto.MD5;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.http.HttpCallBack;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.common.policy.PolicyManagerUtil;
import com.evvalio.byod.portal.modelkit.common.util.OAImageLoader;
import com.evvalio.byod.portal.modelkit.common.util.PermissionHintUtil;
import com.evvalio.byod.portal.modelkit.other.ActivityWeb;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modelkit.other.ServerActivity;
import com.evvalio.byod.portal.modellib.receiver.ReceiverAdmin;
import com.evvalio.byod.portal.modelkit.setting.ActivitySettingLanguage;
import com.evvalio.byod.portal.modelkit.setting.GestureVerifyActivity;
import com.evvalio.byod.portal.modelkit.setting.ProtocolActivity;
import com.evvalio.byod.portal.modelkit.widget.CProgressDialog;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.listener.AwsBackLoginListener;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.modellib.model.User;
import com.evvalio.byod.portal.util.PackageUtil;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex1.commons.util.ScreenUtil;
import com.finddreams.languagelib.MultiLanguageUtil;
import com.garsadex.ssl.IVpnDelegate;
import com.garsadex.ssl.SFException;
import com.garsadex.ssl.GarsadexAuth;
import com.garsadex.ssl.common.VpnCommon;
import com.taobao.weex.devtools.common.LogUtil;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.zxing.activity.CaptureActivity2;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the click listener for the controls wired in onCreate, as the IVpnDelegate that
 * GarsadexAuth reports VPN progress to, and as the AwsBackLoginListener registered with AwsClient
 * in onCreate.
 */
public class ActivityLogin extends BaseActivity implements View.OnClickListener, IVpnDelegate, AwsBackLoginListener {
    // Activity-Result-Code 常数
    private static final int SCANNIN_GREQUEST_CODE = 1;
    /**
     * Request codes for startActivityForResult. onActivityResult switches on them, so each must
     * stay distinct from the others.
     */
    private static final int ADD_DEVICE_ADMIN = 2;
    private static final int REQUEST_PROTOCOL = 3;
    private static final int ADDRESS_CODE = 4;
    // Handler 消息常数
    private static final int UPDATE_APP = 1;
    // 本文件中定义的常数
    private final int TEST_URL_TIMEOUT_MILLIS = 8000;
    public static final int REQUEST_UNINSTALL = 2;
    /**
     * The message 'what' that uninstallHandler acts on. onCreate sends it only when the launching
     * intent carries "uninstallApps".
     */
    public static final int UNINSTALL_STATUS = 1;
    /**
     * Intent extra key. When it is false, onCreate does not press login automatically even with
     * saved credentials. A missing extra reads as true, and onCancelLogin passes false.
     */
    public static final String FLAT_AUTO_LOGIN = "auto_login";
    private CompoundButton acceptProtocolCheckBox;
    private TextView mErrorView;
    private AutoCompleteTextView txtAccount;
    private EditText txtPwd;
    private TextView btnLogin;
    /**
     * Server base URL used by the config request, login() and the home request URL. It comes from
     * preferences, a scanned QR code, the server popup, or a changed ServerActivity result.
     */
    private String domain;
    private boolean register;

    // VPN 认证模块类型
    private int AUTH_MODULE = 2;
    private DevicePolicyManager policyManager;
    private ComponentName componentName;
    /**
     * Popup built lazily by showServerDialog and reused on later calls. serverEditText is its
     * input, and a scanned QR server is also copied into it when it exists.
     */
    PopupWindow serverWindow;
    EditText serverEditText;
    // vpn服务器地址
    String VPN_IP = "";
    // vpn服务器端口号
    int VPN_PORT = 443;
    private ImageView appIconImage;
    private ProgressDialog progressDialog;
    /**
     * Compared in onConfigurationChanged so that setLoginBoxOrientation runs only when the
     * orientation differs from this value.
     */
    private int oldOrientation = Configuration.ORIENTATION_PORTRAIT;
    private String requestUrl;
    ViewGroup layoutCenter;

    /**
     * While this is false and VPN is enabled in preferences, a login click goes through the VPN
     * before the config request. Every ADDRESS_CODE result with a "change" extra sets it back to
     * false.
     */
    private boolean isVpnLogin = false;
    private boolean isVpnInit = false;

    /**
     * Pixel height for the login background, scaled in onCreate so the image keeps its aspect
     * ratio at full screen width.
     */
    private int imgHeight;
	/**
	 * Query suffix appended to the register and forgotten-password URLs. onResume rebuilds it, so
	 * it is set before any click can use it.
	 */
	private String urlLang;
     
    /**
     * Reuses the existing dialog when it exists and is hidden. Otherwise it creates one through
     * CProgressDialog. It does nothing once the activity is finishing.
     */
    private void showProcress() {
    	if(progressDialog!=null && !progressDialog.isShowing() && !isFinishing()){
			progressDialog.show();
		}else if(!isFinishing()){
			progressDialog = CProgressDialog.show(this,"",false);
		}				
	}
	/**
	 * Dismisses only a showing dialog on a live activity, so the several vpnCallback branches that
	 * call this can repeat it without effect.
	 */
	private void dismissProcress() {
		if(progressDialog!=null && progressDialog.isShowing() && !isFinishing()){
			progressDialog.dismiss();
		}
	}

	/**
	 * Apps handed over in the "uninstallApps" extra. uninstallAPK asks about each one, and the
	 * dialog buttons remove the entries as the user answers.
	 */
	List<AppItem> items = null;

    private int savedLanguageType;
    @Override
    protected void onResume() {
        super.onResume();
        // Language type 1 selects "&lang=en" and any other value selects "&lang=cn". The "&t="
        // part carries the current time in milliseconds, so the suffix differs on each resume.
        savedLanguageType = MultiLanguageUtil.getInstance().getLanguageType();
        if(savedLanguageType == 1){
        	urlLang = "&lang=en";
        }else{
        	urlLang = "&lang=cn";
        }
		urlLang+="&t="+System.currentTimeMillis();
    }

    //内网门户访问地址
    public String innerAlertUrl = "/r/jd?cmd=API_CALL_ASLP&sourceAppId=com.awspaas.user.apps.szbu.appext&aslp=aslp://com.awspaas.user.apps.szbu.appext/getPromptInfo&authentication=";
    //外网门户访问地址
    public String alertUrl = "/r/w?cmd=API_CALL_ASLP&sourceAppId=com.awspaas.user.apps.szbu.appext&aslp=aslp://com.awspaas.user.apps.szbu.appext/getPromptInfo&authentication=";
    //外网 忘记密码地址
    public String forgotpwdUrl = "/r/w?cmd=com.evvalio.sz.appext.forgotpwd";
	//内网 忘记密码地址
	public String innerForgotpwdUrl = "/r/jd?cmd=com.evvalio.sz.appext.forgotpwd";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This field holds the value read before the fixed address is written below. The
        // permission callback later re-reads it from preferences.
        domain = PreferenceHelper.getDomain(this);
        LogUtil.e("!!!!!domain:" + domain);
        setContentView(R.layout.activity_login_2);
        // Locks portrait on small and normal screens. Only screens of size class LARGE or above
        // may rotate.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			// From Lollipop on, pads the top container by the status bar height so its content
			// starts below the status bar.
			findViewById(R.id.top).setPadding(0, getStatusBarHeight(), 0, 0);
		}
        
		findViewById(R.id.server_title).setVisibility(View.VISIBLE);
		findViewById(R.id.ivSetting).setVisibility(View.GONE);
		findViewById(R.id.saoma_lay).setVisibility(View.GONE);
		findViewById(R.id.register_lay).setVisibility(View.VISIBLE);
		
//		如果服务器地址为空就设置一个固定地址
		String domain = PreferenceHelper.getDomain(getApplicationContext());
		// Both branches write the same fixed portal address, so whatever server was saved before
		// is replaced on every launch.
		if(domain == null || "".equals(domain)){
			PreferenceHelper.setDomain(getApplicationContext(), "https://portal.example/portal");
		}
//		不管是不是空，都赋固定地址
		PreferenceHelper.setDomain(getApplicationContext(), "https://portal.example/portal");
		
		int screenWidth = ScreenUtil.getDisplayWidth(this);
		Drawable drawable = getResources().getDrawable(R.mipmap.login_bg);
		int imgWidth = drawable.getIntrinsicWidth();
		int dialogHeight= drawable.getIntrinsicHeight();
		// Integer math truncates at each step. For a 750x400 drawable on a 1080-pixel-wide screen:
		// 400*100/750 = 53, then 53*1080/100 = 572. The exact ratio would give 576.
		imgHeight = dialogHeight*100/imgWidth*screenWidth/100;
		ImageView ivLoginBg = (ImageView) findViewById(R.id.ivLoginBg);
		ViewGroup.LayoutParams layoutParamsLoginBg = ivLoginBg.getLayoutParams();
		layoutParamsLoginBg.height = imgHeight;
		ivLoginBg.setLayoutParams(layoutParamsLoginBg);
		
		
        // Registers this activity with AwsClient so that forced re-login, logout and home
        // navigation arrive at the listener methods further down.
        AwsClient.getInstance().setAwsBackLoginListener(this);
        // The uninstall prompts go through uninstallHandler, so the dialogs are built after
        // onCreate returns and not in the middle of layout setup.
        if (getIntent().hasExtra("uninstallApps")) {
            items = getIntent().getParcelableArrayListExtra("uninstallApps");
            Message message = Message.obtain();
            message.what = UNINSTALL_STATUS;
            uninstallHandler.sendMessage(message);
        }
        
		//检测VPN
		RxPermissions.getInstance(ActivityLogin.this).requestEach(Manifest.permission.READ_PHONE_STATE)
			 .subscribe(permission -> {
			 	if(permission.granted){
					  initVpnModule();
			 	}else if (permission.shouldShowRequestPermissionRationale) {
					// Denied permission without ask never again
					PermissionHintUtil.showPermissionRationaleNone(ActivityLogin.this, R.string.mis_permission_rationale_read_state_hint);
				} else {
					// Denied permission with ask never again
					// Need to go to the settings
					PermissionHintUtil.showPermissionRationaleNone(ActivityLogin.this, R.string.mis_permission_rationale_read_state_hint);
				}
			 });
        	        	               
        findViewById(R.id.top).setOnClickListener(this);


        // One-time step keyed on a stored version code. Below 9, it clears the saved password and
        // records 9, so later launches skip it.
        final int vercode=PreferenceHelper.getVersionCode(this);
        if(vercode<9)
    	{
			PreferenceHelper.setPasswordEncrypt(this, null);
			PreferenceHelper.setVersionCode(this, 9);
    	}
              
        findViewById(R.id.language_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("login",true);
                // The "login" extra tells ActivitySettingLanguage it was opened from this screen.
                // The intent carries FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(ActivityLogin.this,ActivitySettingLanguage.class);
                startActivity(intent);
            }
        });
        setLoginBoxOrientation(getResources().getConfiguration().orientation);

        appIconImage = (ImageView) findViewById(R.id.app_icon);
        // Falls back to the bundled logo when PortalEnv has no domain. Otherwise it loads a fixed
        // logo path under that domain.
        if(TextUtils.isEmpty(PortalEnv.getInstance().getDomain(getApplicationContext()))){
            appIconImage.setImageResource(R.drawable.ic_aws_logo);
        }else{
            String iconUrl = PortalEnv.getInstance().getDomain(getApplicationContext())+"/apps/com.evvalio.apps.byod.helper/images/logo/logo.jpg";
            OAImageLoader.getInstance().displayImage(getApplicationContext(), iconUrl, appIconImage);
        }
        
        TextView tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
        tv_forget_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityLogin.this,ActivityWeb.class);
				intent.putExtra(ActivityWeb.TAG_TITLE,getResources().getString(R.string.ForgetPasswordTitle));
                // Builds the URL from the stored domain, the public forgot-password path and
                // urlLang. innerForgotpwdUrl and innerAlertUrl are not read here.
                intent.putExtra("url",PreferenceHelper.getDomain(ActivityLogin.this)+forgotpwdUrl+urlLang);
                startActivity(intent);
			}
		});

        txtAccount = (AutoCompleteTextView) findViewById(R.id.txtAccount);
		// Both fields share the editor-action and focus listeners defined at the end of the class:
		// the keyboard's Next and Go keys, and moving the cursor to the end on focus.
		txtAccount.setOnEditorActionListener(onEditorAction);
		txtAccount.setOnFocusChangeListener(onFocusChangeListener);

        txtPwd = (EditText) findViewById(R.id.txtPwd);
		txtPwd.setOnEditorActionListener(onEditorAction);
		txtPwd.setOnFocusChangeListener(onFocusChangeListener);
        btnLogin = (TextView) findViewById(R.id.btnlogin);

        acceptProtocolCheckBox = (CompoundButton) findViewById(R.id.accept_protocol);
        // Shows the stored protocol acceptance. An OK result from REQUEST_PROTOCOL is what sets
        // that preference.
        acceptProtocolCheckBox.setChecked(PreferenceHelper.isProtocolAccpet(getApplicationContext()));
        
        mErrorView = (TextView) findViewById(R.id.error_message);
        mErrorView.setVisibility(View.INVISIBLE);
        
        TextView protocolTv = (TextView) findViewById(R.id.protocol_text);
		SpannableString protocolStr = new SpannableString(getResources().getString(R.string.login_protocol_text));
		// The whole label is one clickable span, drawn white and underlined, that opens
		// ProtocolActivity for a result. LinkMovementMethod is what lets the span receive taps.
		protocolStr.setSpan(new ClickableSpan(){

			@Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(true);
            }
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ProtocolActivity.class);
				startActivityForResult(intent, REQUEST_PROTOCOL);
			}
		}, 0, protocolStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		protocolTv.setMovementMethod(LinkMovementMethod.getInstance());
		protocolTv.setText(protocolStr);
		// Without keep-password, the saved password is cleared before the callback below reads it,
		// so the password field starts empty.
		if(!PreferenceHelper.isKeepPassword(this))
					PreferenceHelper.setPasswordEncrypt(this, null);
		
		final String uid = PreferenceHelper.getUID(this);

			// Second READ_PHONE_STATE request. Everything that needs the device identity runs only
			// on a grant: decrypting the password, filling the fields, and wiring the login,
			// register, scan and server listeners. Until the grant, those controls have no click
			// listener.
			RxPermissions.getInstance(ActivityLogin.this).requestEach(Manifest.permission.READ_PHONE_STATE)
			.subscribe(permission -> {
				if(permission.granted){
					PortalEnv.getInstance().setDevice(MyApplication.getInstance().getDevice());
					String pwd = PreferenceHelper.getPasswordEncrypt(ActivityLogin.this);
					if (pwd != null)
					{
						try {
							// The decryption key is the 32-character MD5 of the device id, so a
							// password saved under one device id is read back only under that id.
							pwd = Crypto.decrypt(ActivityLogin.this,MD5.MD5_32(PortalEnv.getInstance().getDevice().getDeviceId()), pwd);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// Re-reads the domain, which picks up the fixed address written earlier in
					// onCreate.
					this.domain = PreferenceHelper.getDomain(ActivityLogin.this);
					if (uid != null)
					{
						txtAccount.setText(uid);
					}
					if (pwd != null)
					{
						txtPwd.setText(pwd);
					}
					
					LinearLayout imgBarCode = (LinearLayout) findViewById(R.id.saoma_lay);
					imgBarCode.setOnClickListener(this);
					
					LinearLayout register_lay = (LinearLayout) findViewById(R.id.register_lay);
					register_lay.setOnClickListener(this);
					
					imgBarCode.setVisibility(View.GONE);
					register_lay.setVisibility(View.VISIBLE);
		
					ImageView imgSettings = (ImageView) findViewById(R.id.server_view);
					ImageView ivClose = (ImageView) findViewById(R.id.ivClose);
					ImageView ivSetting = (ImageView) findViewById(R.id.ivSetting);
					// Tints both icons with opaque white.
					ivClose.setColorFilter(0xFFFFFFFF);
					ivSetting.setColorFilter(0xFFFFFFFF);
					imgSettings.setOnClickListener(this);
					
					RelativeLayout textSettings = (RelativeLayout) findViewById(R.id.server_title);
					findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityLogin.this.onBackPressed();
						}
					});
					textSettings.setOnClickListener(this);
					
					btnLogin.setOnClickListener(this);
					// Auto-login needs three things: the preference on, a non-empty uid and
					// password, and FLAT_AUTO_LOGIN not false. The click is posted so it runs
					// after this callback has finished wiring btnLogin's listener.
					if(PreferenceHelper.isAutomaticallyLogin(getApplicationContext())) {
						if(null!=uid&&!uid.equals("")&&null!=pwd&&!pwd.equals("")){
							if(getIntent().getBooleanExtra(FLAT_AUTO_LOGIN, true)){
								new Handler().post(new Runnable() {

									@Override
									public void run() {
										btnLogin.performClick();
									}
								});
							}
						}
					}

				}else if (permission.shouldShowRequestPermissionRationale) {
					// Denied permission without ask never again
					PermissionHintUtil.showPermissionRationaleNone(ActivityLogin.this, R.string.mis_permission_rationale_read_state_hint);
				} else {
					// Denied permission with ask never again
					// Need to go to the settings
					PermissionHintUtil.showPermissionRationaleNone(ActivityLogin.this, R.string.mis_permission_rationale_read_state_hint);
				}
			});
    }
    
    private void getPoliceAdmin()
    {
      // Requests the server config for domain. When "mdmEnabled" is false, it drops device-admin
      // rights and logs in. When true, it logs in only with an active admin; otherwise it opens
      // the system activation screen, and ADD_DEVICE_ADMIN continues from there. A response
      // without "mdmEnabled" leads to no login call.
      policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
  	  componentName = new ComponentName(getApplicationContext(), ReceiverAdmin.class);
	   	HttpCallBack scb = new HttpCallBack() {
				@Override
				public void onSuccess(JSONObject result) {
					if(result.containsKey("mdmEnabled")){
						PreferenceHelper.setMdmEnabled(ActivityLogin.this,result.getBoolean("mdmEnabled"));
						// Branches on the preference just stored, so it follows the server's
						// value.
						if(!PreferenceHelper.isMdmEnabled(ActivityLogin.this)){
							PolicyManagerUtil.removeActiveAdmin(policyManager, componentName);
							login();
						}else{
							DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
							ComponentName whoAmI = new ComponentName(getApplicationContext(), ReceiverAdmin.class);
							boolean isAdminActive = dpm.isAdminActive(whoAmI);
							if (!isAdminActive) {
								Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
								intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, whoAmI);
								startActivityForResult(intent, ADD_DEVICE_ADMIN);
							} else {
								login();
							}
						}
				}
			  }

	     };
	     RequestHelper.getConfigClient(this,domain, scb,mErrorView);
    }

	/**
	 * Validates the inputs, then calls AwsClient.login. On success it stores the session details
	 * and opens ActivityHome. On failure it shows the server's message in mErrorView.
	 */
	private void login() {
		String userId = txtAccount.getText().toString();
		String pwd = txtPwd.getText().toString();
		int toastMessageId = -1;
		// The checks run in order and the first empty value decides the toast. For example, an
		// empty domain wins over an empty uid. Trimming applies only to these checks; the
		// untrimmed uid and password are sent.
		if (domain == null || domain.trim().equals("")) {
			toastMessageId = R.string.login_alert_server_not_set;
		} else if (userId == null || userId.trim().equals("")) {
			toastMessageId = R.string.login_alert_input_uid;
		} else if (pwd == null || pwd.trim().equals("")) {
			toastMessageId = R.string.login_alert_input_pwd;
		}
		if (toastMessageId != -1) {
			Toast.makeText(this, toastMessageId, Toast.LENGTH_SHORT).show();
		} else {
			AwsClient.LoginCallback loginCallback = new AwsClient.LoginCallback() {
				public void onSuccess(JSONObject result) {
					mErrorView.setText("");
					// The domain is saved only after a successful login, so a failed attempt
					// leaves the stored server unchanged.
					PreferenceHelper.setDomain(ActivityLogin.this, domain);
					PreferenceHelper.setOtherClintLogin(ActivityLogin.this,false );
					User user = PortalEnv.getInstance().getUser();
					// Collects the user's department ids, role ids and "md5uid" into one set of
					// push tags. The HashSet drops duplicates.
					Set<String> set = new HashSet<String>();
					set.addAll(user.getDepartmentIds());
					set.addAll(user.getRoleIds());
					set.add(result.getString("md5uid"));
					PreferenceHelper.setJpushUser(getApplicationContext(), set);
					Intent intent = new Intent();
					PortalEnv.getInstance().setUpdateInfo(result.getJSONArray("installedApps"));
					intent.setClass(getApplicationContext(), ActivityHome.class);
					String sid = PortalEnv.getInstance().getSid();
					// The session id is appended right after "authentication=" in alertUrl. The
					// log line leaves the sid out. finish() removes the login screen from the back
					// stack.
					requestUrl=domain+alertUrl+sid;
					com.evvalio.byod.portal.modelkit.common.util.LogUtil.e("requestUrl",domain+alertUrl);
					intent.putExtra("url",requestUrl);
					startActivity(intent);
					finish();
				}

				// Makes the error view visible, because onCreate starts it INVISIBLE.
				public void onError(AslpError error) {
					mErrorView.setVisibility(View.VISIBLE);
					mErrorView.setText("");
					mErrorView.setText(error.getErrorMsg());
				}
			};

			AwsClient.login(this, userId, pwd, domain, loginCallback);
		}
	}

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	// Hands the result to GarsadexAuth before this activity handles it, but only when VPN is
    	// enabled and a VPN username is set.
    	if(PreferenceHelper.isVpnEnable(getApplicationContext())&&!TextUtils.isEmpty(PreferenceHelper.getVpnUsername(MyApplication.getInstance())))
    	{
    		GarsadexAuth.getInstance().onActivityResult(requestCode, resultCode);
    	}
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    String content = bundle.getString("result");
                    // Accepts a non-null scan result containing "?". Anything else shows the QR
                    // error toast.
                    if( null!=content &&(content == null || content.contains("?"))){
                    // Extracts the "info" parameter, Base64-decodes it and parses JSON with "uid",
                    // "server" and an optional "vpnServer". A decode or parse failure lands in the
                    // catch block and shows the QR error toast.
                    String info = new String(Base64.decode(getSplitContent(content), Base64.DEFAULT));
                    Log.v("mobilePortal", content);
                    try {
                    	com.alibaba.fastjson.JSONObject jo = com.alibaba.fastjson.JSONObject.parseObject(info);
                        final String uid = jo.getString("uid");
                        domain = jo.getString("server");
                        // A non-empty "vpnServer" is stored as the VPN address and switches VPN on
                        // for later logins.
                        if(jo.containsKey("vpnServer"))
                        {
                        	String vpnurl = jo.getString("vpnServer");
                        	if(!TextUtils.isEmpty(vpnurl))
                        	{
                        		PreferenceHelper.setVpnAddress(MyApplication.getInstance(), vpnurl);
                        		PreferenceHelper.setVpnEnable(MyApplication.getInstance(), true);
                        	}
                        }
                        if(!TextUtils.isEmpty(domain)){
	                        final String iconUrl = PortalEnv.getInstance().getDomain(getApplicationContext())+"/apps/com.evvalio.apps.byod.helper/images/logo/logo.jpg";
	                        OAImageLoader.getInstance().displayImage(getApplicationContext(), iconUrl, appIconImage);
                        }
                        txtAccount.setText(uid);
						// Clears the password and focuses it with the keyboard open, ready for the
						// password of the scanned account.
						txtPwd.setFocusable(true);
						txtPwd.setFocusableInTouchMode(true);
						txtPwd.setText("");
                        txtPwd.requestFocus();
                        InputMethodManager inputManager =(InputMethodManager)txtPwd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(txtPwd, 1);
                        if(serverEditText!=null)
                        {
                        	serverEditText.setText(domain);
                        }
                        
                        // When the scan has just enabled VPN but no VPN username is configured,
                        // sends the user to ServerActivity to complete it.
                        if(PreferenceHelper.isVpnEnable(MyApplication.getInstance()))
                        {
                        	if(TextUtils.isEmpty(PreferenceHelper.getVpnUsername(MyApplication.getInstance())))
                        	{
                        		Toast.makeText(MyApplication.getInstance(), R.string.portal_vpn_qiyongerr, Toast.LENGTH_SHORT).show();
                        		Intent intentServer = new Intent(this, ServerActivity.class);
                            	intentServer.putExtra("domain", domain==null?"":domain);
                        		intentServer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        		startActivityForResult(intentServer, ADDRESS_CODE);
                        	}
                        }
                    } catch (Exception e) {
                    	Toast.makeText(ActivityLogin.this, R.string.portal_erweimaerror, Toast.LENGTH_SHORT).show();
                    }
                  }
                  else{
	                  	Toast.makeText(ActivityLogin.this, R.string.portal_erweimaerror, Toast.LENGTH_SHORT).show();
                  }
                }
                break;
            case ADD_DEVICE_ADMIN:
            	// A cancelled activation shows a dialog whose OK button closes this activity. Any
            	// other result continues with login().
            	if(resultCode==RESULT_CANCELED){
            		 new AlertDialog.Builder(ActivityLogin.this)
                     .setTitle(R.string.portal_jihuoerror)
                     .setMessage(R.string.portal_device_error)
                     .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog,
                         int which) {
                             finish();
                         }
                     }).create().show();
            	}else{
            		login();
                }
            	break;
            case REQUEST_PROTOCOL:
            	// Records acceptance, then presses login again, so the flow resumes from the start
            	// of the click handler.
            	if(resultCode == RESULT_OK){
            		PreferenceHelper.setProtocolAccpetState(getApplicationContext(), true);
					btnLogin.performClick();
            	}
            	break;
            case ADDRESS_CODE:
                if(resultCode == Activity.RESULT_OK && data != null) {
                	// Only a true "change" extra reloads domain and the logo. isVpnLogin is reset
                	// whenever the extra is present, whether or not it changed.
                	if(data.hasExtra("change"))
                	{
                		boolean isChange = data.getBooleanExtra("change", false);
                		if(isChange)
                		{
                			domain = PreferenceHelper.getDomain(this);
                			final String iconUrl = PortalEnv.getInstance().getDomain(getApplicationContext())+"/apps/com.evvalio.apps.byod.helper/images/logo/logo.jpg";
						    OAImageLoader.getInstance().displayImage(getApplicationContext(), iconUrl, appIconImage);
                		}
                		
                		isVpnLogin = false;
                		
                	}
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Skips the layout call when the orientation matches oldOrientation.
        if (newConfig.orientation != this.oldOrientation) {
            setLoginBoxOrientation(newConfig.orientation);
        }
        super.onConfigurationChanged(newConfig);
    }
    private void setLoginBoxOrientation(int orientation) {
    }

    private void showServerDialog(Context context) {
    	// The popup, its input and its dismiss listener are built only on the first call. Later
    	// calls reuse them, and the input keeps its last text.
    	if(serverWindow==null)
    	{
    		View serverView = getLayoutInflater().inflate(R.layout.view_server_input, null);
    		serverView.setPadding(0, getStatusBarHeight(), 0, 0);
    		serverWindow = new PopupWindow(serverView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
    		// Tapping the popup's root view closes it, which triggers the validation in the
    		// dismiss listener.
    		serverView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					serverWindow.dismiss();
				}
			});
	    	serverWindow.setContentView(serverView);
	    	serverEditText = (EditText) serverView.findViewById(R.id.txtServer);
	    	serverEditText.setTextIsSelectable(true);
	    	serverEditText.requestFocus();
	    	serverEditText.setText(domain);
	    	serverEditText.setSelection(serverEditText.getText().length());

	    	serverWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
	    		@Override
	    		public void onDismiss() {
	    			if (TextUtils.isEmpty(serverEditText.getText().toString())) {
	    				setError(getString(R.string.portal_serveraddress_tip));
	    			} else if(serverEditText.getText().toString().endsWith("/")){
	    				setError(getString(R.string.portal_serveraddress_tip1));             				
	    			}else{
	    				domain = serverEditText.getText().toString();
	    				
	    				final String iconUrl = PortalEnv.getInstance().getDomain(getApplicationContext())+"/apps/com.evvalio.apps.byod.helper/images/logo/logo.jpg";
	    				OAImageLoader.getInstance().displayImage(getApplicationContext(), iconUrl, appIconImage);
	    			}
	    			findViewById(R.id.server_title).setVisibility(View.VISIBLE);
	    			findViewById(R.id.server_view).setVisibility(View.VISIBLE);
	    		}
	    	});
    	}
    	serverWindow.showAtLocation((View) findViewById(R.id.top), Gravity.TOP, 0 ,getResources().getDimensionPixelSize(R.dimen.login_server_top_margin));
    	// Hides the server controls while the popup is open. The dismiss listener makes them
    	// visible again.
    	findViewById(R.id.server_view).setVisibility(View.GONE);
    	findViewById(R.id.server_title).setVisibility(View.GONE);
    	serverWindow.showAtLocation((View) findViewById(R.id.top), Gravity.TOP, 0 ,0);
    	// Asks for the keyboard 200 ms later, after the popup has been shown.
    	serverWindow.getContentView().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    	manager.showSoftInput(serverEditText, InputMethodManager.RESULT_UNCHANGED_SHOWN);
			}
		}, 200);
      }

    @Override
    public void onClick(View v) {
        // Tapping the top container hides the keyboard of whichever field has focus and clears
        // focus from both fields.
        if (v.getId() == R.id.top) {
            View current = null;
            if (txtAccount.isFocused()) {
                current = txtAccount;
            } else if (txtPwd.isFocused()) {
                current = txtPwd;

            }
            if (current != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(current.getWindowToken(), 0);

                txtAccount.clearFocus();
                txtPwd.clearFocus();
            }
        }
        
        else if (v.getId() == R.id.register_lay) {
            Intent intent = new Intent(this,ActivityWeb.class);
            intent.putExtra(ActivityWeb.TAG_TITLE,getResources().getString(R.string.register));
            // Opens the registration page: the stored domain, a fixed register path and urlLang.
            intent.putExtra("url",PreferenceHelper.getDomain(this) + "/r/w?cmd=com.evvalio.sz.appext.register"+urlLang);
            startActivity(intent);
        }
        
        
        else if(v.getId() == R.id.saoma_lay)
        {
            // Opens the QR scanner. The result comes back to onActivityResult as
            // SCANNIN_GREQUEST_CODE.
            register = true;
        	Intent intent = new Intent(this, CaptureActivity2.class);
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
        }
        else if(v.getId() == R.id.server_view)
        {
        	// server_view and server_title both open ServerActivity with the current domain, or ""
        	// when it is null.
        	Intent intentServer = new Intent(this, ServerActivity.class);
        	intentServer.putExtra("domain", domain==null?"":domain);
    		intentServer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intentServer, ADDRESS_CODE);
        }
        else if(v.getId() == R.id.server_title)
        {
        	Intent intentServer = new Intent(this, ServerActivity.class);
        	intentServer.putExtra("domain", domain==null?"":domain);
    		intentServer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intentServer, ADDRESS_CODE);
        }
        else if (v.getId() == R.id.btnlogin) {
            //如果没开启权限，让用户再点击登录，走多个权限
				RxPermissions.getInstance(ActivityLogin.this).requestEach(Manifest.permission.READ_PHONE_STATE)
				.subscribe(permission -> {
						if(permission.granted){
							PortalEnv.getInstance().setDevice(MyApplication.getInstance().getDevice());

							// With VPN enabled and not yet logged in, a VPN username is required:
							// without one, the user goes to ServerActivity; with one, the progress
							// dialog opens and VPN setup starts. Otherwise the flow goes straight
							// to the config request.
							if(PreferenceHelper.isVpnEnable(this)&&!isVpnLogin)
							{
								if(TextUtils.isEmpty(PreferenceHelper.getVpnUsername(MyApplication.getInstance())))
								{
									Toast.makeText(MyApplication.getInstance(), R.string.portal_vpn_qiyongerr, Toast.LENGTH_SHORT).show();
									Intent intentServer = new Intent(this, ServerActivity.class);
			    					intentServer.putExtra("domain", domain==null?"":domain);
									intentServer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivityForResult(intentServer, ADDRESS_CODE);
								}
								else
								{
									showProcress();
									initSslVpn();
								}
							}
							else
							{
								getPoliceAdmin();
							}
						}else if (permission.shouldShowRequestPermissionRationale) {
							// Denied permission without ask never again
							PermissionHintUtil.showPermissionRationaleNone(ActivityLogin.this, R.string.mis_permission_rationale_read_state_hint);
						} else {
							// Denied permission with ask never again
							// Need to go to the settings
							PermissionHintUtil.showPermissionRationaleNone(ActivityLogin.this, R.string.mis_permission_rationale_read_state_hint);
						}
					});
        }
    }
  
    private void setError(String errorMessage)
    {
        mErrorView.setVisibility(View.VISIBLE);
        mErrorView.setText(errorMessage);
    }
    

    /**
     * Returns the value of the last "info=" parameter after the last "?", or "" if none exists.
     * For example, "x?a=1&info=QUJD" gives "QUJD". With no "?", lastIndexOf returns -1, so the
     * whole string is scanned.
     */
    private String getSplitContent(String string)
    {
    	int srcSplit = string.lastIndexOf("?")+1;
    	int srcEnd = string.length();
    	String splitString = string.substring(srcSplit, srcEnd);
    	String[] risks = splitString.split("&");
    	String info = "";
    	for(int j = 0;j<risks.length;j++)
    	{
    		if(risks[j].startsWith("info="))
    		{
    			info = risks[j].substring(5, risks[j].length());
    		}
    	}
    	return info;
    }

    private void initVpnModule()
	{
		// Initializes the SDK only when vpnQueryStatus is not 2. It sets the connect timeout
		// parameter to "8". An SFException is only printed.
		GarsadexAuth sfAuth = GarsadexAuth.getInstance();
		if( sfAuth.vpnQueryStatus() != 2 )
		{
			try {
				AUTH_MODULE = getIntent().getIntExtra("vpn_mode", 2);
				sfAuth.init(getApplication(), this, this, AUTH_MODULE);
				sfAuth.setLoginParam("Auth.Connect.timeout",
						String.valueOf(8));
			} catch (SFException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Makes this activity the SDK's delegate, then resolves the VPN host in InitSslVpnTask. The
	 * outcome arrives later through vpnCallback, so the constant true return says nothing about
	 * success.
	 */
	private boolean initSslVpn(){
		// 初始化 VPN
		GarsadexAuth sfAuth = GarsadexAuth.getInstance();
		if( sfAuth != null ){
			sfAuth.setDelegate(this);
		}

		/*在异步任务中解析 VPN 地址，解析完成后在主线程初始化 VPN*/
		InitSslVpnTask initSslVpnTask = new InitSslVpnTask();
		initSslVpnTask.execute();
		return true;
	}

	@Override
	public void vpnCallback(int vpnResult, int authType) {
		GarsadexAuth sfAuth = GarsadexAuth.getInstance();
		switch (vpnResult)
		{
			case 1:	// VPN 初始化成功，开始登录
				// Sets the device language parameter and marks the VPN as initialized before
				// logging in.
				sfAuth.setLoginParam("Auth.Device.language", "zh_CN");
				isVpnInit = true;
				doVpnLogin(1);
				break;
			case -2:
				String errOfInitVpn = sfAuth.vpnGeterr();
				displayToast("RESULT_VPN_INIT_FAIL, error is "+errOfInitVpn);
				dismissProcress();
				// Re-initializes the SDK after an init failure so a later login click can try
				// again.
				initVpnModule();
				break;
			case -3:
				String errOfL3Vpn = sfAuth.vpnGeterr();
				displayToast("RESULT_VPN_L3VPN_FAIL, error is " +errOfL3Vpn);
				dismissProcress();
				break;
			case -1:
				String err = sfAuth.vpnGeterr();
				displayToast("RESULT_VPN_AUTH_FAIL, error is "+err);
				// When the error text contains "psw_errorCode", the SDK's password-policy prompt
				// for that error is shown as well.
				if(err.contains("psw_errorCode")){
					String pwdError = sfAuth.getPasswordSafePolicyPrompt(err);
					displayToast("RESULT_VPN_AUTH_FAIL, error is "+pwdError);
				}
				dismissProcress();
				break;
			case 2:
				// authType 17 continues only when getModuleUsed is 1. Type 100 continues and
				// closes the progress dialog. Type 2 shows the SMS phone number and resend
				// countdown. Type 6 only shows a toast.
				if(authType == 17){
					if(GarsadexAuth.getInstance().getModuleUsed() == 1){
						this.doResourceRequest();
					}else if(GarsadexAuth.getInstance().getModuleUsed() == 2){

					}
				}else if(authType == 100){
					doResourceRequest();
					dismissProcress();
				}else if( authType == 2){
					String phoneNum = GarsadexAuth.getInstance().getSmsPhoneNum();
					String countDown = GarsadexAuth.getInstance().getSmsCountDown();
					String toastStrsg = "sms code send to ["+phoneNum+"]\nreget code count down ["+countDown+"]\n";
					Toast.makeText(this, toastStrsg, Toast.LENGTH_SHORT).show();
				}
				else if( authType == 6){
					Toast.makeText(this,  "start radius challenge auth", Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				displayToast("RESULT_VPN_AUTH_CANCEL");
				break;
			case -5:	// 需要重登录
				displayToast("relogin now");
				break;
			case 3:
			case 5:
				break;
			default:
				displayToast("default result, vpn result is " + vpnResult+ getString(R.string.portal_vpn_re));
				dismissProcress();
				break;
		}
	}

	@Override
	public void reloginCallback(int i, int i1) {

	}

	@Override
	public void vpnRndCodeCallback(byte[] bytes) {

	}

	private void displayToast(String content){
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only type 1 is handled: it sets the VPN name and password from preferences and calls
	 * vpnLogin(1). The outcome comes back through vpnCallback.
	 */
	private void doVpnLogin(int type) {
		GarsadexAuth sfAuth = GarsadexAuth.getInstance();
		switch (type) {
			case 1:	// 用户名密码认证
			{
				sfAuth.setLoginParam("NamePasswordAuth.name"
						,PreferenceHelper.getVpnUsername(MyApplication.getInstance()));
				sfAuth.setLoginParam("NamePasswordAuth.password"
						,PreferenceHelper.getVpnPwd(MyApplication.getInstance()));
				sfAuth.vpnLogin(1);
			}
			break;
			default:
				break;
		}
	}

	private void doResourceRequest() {

		// VPN 认证通过后继续获取配置并登录
		getPoliceAdmin();
	}

	@Override
	public boolean isNeedExecuteErrorLogin(Context context) {
		try {
			Activity activity = (Activity)context;
			if(activity instanceof ActivityLogin || activity instanceof GestureVerifyActivity){
				return true;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onCancelLogin(Context context) {
		// Calls exitApp, then brings the login screen back with SINGLE_TOP and CLEAR_TOP.
		// FLAT_AUTO_LOGIN is set to false so the saved credentials are not submitted again.
		MyApplication.getInstance().exitApp();
		//跳转登录页
		Intent intentLogout = new Intent(MyApplication.getInstance(),ActivityLogin.class);
		intentLogout.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intentLogout.putExtra(FLAT_AUTO_LOGIN,false);
		startActivity(intentLogout);
	}

	@Override
	public void onNeedBackLogin(Context context) {
		// Restarts the login screen with CLEAR_TOP and CLEAR_TASK added to the intent. Auto-login
		// stays allowed.
		Intent intent = new Intent(MyApplication.getInstance(),ActivityLogin.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	@Override
	public void onErrorLogin(Context context, String errorStr) {
		// Empties the stored info and saved password, then calls exitApp. It starts login through
		// the given context with NEW_TASK and shows the error text.
		PreferenceHelper.setInfo(MyApplication.getInstance(),"");
		PreferenceHelper.setPasswordEncrypt(MyApplication.getInstance(),"");
		//清空数据
		MyApplication.getInstance().exitApp();
		//跳转登录页
		Intent intents = new Intent(MyApplication.getInstance(),ActivityLogin.class);
		intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intents);
		//toast
		Toast.makeText(context,errorStr, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onHome(Context context, String tab) {
		Intent intent = new Intent(MyApplication.getInstance(), ActivityHome.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		if(!TextUtils.isEmpty(tab)){
			if(tab.equals("message_new")){
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("tab", "message");
			}else{
				intent.putExtra("tab", tab);
			}
		}
		startActivity(intent);
	}



	/**
	 * Resolves the stored VPN address off the main thread, writing the VPN_IP and VPN_PORT fields.
	 * onPostExecute then starts GarsadexAuth.vpnInit on the main thread. VPN_PORT starts at 443,
	 * and a port parsed once stays on the instance.
	 */
	class InitSslVpnTask extends AsyncTask<Void, Void, Boolean> {
		InetAddress m_iAddr = null;

		@Override
		protected Boolean doInBackground(Void... params) {
			VPN_IP = PreferenceHelper.getVpnAddress(MyApplication.getInstance());
			try {
				VPN_IP = VPN_IP.replaceAll("(?i)https://","");
				VPN_IP = VPN_IP.replaceAll("(?i)http://","");
				if(VPN_IP.contains(":")){
					String[] str = VPN_IP.split(":");
					if(str.length >= 2){
						VPN_PORT = Integer.parseInt(str[1]);
						VPN_IP = VPN_IP.replace(":"+VPN_PORT,"");
					}
				}
				// A failed DNS lookup is caught, and m_iAddr stays null.
				m_iAddr = InetAddress.getByName(VPN_IP);
			}catch(Exception e){
				e.printStackTrace();
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			GarsadexAuth sfAuth = GarsadexAuth.getInstance();
			String strHost = "";
			// An unresolved host ends the attempt with an address toast and closes the progress
			// dialog. A resolved IPv4 string is converted with ipToLong before vpnInit.
			if(m_iAddr != null){
				strHost = m_iAddr.getHostAddress();
			}
			if(TextUtils.isEmpty(strHost)){
				showError(true,getString(R.string.portal_vpn_nameerror));
				displayToast(getString(R.string.portal_vpn_adderror));
				dismissProcress();
			}else{
				long host = VpnCommon.ipToLong(strHost);
				if(!sfAuth.vpnInit(host, VPN_PORT)){
					// do nothing
				}
			}
		}
	}

	public void showError(boolean isVisible, String error) {
		if(isVisible){
			if(!TextUtils.isEmpty(error)){

			}
		}

	}
    /**
     * Builds one non-cancelable dialog for each cascade-remove app that is still installed. Yes
     * opens the system uninstall screen, and No only drops the entry.
     */
    private void uninstallAPK() {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                final AppItem item = items.get(i);
                if (item.isCascadeRemove()) {
                    if (PackageUtil.appInstalled(getApplicationContext(), item)) {
                        AlertDialog.Builder uninstallDialog = new AlertDialog.Builder(
                                this);
                        uninstallDialog
                                .setTitle(R.string.portal_app_del)
                                .setCancelable(false)
                                .setMessage(
                                        getString(R.string.portal_app_del_tip)
                                                + item.getName()
                                                + getString(R.string.portal_app_del_other))
                                .setPositiveButton(R.string.portal_dialog_yes,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                                // Removal happens in the button callbacks, after the
                                                // loop has finished, so it does not disturb the
                                                // indexing above.
                                                items.remove(item);
                                                // Targets the package by getRealAppId, not by the
                                                // display name shown in the message.
                                                Uri uri = Uri.parse("package:"
                                                        + item.getRealAppId());
                                                Intent i = new Intent(
                                                        Intent.ACTION_DELETE,
                                                        uri);
                                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(i);
                                            }
                                        })
                                .setNegativeButton(R.string.portal_dialog_no,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                                items.remove(item);
                                            }
                                        });
                        uninstallDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Created as a field on the main thread, so handleMessage already runs there. Posting through
     * runOnUiThread keeps uninstallAPK on the UI thread.
     */
    private Handler uninstallHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UNINSTALL_STATUS:
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            uninstallAPK();
                        }
                    });
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Adds the AppItem carried in msg.obj to LocalAppManager when an UPDATE_APP message arrives.
     */
    private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_APP:
				LocalAppManager.getInstance().addAppItem((AppItem) msg.obj);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Next on the account field moves focus to the password field, and Go on the password field
	 * presses login. Any other action returns false, so the default handling still runs.
	 */
	private final TextView.OnEditorActionListener onEditorAction =new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {      
			boolean handled = false;  
			if (v == txtAccount && actionId == EditorInfo.IME_ACTION_NEXT){
				txtPwd.performClick();
				txtPwd.requestFocus();
				handled = true;  
			}else if(v == txtPwd && actionId == EditorInfo.IME_ACTION_GO){
				btnLogin.performClick();
				handled = true;  
			}

			return handled;  
		}  
	};

	/**
	 * Moves the cursor to the end of an EditText when it gains focus, so typing appends to
	 * prefilled text.
	 */
	private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus && v instanceof  EditText){
				EditText editText = (EditText) v;
				editText.setSelection(editText.getText().toString().length());
			}
		}
	};
}
