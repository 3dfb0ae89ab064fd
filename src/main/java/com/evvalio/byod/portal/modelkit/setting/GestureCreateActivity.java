/*
 * Sets an unlock pattern that the user draws twice. A first drawing of at least 4 cells is kept in
 * mChosenPattern and shown on the indicator, and the next drawing is compared with it. A match
 * stores the pattern string and a gesture-enabled flag through PreferenceHelper, then finishes
 * with RESULT_OK. A mismatch shows the error mode, clears the drawing after DELAYTIME, and reveals
 * a reset link that discards the first drawing. Back and toolbar navigation set RESULT_OK but
 * close only when isForceFingerPwd is false.
 */
package com.evvalio.byod.portal.modelkit.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.util.DensityUtil;
import com.evvalio.byod.portal.modelkit.common.util.LockPatternUtil1;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.star.lockpattern.widget.LockPatternIndicator;
import com.star.lockpattern.widget.LockPatternView;

import java.util.ArrayList;
import java.util.List;

public class GestureCreateActivity extends BaseActivity implements View.OnClickListener{

    LockPatternIndicator lockPatternIndicator;
    LockPatternView lockPatternView;
    TextView messageTv;

    /**
     * 请求码
     */
    public static final int REQUEST_INSTALL = 1;
    /**
     * In onActivityResult, a RESULT_OK for either code finishes this screen, and REQUEST_UNINSTALL
     * also passes RESULT_OK back to the caller.
     */
    public static final int REQUEST_UNINSTALL = 2;

    /**
     * Time in milliseconds that a failed confirmation stays in error mode before the drawing is
     * cleared.
     */
    private static final long DELAYTIME = 600L;

    private TextView resetTitle;

    private TextView titleText;
    private Toolbar toolbar;

    /**
     * Null while the first drawing is pending; afterwards it holds a copy of that drawing awaiting
     * confirmation.
     */
    private List<LockPatternView.Cell> mChosenPattern = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_gesture);
        this.lockPatternIndicator = ((LockPatternIndicator) findViewById(R.id.lockPatterIndicator));
        this.lockPatternView = ((LockPatternView) findViewById(R.id.lockPatternView));
        this.messageTv = ((TextView) findViewById(R.id.messageTv));
        ActionBar bar=setUpToolBar();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");
        titleText = (TextView)findViewById(R.id.common_title);
        titleText.setText(R.string.gesture_create_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set even when the forced flag keeps the screen open.
                setResult(Activity.RESULT_OK);
                if (!PreferenceHelper.isForceFingerPwd(GestureCreateActivity.this)) {
                    finish();
                }
            }
        });

        resetTitle = (TextView)findViewById(R.id.reset_title);
        resetTitle.setOnClickListener(this);
        resetTitle.setVisibility(View.GONE);

        // The pattern view becomes a square of the screen width minus a 80 dp margin on phones or
        // a 200 dp margin on tablets, but only if that exceeds 270 dp. For example, a phone 400 dp
        // wide gives 320 dp, so the view is 320 by 320; at 340 dp wide, 260 dp is too small and
        // the layout's own size is kept.
        int width = DensityUtil.getScreenWidth(GestureCreateActivity.this);
        if(!PortalEnv.getInstance().getDevice().isTable()){
            if (width - DensityUtil.dip2px(this,80) > DensityUtil.dip2px(this,270)) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width - DensityUtil.dip2px(this,80), width-DensityUtil.dip2px(this,80));
                lockPatternView.setLayoutParams(params);
            }
        }else{
            if (width - DensityUtil.dip2px(this,200) > DensityUtil.dip2px(this,270)) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width - DensityUtil.dip2px(this,200), width-DensityUtil.dip2px(this,200));
                lockPatternView.setLayoutParams(params);
            }
        }

        this.lockPatternView.setOnPatternListener(this.patternListener);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.action_change_pwd){
            Intent intentChangePwd = new Intent(getApplicationContext(), ChangePwdActivity2.class);
            startActivity(intentChangePwd);
        }
        else if (v.getId() == R.id.reset_title) {
            resetLockPattern();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        if (!PreferenceHelper.isForceFingerPwd(GestureCreateActivity.this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_INSTALL) & (resultCode == Activity.RESULT_OK)) {
            finish();
        }
        if ((requestCode == REQUEST_UNINSTALL) & (resultCode == Activity.RESULT_OK)) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Pairs each step's message string with its text color; updateStatus applies both and then
     * adjusts the pattern view.
     */
    private enum Status  {
        DEFAULT(R.string.create_gesture_default, R.color.grey_a5a5a5),
        CORRECT(R.string.create_gesture_correct, R.color.grey_a5a5a5),
        LESSERROR(R.string.create_gesture_less_error, R.color.red_f4333c),
        CONFIRMERROR(R.string.create_gesture_confirm_error, R.color.red_f4333c),
        CONFIRMCORRECT(R.string.create_gesture_confirm_correct, R.color.grey_a5a5a5);

        private int strId;
        private int colorId;

        private Status(int strId, int colorId) {
            this.strId = strId;
            this.colorId = colorId;
        }
    }

    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        public void onPatternStart() {
            // Starting a new drawing cancels a pending clear left over from a failed confirmation.
            GestureCreateActivity.this.lockPatternView.removePostClearPatternRunnable();
            GestureCreateActivity.this.lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
        }

        public void onPatternComplete(List<LockPatternView.Cell> pattern) {
            // With no first drawing, 4 or more cells are stored, and 1 to 3 cells give LESSERROR
            // with nothing stored. With a stored drawing, any non-empty one is compared in order
            // with equals. An empty drawing matches no branch.
            if ((GestureCreateActivity.this.mChosenPattern == null) && (pattern.size() >= 4)) {
                GestureCreateActivity.this.mChosenPattern = new ArrayList(pattern);
                GestureCreateActivity.this.updateStatus(Status.CORRECT, pattern);
            }
            else if ((GestureCreateActivity.this.mChosenPattern == null) && (pattern.size() < 4) && (pattern.size() > 0)) {
                GestureCreateActivity.this.updateStatus(Status.LESSERROR, pattern);
            }
            else if ((GestureCreateActivity.this.mChosenPattern != null) && (pattern.size() > 0)) {
                if (GestureCreateActivity.this.mChosenPattern.equals(pattern)) {
                    GestureCreateActivity.this.updateStatus(Status.CONFIRMCORRECT, pattern);
                }
                else {
                    GestureCreateActivity.this.updateStatus(Status.CONFIRMERROR, pattern);
                }
            }
        }
    };

    private void updateStatus(Status status, List<LockPatternView.Cell> pattern) {
        this.messageTv.setTextColor(getResources().getColor(status.colorId));
        this.messageTv.setText(status.strId);
        switch (status) {
            case DEFAULT:
                this.lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case CORRECT:
                updateLockPatternIndicator();
                this.lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case LESSERROR:
                this.lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case CONFIRMERROR:
                resetTitle.setVisibility(View.VISIBLE);
                this.lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
                // The drawing is cleared after the delay, but mChosenPattern is kept, so the user
                // can try the confirmation again or tap reset.
                this.lockPatternView.postClearPatternRunnable(DELAYTIME);
                break;
            case CONFIRMCORRECT:
                // The pattern is saved before setLockPatternSuccess finishes the screen.
                saveChosenPattern(pattern);
                this.lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                setLockPatternSuccess();
        }
    }

    private void updateLockPatternIndicator() {
        if (this.mChosenPattern != null) {
            this.lockPatternIndicator.setIndicator(this.mChosenPattern);
        }
    }
    /**
     * Returns to the first-drawing step. Passing null is harmless because the DEFAULT branch never
     * reads the pattern, and the reset link stays visible.
     */
    void resetLockPattern() {
        this.mChosenPattern = null;
        this.lockPatternIndicator.setDefaultIndicator();
        updateStatus(Status.DEFAULT, null);
        this.lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
    }

    private void setLockPatternSuccess() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Converts the cells with LockPatternUtil1.patternToString, then stores the enabled flag and
     * that string in application preferences.
     */
    private void saveChosenPattern(List<LockPatternView.Cell> cells) {
        String pwd = LockPatternUtil1.patternToString(cells);
        PreferenceHelper.setGestureOpen(getApplicationContext(), true);
        PreferenceHelper.setGesturePwd(getApplicationContext(), pwd);

    }
}
