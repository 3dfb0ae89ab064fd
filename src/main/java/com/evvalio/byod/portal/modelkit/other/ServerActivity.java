/*
 * Lets the user set the portal server address and optional VPN gateway credentials, stores them
 * through PreferenceHelper and returns RESULT_OK with a boolean "change" extra. The toolbar's
 * right button validates the input, wipes local messages, contacts and preferences when the saved
 * domain changes, then either saves the VPN settings or turns VPN off. Clicking btn_change_server
 * instead starts InitSslVpnTask, which resolves the gateway host off the main thread, initializes
 * the GarsadexAuth SDK and logs in with user name and password. The SDK then reports each stage
 * through vpnCallback, and a successful login ends in doResourceRequest, which persists the
 * settings and finishes. The VPN_ fields, isVpnInit and the progress dialog are shared by the
 * button handler, the task and the callbacks.
 */
package com.evvalio.byod.portal.modelkit.other;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.widget.CProgressDialog;
import com.evvalio.byod.portal.modelkit.widget.ClearEditText;
import com.evvalio.byod.portal.modellib.db.ContactDao;
import com.evvalio.byod.portal.modellib.db.MessageDao;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.garsadex.ssl.IVpnDelegate;
import com.garsadex.ssl.SFException;
import com.garsadex.ssl.GarsadexAuth;
import com.garsadex.ssl.common.VpnCommon;
import com.garsadex.ssl.service.setting.SystemConfiguration;

import java.net.InetAddress;

/**
 * 设置服务器地址
 */
public class ServerActivity extends BaseActivity implements View.OnClickListener, IVpnDelegate {
    private static final String TAG = "Vpn_" + ServerActivity.class.getSimpleName();
    private Toolbar toolbar;
    private TextView titleText;
    private TextView rightBtn;
    private ClearEditText serverEditText;
    /**
     * Given in milliseconds; initVpnModule divides it by 1000, so the SDK connect timeout is set
     * to 8 seconds.
     */
    private final int TEST_URL_TIMEOUT_MILLIS = 8000;

    /**
     * Filled from the "domain" intent extra and left empty when that extra is absent.
     */
    String server = "";
    private CheckBox vpnCheck;
    private ProgressDialog progressDialog;
    private LinearLayout vpnLay;

    private EditText vpnNameEditText;
    private EditText vpnPwdEditText;

    private EditText vpnUrlEditText;
    /**
     * Starting value only; initVpnModule replaces it with the "vpn_mode" extra, which also falls
     * back to 2.
     */
    private int AUTH_MODULE = 2;
    /**
     * Written from the address field on save; InitSslVpnTask strips any scheme from it in place,
     * so doResourceRequest stores the stripped host.
     */
    String VPN_IP = "";
    /**
     * Gateway port handed to vpnInit; nothing in this class changes it.
     */
    int VPN_PORT = 443;
    String VPN_USERNAME = "";
    String VPN_PWD = "";
    /**
     * Becomes true only when the SDK reports init success (result 1), and initVpnModule checks it
     * so the SDK is not initialized again in this activity.
     */
    private boolean isVpnInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server);
        if (getIntent().hasExtra("domain")) {
            server = getIntent().getStringExtra("domain");
        }

        ActionBar bar = setUpToolBar();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rightBtn = (TextView) toolbar.findViewById(R.id.right_btn);

        rightBtn.setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");

        titleText = (TextView) findViewById(R.id.common_title);

        titleText.setText(getString(R.string.server_config));

        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        serverEditText = (ClearEditText) findViewById(R.id.edit_server);
        serverEditText.setText(server);
        // Places the cursor after the prefilled address so typing appends to it.
        serverEditText.setSelection(serverEditText.getText().length());
        vpnUrlEditText = (EditText) findViewById(R.id.vpn_address);

        vpnNameEditText = (EditText) findViewById(R.id.vpn_username);
        vpnPwdEditText = (EditText) findViewById(R.id.vpn_pwd);

        vpnLay = (LinearLayout) findViewById(R.id.vpn_lay);
        vpnCheck = (CheckBox) findViewById(R.id.save_vpn);

        vpnUrlEditText.setText(PreferenceHelper.getVpnAddress(ServerActivity.this));
        vpnNameEditText.setText(PreferenceHelper.getVpnUsername(ServerActivity.this));
        vpnPwdEditText.setText(PreferenceHelper.getVpnPwd(ServerActivity.this));
        // The checkbox state and the visibility of the credential panel both follow the saved VPN
        // flag, and the listener below keeps them in step afterwards.
        if (PreferenceHelper.isVpnEnable(ServerActivity.this)) {
            vpnCheck.setChecked(true);
            vpnLay.setVisibility(View.VISIBLE);
        } else {
            vpnCheck.setChecked(false);
            vpnLay.setVisibility(View.GONE);
        }

        vpnCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    vpnLay.setVisibility(View.VISIBLE);
                } else {
                    vpnLay.setVisibility(View.GONE);
                }
            }
        });
        rightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty address or one ending in "/" is rejected with a toast and nothing is
                // saved.
                if (TextUtils.isEmpty(serverEditText.getText().toString())) {
                    displayToast(getString(R.string.portal_serveraddress_tip));
                } else if (serverEditText.getText().toString().endsWith("/")) {
                    displayToast(getString(R.string.portal_serveraddress_tip1));
                } else {
                    // The wipe runs only when a domain was already saved and the typed one
                    // differs; on a first setup with no saved domain, local data is kept.
                    if (!TextUtils.isEmpty(PreferenceHelper.getDomain(v.getContext())) && !serverEditText.getText().toString().equals(PreferenceHelper.getDomain(v.getContext()))) {

                        String host = PreferenceHelper.getDomain(v.getContext());
                        //删除聊天记录
                        MessageDao.getInstance(v.getContext()).deleteAll();
                        //删除联系人
                        ContactDao.getInstance(v.getContext()).deleteAll();
                        //清空
                        PreferenceHelper.erase(v.getContext());
                        // Puts the old domain back after erase cleared it; the next statement then
                        // overwrites it with the typed address.
                        PreferenceHelper.setDomain(v.getContext(), host);
                    }
                    PreferenceHelper.setDomain(getApplicationContext(), serverEditText.getText().toString());
                    // With VPN checked, all three VPN fields must be non-empty, checked in order
                    // address, user, password, with one toast for the first empty one.
                    if (vpnCheck.isChecked()) {
                        String vpnAdd = vpnUrlEditText.getText().toString();
                        String vpnUser = vpnNameEditText.getText().toString();
                        String vpnPwd = vpnPwdEditText.getText().toString();
                        if (TextUtils.isEmpty(vpnAdd)) {
                            displayToast(v.getContext().getResources().getString(R.string.vpn_url_tip));
                        } else if (TextUtils.isEmpty(vpnUser)) {
                            displayToast(v.getContext().getResources().getString(R.string.vpn_user_tip));
                        } else if (TextUtils.isEmpty(vpnPwd)) {
                            displayToast(v.getContext().getResources().getString(R.string.vpn_pwd_tip));
                        } else {
                            showProcress();
                            GarsadexAuth sfAuth = GarsadexAuth.getInstance();
                            // Ends any current VPN session before the new credentials replace the
                            // stored ones.
                            sfAuth.vpnLogout();

                            VPN_IP = vpnAdd;
                            VPN_USERNAME = vpnUser;
                            VPN_PWD = vpnPwd;
                            PreferenceHelper.setVpnEnable(getApplicationContext(), vpnCheck.isChecked());

                            if (!TextUtils.isEmpty(VPN_IP)) {
                                PreferenceHelper.setVpnAddress(getApplicationContext(), VPN_IP);
                                PreferenceHelper.setVpnUsername(getApplicationContext(), VPN_USERNAME);
                                PreferenceHelper.setVpnPwd(getApplicationContext(), VPN_PWD);
                            }

                            // The caller can read the "change" extra to learn that the settings
                            // were saved.
                            Intent intent = new Intent();
                            intent.putExtra("change", true);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        // Logs out only if VPN was enabled before, then records it as disabled.
                        if (PreferenceHelper.isVpnEnable(v.getContext())) {
                            GarsadexAuth.getInstance().vpnLogout();
                        }
                        PreferenceHelper.setVpnEnable(v.getContext(), false);

                        Intent intent = new Intent();
                        intent.putExtra("change", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                }
            }
        });
    }

    /**
     * Reuses the existing dialog only when it exists and is hidden; otherwise, while the activity
     * is not finishing, a new dialog is created and takes over the reference.
     */
    private void showProcress() {

        if (progressDialog != null && !progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        } else {
            if (!isFinishing()) {
                progressDialog = CProgressDialog.show(this, "", false);
            }
        }
    }

    /**
     * Dismisses only a showing dialog and only while the activity is not finishing, so it does
     * nothing when called with no dialog.
     */
    private void dismissProcress() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    private void initVpnModule() {
        if (!isVpnInit) {
            GarsadexAuth sfAuth = GarsadexAuth.getInstance();
            try {
                // The SDK receives the application and this activity both as context and as
                // IVpnDelegate, so its results come back through vpnCallback; an SFException is
                // only printed, leaving isVpnInit false.
                AUTH_MODULE = getIntent().getIntExtra("vpn_mode", 2);
                sfAuth.init(getApplication(), this, this, AUTH_MODULE);
                //设置网络连接超时（秒）
                sfAuth.setLoginParam("Auth.Connect.timeout", String.valueOf(TEST_URL_TIMEOUT_MILLIS / 1000));
            } catch (SFException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the btn_change_server view starts the VPN connection; clicks from any other view
        // are ignored.
        if (v.getId() == R.id.btn_change_server) {
            initSslVpn();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the SDK only while VPN is enabled in preferences, then lets the
        // base class handle it as well.
        if (PreferenceHelper.isVpnEnable(ServerActivity.this)) {
            GarsadexAuth.getInstance().onActivityResult(requestCode, resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean initSslVpn() {

        // The result is always true because the real outcome arrives later through onPostExecute
        // and vpnCallback.
        InitSslVpnTask initSslVpnTask = new InitSslVpnTask();
        initSslVpnTask.execute();

        return true;
    }

    @Override
    public void vpnCallback(final int vpnResult, final int authType) {

        //从SangforAuth中获取实例
        GarsadexAuth sfAuth = GarsadexAuth.getInstance();

        // vpnResult is the SDK stage code; positive values report progress and negative values
        // report failures, as the case comments show.
        switch (vpnResult) {
            case 1:// 初始化成功
                Log.i(TAG, "RESULT_VPN_INIT_SUCCESS, current vpn status is " + sfAuth.vpnQueryStatus());
                Log.i(TAG, "vpnResult============" + vpnResult + "\nauthType ============" + authType);

                //设置语言
                sfAuth.setLoginParam("Auth.Device.language", "zh_CN");
                // Marked after init succeeds, then a login with auth type 1 follows at once.
                isVpnInit = true;

                //GarsadexAuth中包含登陆所需的参数，直接调用登陆即可
                doVpnLogin(1);//用户名密码登录

                break;

            case 3:// 登出
                Log.i(TAG, "RESULT_VPN_AUTH_LOGOUT");
                break;
            case 2:// 登录成功

                switch (authType) {
                    case 17:// 资源请求
                        // Module 1 and module 2 both lead to doResourceRequest; any other module
                        // value does nothing here.
                        if (GarsadexAuth.getInstance().getModuleUsed() == 1) {
                            doResourceRequest();
                        } else if (GarsadexAuth.getInstance().getModuleUsed() == 2) {
                            doResourceRequest();
                        }
                        break;
                    case 100:
                        Log.i(TAG, "L3VPN tunnel OK!");
                        doResourceRequest();
                        break;
                    default:// 需要下一步认证
                        Log.i(TAG, "auth success, and need next auth, next auth type is " + authType);
                        // Types 2 and 6 only show a toast and 7 does nothing. Any other type logs
                        // out and calls doVpnLogin with that type; because doVpnLogin handles only
                        // type 1, for example type 3 just logs "do not support authType 3".
                        if (authType == 2)// 短信认证
                        {
                            String phoneNum = GarsadexAuth.getInstance().getSmsPhoneNum();
                            String countDown = GarsadexAuth.getInstance().getSmsCountDown();
                            String toastStrsg = "sms code send to [" + phoneNum + "]\n"
                                    + "reget code count down [" + countDown + "]" + "\n";
                            Toast.makeText(this, toastStrsg, Toast.LENGTH_SHORT).show();
                        } else if (authType == 6) {
                            Toast.makeText(this, "start radius challenge auth", Toast.LENGTH_SHORT).show();
                        } else if (authType == 7) {
                            // 该认证类型不重新登录
                        } else {
                            //清除当前Session
                            GarsadexAuth.getInstance().vpnLogout();
                            //按下一步认证类型重新登录
                            doVpnLogin(authType);
                        }
                }

                break;
            case 4:
                Log.i(TAG, "RESULT_VPN_AUTH_CANCEL");
                displayToast("RESULT_VPN_AUTH_CANCEL");
                break;
            case -1:// 认证失败
                String errString = sfAuth.vpnGeterr();
                Log.i(TAG, errString);
                displayToast("RESULT_VPN_AUTH_FAIL, error is " + errString);
                // Only a password-policy error gets a second toast with the SDK's prompt text; in
                // every failure case the progress dialog is then dismissed.
                if (errString.contains("psw_errorCode")) {// 密码安全策略
                    String pwdMsg = sfAuth.getPasswordSafePolicyPrompt(errString);
                    displayToast("RESULT_VPN_AUTH_FAIL, error is " + pwdMsg);
                } else if (!errString.contains("启用图形校验码")
                        && !errString.contains("Word verification is enabled")
                        && !errString.contains("校验码错误或校验码已过期")
                        && errString.contains("The characters are incorrect or has expired")) {
                }
                dismissProcress();

                break;
            case -2:// 初始化失败
                Log.i(TAG, "RESULT_VPN_INIT_FAIL, error is " + sfAuth.vpnGeterr());
                displayToast("RESULT_VPN_INIT_FAIL, error is " + sfAuth.vpnGeterr());
                dismissProcress();
                break;
            case -5:// 发起重新登录
                Log.i(TAG, "relogin now");
                displayToast("relogin now");
                break;
            case 5:
                Log.i(TAG, "RESULT_VPN_L3VPN_SUCCESS ===== " + SystemConfiguration.getInstance().getSessionId());
                break;
            case -3:
                Log.i(TAG, "RESULT_VPN_L3VPN_FAIL, error is " + sfAuth.vpnGeterr());
                displayToast("RESULT_VPN_L3VPN_FAIL, error is " + sfAuth.vpnGeterr());
                break;
            default:
                Log.i(TAG, "default result, vpn result is " + vpnResult);
                displayToast("default result, vpn result is " + vpnResult);
                break;
        }
    }


    private void displayToast(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Reached after a successful login or tunnel. It saves the domain, the VPN flag and the
     * credentials, the last only when VPN_IP is non-empty, then closes the dialog and returns
     * RESULT_OK with "change".
     */
    private void doResourceRequest() {
        {
            PreferenceHelper.setDomain(getApplicationContext(), serverEditText.getText().toString());
            PreferenceHelper.setVpnEnable(getApplicationContext(), vpnCheck.isChecked());

            if (!TextUtils.isEmpty(VPN_IP)) {
                PreferenceHelper.setVpnAddress(getApplicationContext(), VPN_IP);
                PreferenceHelper.setVpnUsername(getApplicationContext(), VPN_USERNAME);
                PreferenceHelper.setVpnPwd(getApplicationContext(), VPN_PWD);
            }

            dismissProcress();
            Intent intent = new Intent();
            intent.putExtra("change", true);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    @Override
    public void vpnRndCodeCallback(byte[] bytes) {

    }

    @Override
    public void reloginCallback(final int ret, final int authType) {

    }

    public void showError(final boolean show, final String errString) {
        if (show && !TextUtils.isEmpty(errString)) {
        }
    }

    /**
     * Handles only type 1. The user name is checked as typed, but the password is trimmed before
     * the check and before it is sent, so a password of only spaces is rejected.
     */
    private void doVpnLogin(int authType) {
        Log.d(TAG, "doVpnLogin authType " + authType);

        boolean ret = false;
        GarsadexAuth sfAuth = GarsadexAuth.getInstance();
        switch (authType) {
            case 1:// 用户名密码认证
                if (TextUtils.isEmpty(vpnNameEditText.getText())) {
                    displayToast(getString(R.string.vpn_user_tips));
                    return;
                }
                String password = vpnPwdEditText.getText().toString().trim();
                if (password.isEmpty()) {
                    displayToast(getString(R.string.vpn_pwd_tips));
                    return;
                }

                sfAuth.setLoginParam("NamePasswordAuth.name",
                        vpnNameEditText.getText().toString());
                sfAuth.setLoginParam("NamePasswordAuth.password", password);
                // 调用登录方法
                ret = sfAuth.vpnLogin(1);
                // The dialog is closed right after vpnLogin returns, whatever ret is; the login
                // outcome arrives later through vpnCallback.
                dismissProcress();
                break;

            default:
                Log.w(TAG, "do not support authType " + authType);
                break;
        }
        Log.i(TAG, "call login method " + (ret ? "success" : "failed"));
    }

    /**
     * Resolving a host name is network I/O, which Android does not allow on the main thread. So
     * resolution runs in doInBackground, and onPostExecute, which runs on the UI thread, talks to
     * the SDK and the views.
     */
    class InitSslVpnTask extends AsyncTask<Void, Void, Boolean> {

        InetAddress m_iAddr = null;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                VPN_IP = VPN_IP
                        .replaceAll("(?i)https://", "")
                        .replaceAll("(?i)http://", "");
                // Any failure, including an unknown host, is only printed and leaves m_iAddr null,
                // which onPostExecute treats as a failed lookup.
                m_iAddr = InetAddress.getByName(VPN_IP);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always true; onPostExecute decides from m_iAddr and ignores this value.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            GarsadexAuth sfAuth = GarsadexAuth.getInstance();
            String strHost = "";
            // An unresolved host leaves strHost empty, and that empty string selects the error
            // branch below.
            if (m_iAddr != null) {
                strHost = m_iAddr.getHostAddress();
            }

            if (TextUtils.isEmpty(strHost)) {
                Log.i(TAG, "解析VPN服务器域名失败");
                displayToast(getString(R.string.portal_vpn_adderror));
                showError(true, getString(R.string.portal_vpn_nameerror));
                dismissProcress();
            } else {
                Log.i(TAG, "vpn server ip is: " + strHost);
                // The SDK takes the gateway IPv4 address as a long produced by VpnCommon.ipToLong.
                long host = VpnCommon.ipToLong(strHost);

                // When vpnInit fails, the SDK error is only logged; when it succeeds, a type-1
                // login starts here at once.
                if (!sfAuth.vpnInit(host, VPN_PORT)) {
                    Log.d(TAG, "vpn init fail, errno is " + sfAuth.vpnGeterr());
                } else {
                    doVpnLogin(1);
                }
            }
        }
    }
}
