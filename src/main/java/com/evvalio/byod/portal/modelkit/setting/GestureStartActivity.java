/*
 * Runs an unlock screen that makes the user redraw their saved gesture pattern before the app can
 * be used again. The pattern listener compares each finished drawing with the pattern stored in
 * preferences. It keeps a failure counter there too, so the count survives restarts of this
 * screen. Results go through updateStatus: a match closes the screen, and a miss shows a red
 * message and clears the drawing after a short delay. A fifth miss in a row turns the gesture lock
 * off and runs gotoLogin, which ends the session and stops push and chat services.
 */
package com.evvalio.byod.portal.modelkit.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.common.util.DensityUtil;
import com.evvalio.byod.portal.modelkit.common.util.LockPatternUtil1;
import com.evvalio.byod.portal.modelkit.common.util.PortalImageLoader;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.util.AndtoidRomUtil;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.star.lockpattern.widget.LockPatternView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imkit.RongIM;

import java.util.List;

public class GestureStartActivity extends BaseActivity implements View.OnClickListener {
    TextView messageTv;
    TextView goLoginText;
    LockPatternView lockPatternView;
    CircleImageView circleImageView;
    /**
     * Never read or written in this class; drawn patterns arrive directly in onPatternComplete.
     */
    private List<LockPatternView.Cell> mChosenPattern = null;
    /**
     * Request codes checked in onActivityResult; the leading zero makes these octal literals,
     * which still equal 1 and 2.
     */
    public static final int REQUEST_INSTALL = 01;
    public static final int REQUEST_UNINSTALL = 02;
    /**
     * Milliseconds a wrong pattern stays on screen before the view clears it.
     */
    private static final long DELAYTIME = 600L;
    private TextView titleText;
    private Toolbar toolbar;

    /**
     * Sizes the pattern view as a square that fills the screen width less a margin: 80dp on phones
     * and 200dp on tablets. The view is resized only when that square would be larger than 270dp;
     * otherwise the layout file's size is kept. Example: width 1080px at density 3 gives 1080 -
     * 240 = 840px, which exceeds 810px, so the view becomes 840x840.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_start);
        lockPatternView = (LockPatternView) findViewById(R.id.lockPatternView);
        messageTv = (TextView) findViewById(R.id.messageTv);
        goLoginText = (TextView) findViewById(R.id.forgetGestureBtn);
        goLoginText.setOnClickListener(this);
        circleImageView = (CircleImageView) findViewById(R.id.profile_image);
        ActionBar actionBar = setUpToolBar();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        actionBar.setTitle("");
        titleText = (TextView) findViewById(R.id.common_title);
        titleText.setText(R.string.gesture_pwd_title);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        // The avatar is loaded only when the user has a head icon URL; otherwise the view keeps
        // its layout image.
        if (!TextUtils.isEmpty(PortalEnv.getInstance().getUser().getHeadIcon())) {
            loadImage();
        }
        int width = DensityUtil.getScreenWidth(this);
        if (!PortalEnv.getInstance().getDevice().isTable()) {
            if (width - DensityUtil.dip2px(this, 80) > DensityUtil.dip2px(this, 270)) {
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width - DensityUtil.dip2px(this, 80), width - DensityUtil.dip2px(this, 80)); //创建LayoutParams对象
                lockPatternView.setLayoutParams(linearParams);
            }
        } else {
            if (width - DensityUtil.dip2px(this, 200) > DensityUtil.dip2px(this, 270)) {
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width - DensityUtil.dip2px(this, 200), width - DensityUtil.dip2px(this, 200)); //创建LayoutParams对象
                lockPatternView.setLayoutParams(linearParams);
            }
        }
        lockPatternView.setOnPatternListener(patternListener);
    }

    /**
     * The back key does nothing, so drawing a correct pattern is the normal way to close this
     * screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * The stored avatar URL may carry an older session id in its "sid" query parameter. Every
     * occurrence of that old value in the URL is replaced with the current session id before
     * loading. If there is no such parameter, the URL is used as is.
     */
    private void loadImage() {
        String oldSid = Uri.parse(PortalEnv.getInstance().getUser().getHeadIcon()).getQueryParameter("sid");
        if (oldSid != null) {
            String replcaeSidUri = PortalEnv.getInstance().getUser().getHeadIcon().replaceAll(oldSid, PortalEnv.getInstance().getSid());
            PortalImageLoader.getInstance().displayImage(this, replcaeSidUri, circleImageView);
        }else{
            PortalImageLoader.getInstance().displayImage(this, PortalEnv.getInstance().getUser().getHeadIcon(), circleImageView);

        }
    }

    /**
     * Only the forget button gets this listener in onCreate; the change-password branch runs only
     * if another view is wired to this activity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_change_pwd) {
            Intent intentChangePwd = new Intent(getApplicationContext(), ChangePwdActivity2.class);
            startActivity(intentChangePwd);
        } else if (v.getId() == R.id.forgetGestureBtn) {
            forgetGesturePasswrod();
        }
    }

    /**
     * Both checks run independently. A successful install result just closes the screen. A
     * successful uninstall result also reports RESULT_OK to the caller before closing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean RequestAndResultCorrect = (requestCode == REQUEST_INSTALL) & (resultCode == RESULT_OK);
        if (RequestAndResultCorrect) {
            finish();
        }
        if ((requestCode == REQUEST_UNINSTALL) & (resultCode == RESULT_OK)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Ends the session in this order: clear the saved sid, call logout, stop push, log out of
     * chat, clear the saved encrypted password, then tell the login listener that login was
     * cancelled.
     */
    private void gotoLogin() {
        // 清空cookies及sid
        PreferenceHelper.setSid(this, "");
        RequestHelper.logout(this);

        if (!AndtoidRomUtil.getHuaWeiSystem(getApplicationContext())) {
            JPushInterface.stopPush(getApplicationContext());
        } else {
            // The Huawei token deletion runs on a new thread, not on the UI thread. Any exception
            // there is only logged, so logout continues either way.
            new Thread(){
                @Override
                public void run() {
                    try {
                        String token = PreferenceHelper.getHuaweipushtoken(MyApplication.getInstance());
                        if(!TextUtils.isEmpty(token)) {
                            if(MyApplication.getInstance().getClient() != null) {
                                HuaweiPush.HuaweiPushApi.deleteToken(MyApplication.getInstance().getClient(),
                                        token);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("PushLog", "delete token exception, " + e.toString());
                    }
                }
            }.start();
        }
        // Chat logout is attempted only when a chat app key is configured and the client instance
        // exists.
        if (!TextUtils.isEmpty(PortalEnv.getInstance().getRongImAppKey())) {
            if(RongIM.getInstance() != null){
                RongIM.getInstance().logout();
            }
        }
        PreferenceHelper.setPasswordEncrypt(this, null);
        if (AwsClient.getInstance().getAwsBackLoginListener() != null) {
            AwsClient.getInstance().getAwsBackLoginListener().onCancelLogin(this);
        }

    }

    /**
     * Takes the place of the lock widget's default handling; the pattern comparison and the error
     * counting happen here.
     */
    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

        // Cancelling the clear keeps a 600ms clear queued after an earlier error from wiping the
        // pattern the user has just started drawing.
        @Override
        public void onPatternStart() {
            // 取消尚未执行的清除图案任务
            lockPatternView.removePostClearPatternRunnable();
        }

        @Override
        public void onPatternComplete(List<LockPatternView.Cell> pattern) {
            // A null or empty pattern is ignored: the counter does not change and the status stays
            // as it is.
            if (pattern != null) {
                if (pattern.size() > 0) {
                    // 检查手势是否一致
                    if (LockPatternUtil1.checkStrPattern(pattern, PreferenceHelper.getGesturePwd(MyApplication.getInstance()))) {
                        // 验证匹配成功
                        PreferenceHelper.setGestureErrorNum(MyApplication.getInstance(), 0);
                        updateStatus(Status.CORRECT);
                    } else {
                        // 验证匹配失败
                        PreferenceHelper.setGestureErrorNum(MyApplication.getInstance(), (PreferenceHelper.getGestureErrorNum(MyApplication.getInstance()) + 1));
                        if (PreferenceHelper.getGestureErrorNum(MyApplication.getInstance()) == 4) {
                            updateStatus(Status.ERROR4);
                        } else if (PreferenceHelper.getGestureErrorNum(MyApplication.getInstance()) == 3) {
                            updateStatus(Status.ERROR3);
                        } else if (PreferenceHelper.getGestureErrorNum(MyApplication.getInstance()) == 2) {
                            updateStatus(Status.ERROR2);
                        } else if (PreferenceHelper.getGestureErrorNum(MyApplication.getInstance()) == 1) {
                            updateStatus(Status.ERROR1);
                        } else if (PreferenceHelper.getGestureErrorNum(MyApplication.getInstance()) > 4) {
                            // 错误次数过多，关闭手势密码并退出登录
                            updateStatus(Status.ERROR1);
                            // Lockout turns the gesture lock off and erases the stored pattern.
                            // When this screen resumes, onResume sees the lock is off and closes.
                            PreferenceHelper.setGestureOpen(MyApplication.getInstance(), false);
                            PreferenceHelper.setGesturePwd(MyApplication.getInstance(), "");
                            PreferenceHelper.setGestureErrorNum(MyApplication.getInstance(), 0);
                            gotoLogin();
                        }
                    }
                }
            }

        }
    };

    /**
     * Each status pairs a message string resource with a text color resource; updateStatus applies
     * both to messageTv.
     */
    private enum Status {

        // 默认的状态，刚开始的时候（初始化状态）
        DEFAULT(R.string.gesture_default, R.color.grey_a5a5a5),

        // 第一次验证失败
        ERROR1(R.string.gesture_error1, R.color.red_f4333c),

        // 第二次验证失败
        ERROR2(R.string.gesture_error2, R.color.red_f4333c),

        // 第三次验证失败
        ERROR3(R.string.gesture_error3, R.color.red_f4333c),

        // 第四次验证失败
        ERROR4(R.string.gesture_error4, R.color.red_f4333c),

        // 密码一致,验证手势成功
        CORRECT(R.string.gesture_correct, R.color.grey_a5a5a5);

        Status(int strId, int colorId) {
            this.strId = strId;
            this.colorId = colorId;
        }

        private int strId;
        private int colorId;
    }

    /**
     * The message and color are set before the pattern display changes. Every error status shows
     * the error style and schedules a clear after DELAYTIME, so the user can retry without wiping
     * the grid by hand. CORRECT closes the screen at once.
     */
    private void updateStatus(Status status) {
        messageTv.setText(status.strId);
        messageTv.setTextColor(getResources().getColor(status.colorId));

        switch (status) {
            case DEFAULT:
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case ERROR1:
            case ERROR2:
            case ERROR3:
            case ERROR4:
                lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
                lockPatternView.postClearPatternRunnable(DELAYTIME);
                break;
            case CORRECT:
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                // 验证成功，关闭页面
                loginGestureSuccess();
                break;
        }
    }

    private void loginGestureSuccess() {
        finish();
    }

    /**
     * Opens the gesture settings screen in "forget" mode without finishing this one, so this
     * screen is still below it when the user comes back.
     */
    void forgetGesturePasswrod() {
        Intent intent = new Intent(this, ActivitySettingGesture.class);
        intent.putExtra("status", "forget");
        startActivity(intent);
    }

    /**
     * Whenever this screen returns to the foreground with the gesture lock off, there is no
     * pattern to check, so it closes. This covers coming back from the forget flow or after
     * lockout.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!PreferenceHelper.isGestureOpen(getApplicationContext())) {
            finish();
        }
    }

}
