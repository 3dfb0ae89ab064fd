/*
 * Takes a VPN server and credentials from the user, resolves the host off the UI thread, starts
 * the Garsadex SSL VPN against it and logs in with name and password. onCreate sets up the toolbar
 * and fields and calls initVpnModule. That call registers this activity with GarsadexAuth before
 * any button can be pressed. The change-server button copies the trimmed server text into VPN_IP
 * and runs InitSslVpnTask. Its background step strips the scheme and resolves the name, and its
 * UI-thread step calls vpnInit and then, when that returns true, doVpnLogin. Later SDK outcomes
 * come back through vpnCallback, which logs and toasts each result.
 */
package com.evvalio.byod.portal.modelkit.other;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalio.byod.portal.modelkit.R;
import com.garsadex.ssl.IVpnDelegate;
import com.garsadex.ssl.SFException;
import com.garsadex.ssl.GarsadexAuth;
import com.garsadex.ssl.common.VpnCommon;
import com.garsadex.ssl.service.setting.SystemConfiguration;

import java.net.InetAddress;

/**
 * Settings screen that resolves the VPN host, initialises the Garsadex SSL VPN and logs in with
 * name and password; it is also the VPN delegate, so SDK results arrive in vpnCallback.
 */
public class ServerConfigActivity extends BaseActivity implements View.OnClickListener, IVpnDelegate {
    private static final String TAG = "Vpn_" + ServerConfigActivity.class.getSimpleName();
    private Toolbar toolbar;
    private Button btnChange;
    private EditText serverEditText;
    private EditText vpnNameEditText;
    private EditText vpnPwdEditText;
    private TextView lblErrMsg;
    private LinearLayout errorLay;
    /**
     * The SDK receives this in whole seconds: 8000 / 1000 gives the string "8", passed as
     * Auth.Connect.timeout.
     */
    private final int TEST_URL_TIMEOUT_MILLIS = 8000;
    /**
     * Auth module passed to GarsadexAuth.init; overwritten from the "vpn_mode" intent extra, which
     * defaults to 1.
     */
    private int AUTH_MODULE = 1;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_config);
        ActionBar bar = setUpToolBar();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");
        titleText = (TextView) findViewById(R.id.common_title);
        titleText.setText(getString(R.string.server_config));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        serverEditText = (EditText) findViewById(R.id.server_url);
        vpnNameEditText = (EditText) findViewById(R.id.vpn_name);
        vpnPwdEditText = (EditText) findViewById(R.id.vpn_pwd);

        lblErrMsg = (TextView) findViewById(R.id.error_message);
        errorLay = (LinearLayout) findViewById(R.id.error_message_lay);

        // 初始化vpn模块
        initVpnModule();

        btnChange = (Button) findViewById(R.id.btn_change_server);
        btnChange.setOnClickListener(this);

        findViewById(R.id.btn_change_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void initVpnModule() {
        GarsadexAuth sfAuth = GarsadexAuth.getInstance();
        try {
            // The mode is read before init, so the SDK is set up with the value from the launching
            // intent, or with 1 when the extra is absent.
            AUTH_MODULE = getIntent().getIntExtra("vpn_mode",1);
            sfAuth.init(getApplication(), this, this, AUTH_MODULE);
            sfAuth.setLoginParam("Auth.Connect.timeout", String.valueOf(TEST_URL_TIMEOUT_MILLIS / 1000));
        } catch (SFException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_change_server) {
            // VPN_IP is written here on the UI thread and then rewritten in place by the task's
            // background step, so each click starts again from the trimmed field text.
            VPN_IP = serverEditText.getText().toString().trim();
            initSslVpn();
        }
    }

    private boolean initSslVpn() {
        // Each click makes a new task object, because an AsyncTask instance can be executed only
        // once; the method returns true whatever happens.
        InitSslVpnTask initSslVpnTask = new InitSslVpnTask();
        initSslVpnTask.execute();
        return true;
    }

    class InitSslVpnTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Stays null when resolution throws; onPostExecute reads it on the UI thread to choose
         * between the resolved address and the fallback.
         */
        InetAddress m_iAddr = null;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                VPN_IP = VPN_IP.replaceAll("(?i)https://", "").replaceAll("(?i)http://", "");
                m_iAddr = InetAddress.getByName(VPN_IP);
            } catch (Exception e) {
                // Any lookup failure is printed and swallowed; the task still returns true, and
                // onPostExecute does not read that value.
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            GarsadexAuth sfAuth = GarsadexAuth.getInstance();

            String strHost = "";
            if (m_iAddr != null) {
                strHost = m_iAddr.getHostAddress();
            }

            if (TextUtils.isEmpty(strHost)) {
                Log.i(TAG, "解析VPN服务器域名失败");
                showError(true, getString(R.string.portal_vpn_nameerror));
                strHost = "0.0.0.0";
            }

            Log.i(TAG, "vpn server ip is: " + strHost);

            // vpnInit takes the address as a number, together with the fixed VPN_PORT of 443.
            long host = VpnCommon.ipToLong(strHost);
            boolean bRet = sfAuth.vpnInit(host, VPN_PORT);
            // On false, only the SDK error text is logged and the login step is skipped.
            if (!bRet) {
                Log.d(TAG, "vpn init fail, errno is " + sfAuth.vpnGeterr());
            } else {
                // 1: user name / password login
                doVpnLogin(1);
            }
        }
    }

    private void displayToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void doResourceRequest(){
        Log.i(TAG, "welcome to garsadex sslvpn!");
        displayToast("welcome to garsadex sslvpn!");
    }

    /**
     * Port handed to vpnInit with every resolved host; this screen has no field for changing it.
     */
    int VPN_PORT=443;
    /*VPN用户名*/
    String VPN_USERNAME="";
    /*VPN用户密码*/
    String VPN_PWD="";
    /**
     * Host typed by the user. onClick sets it and InitSslVpnTask.doInBackground strips its scheme
     * in place.
     */
    String VPN_IP="";
    @Override
    public void vpnCallback(int result, int authType) {
        GarsadexAuth sfAuth = GarsadexAuth.getInstance();
        // Results are told apart by the raw codes the SDK passes, and each branch's log text names
        // the outcome; for example, 1 is logged as init success and -1 as auth failure.
        switch (result) {
            case 1: {
                Log.i(TAG, "RESULT_VPN_INIT_SUCCESS, current vpn status is " + sfAuth.vpnQueryStatus());
                displayToast("RESULT_VPN_INIT_SUCCESS, current vpn status is " + sfAuth.vpnQueryStatus());
                Log.i(TAG,"vpnResult============"+result+"\n"+"authType ============"+authType);
                // Sets the device-language login parameter once init is reported as successful.
                sfAuth.setLoginParam("Auth.Device.language", "zh_CN");
            }
            break;
            case -2: {
                Log.i(TAG, "RESULT_VPN_INIT_FAIL, error is " + sfAuth.vpnGeterr());
                displayToast("RESULT_VPN_INIT_FAIL, error is " + sfAuth.vpnGeterr());
            }
            break;
            case 2: {
                // For authType 17, the resource greeting runs only when the SDK reports module 1
                // in use, while the L3VPN case (100) greets without that check.
                if (17 == authType) { // 所有认证完成
                    if (GarsadexAuth.getInstance().getModuleUsed() == 1) {
                        doResourceRequest(); // 资源访问请求
                    }
                } else if (100 == authType) { // L3VPN认证完成
                    Log.i(TAG, "L3VPN tunnel OK!");
                    displayToast("L3VPN tunnel OK!");
                    doResourceRequest();
                } else {
                    // Any other authType gets a generic toast. Only type 2, which shows the SMS
                    // target number and the resend countdown, and type 6, the challenge toast, get
                    // extra feedback.
                    Log.i(TAG, "auth success, and need next auth, next auth type is " + authType);
                    displayToast("auth success, and need next auth, next auth type is " + authType);

                    if (2 == authType) {
                        //显示短信接收的手机号码
                        String phoneNum = GarsadexAuth.getInstance().getSmsPhoneNum();
                        //运行短信验证码重新获取时间(单位秒)
                        String countDown = GarsadexAuth.getInstance().getSmsCountDown();

                        String toastStrsg = "sms code send to [" + phoneNum
                                + "]" + "\n" + "reget code count down [" + countDown
                                + "]" + "\n";
                        Toast.makeText(this, toastStrsg, Toast.LENGTH_SHORT).show();
                    } else if (6 == authType){
                        Toast.makeText(this, "start radius challenge auth", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
            case -1: {
                String errString = sfAuth.vpnGeterr();
                Log.i(TAG, errString);
                displayToast("RESULT_VPN_AUTH_FAIL, error is " + errString);

                // Errors containing "psw_errorCode" are turned by the SDK into a password-policy
                // prompt, which is shown as a second toast after the generic one.
                if (errString.contains("psw_errorCode")){
                    String strPwdMsg = GarsadexAuth.getInstance().getPasswordSafePolicyPrompt(errString);
                    displayToast("RESULT_VPN_AUTH_FAIL, error is " + strPwdMsg);
                }else if (errString.contains("启用图形校验码")
                        || errString.contains("Word verification is enabled")){

                }else if (errString.contains("校验码错误或校验码已过期")){

                }else if (errString.contains("The characters are incorrect or has expired")){

                }
            }
            break;
            case 4: {
                Log.i(TAG, "RESULT_VPN_AUTH_CANCEL");
                displayToast("RESULT_VPN_AUTH_CANCEL");
            }
            break;
            case 3: {
                Log.i(TAG, "RESULT_VPN_AUTH_LOGOUT");
                displayToast("RESULT_VPN_AUTH_LOGOUT");
            }
            break;
            case -5: {
                Log.i(TAG, "relogin now");
                displayToast("relogin now");
            }
            break;
            case 5:{
                Log.i(TAG, "RESULT_VPN_L3VPN_SUCCESS ===== " + SystemConfiguration.getInstance().getSessionId());
            }
            break;
            case -3:{
                Log.i(TAG, "RESULT_VPN_L3VPN_FAIL, error is " + sfAuth.vpnGeterr());
                displayToast("RESULT_VPN_L3VPN_FAIL, error is " + sfAuth.vpnGeterr());
            }
            break;
            default: {
                Log.i(TAG, "default result, vpn result is " + result);
                displayToast("default result, vpn result is " + result);
            }
            break;
        }
    }

    @Override
    public void reloginCallback(int result, int authType) {
    }

    @Override
    public void vpnRndCodeCallback(byte[] rndCode) {
    }

    private void doVpnLogin(int authType) {
        Log.d(TAG, "doVpnLogin authType " + authType);
        boolean ret = false;
        GarsadexAuth sfAuth = GarsadexAuth.getInstance();
        switch (authType) {
            case 1:
                // The name is checked on the raw field text, while the password is trimmed and
                // then checked. An empty field shows its tip and returns before any login
                // parameter is set.
                if(TextUtils.isEmpty(vpnNameEditText.getText())){
                    displayToast(getString(R.string.vpn_user_tips));
                    return;
                }
                String pass = vpnPwdEditText.getText().toString().trim();
                if(pass.isEmpty()){
                    displayToast(getString(R.string.vpn_pwd_tips));
                    return;
                }
                // Both NamePasswordAuth parameters are set before vpnLogin(1) is called; the name
                // is sent untrimmed and the password trimmed.
                sfAuth.setLoginParam("NamePasswordAuth.name", vpnNameEditText.getText().toString());
                sfAuth.setLoginParam("NamePasswordAuth.password", pass);

                ret = sfAuth.vpnLogin(1);
                break;
            // Only type 1 is handled; the sole caller, onPostExecute, always passes 1.
            default:
                Log.w(TAG, "do not support authType " + authType);
                break;
        }

        // ret stays false for unsupported types, and the early returns for empty fields skip this
        // log entirely.
        Log.i(TAG, "call login method " + (ret ? "success" : "failed"));
    }

    /*显示提示错误信息*/
    public void showError(boolean isVisibility, String error) {
        // A false flag or empty text hides the whole error row instead of showing a blank message.
        if (isVisibility && !TextUtils.isEmpty(error)) {
            lblErrMsg.setText(error);
            errorLay.setVisibility(View.VISIBLE);
        } else {
            errorLay.setVisibility(View.GONE);
        }
    }
}
