/*
 * Drives ResetPswdActivity in Robolectric, with RedPacketApi's answers fixed through
 * setAnswersForTest. The first test checks when the next button is enabled. The second walks the
 * send-code path through a bad ID number, a refused answer and an accepted one. The third checks
 * the toast for mismatched passwords after a refusal. sendCode and the next-button click each idle
 * the main looper, so the answer has landed before the asserts.
 */
package com.velnetor.rylib.rp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.velnetor.rylib.R;
import com.velnetor.rylib.rp.http.RedPacketApi;
import com.velnetor.rylib.rp.http.model.MobileTokenResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The wallet's payment-password reset screen: when its next button may be pressed, when a
 * verification code counts as requested, and that each message shows its own text.
 */
@RunWith(RobolectricTestRunner.class)
// the screen needs none of the portal's start-up, so a plain application hosts it
@Config(application = Application.class)
public class ResetPswdActivityTest {
    // 17 digits and the check digit they call for; the same number with another last digit fails
    private static final String VALID_ID = "110105199003071239";
    private static final String WRONG_CHECK_DIGIT_ID = "110105199003071238";

    private ResetPswdActivity activity;

    @Before
    public void setUp() {
        // the wallet's requests run at once, so their answer arrives with the next main-looper idle
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Reset here and again in tearDown, so answers one test sets never reach another; null
        // answers make the wallet refuse, which the third test relies on.
        RedPacketApi.setAnswersForTest(null, null);
        // setup() takes the activity through create, start and resume, so its listeners are in
        // place before a test touches a view.
        activity = Robolectric.buildActivity(ResetPswdActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        RedPacketApi.setAnswersForTest(null, null);
    }

    @Test
    public void nextButtonIsEnabledOnlyWhileTheNewPasswordHasSixCharacters() {
        Button next = activity.findViewById(R.id.btn_next);
        EditText password = activity.findViewById(R.id.et_password);
        assertFalse(next.isEnabled());

        // Five and seven characters both leave the button disabled, so the rule is exactly six,
        // not at least six.
        password.setText("12345");
        assertFalse(next.isEnabled());
        password.setText("123456");
        assertTrue(next.isEnabled());
        password.setText("1234567");
        assertFalse(next.isEnabled());
    }

    @Test
    public void codeCountsAsRequestedOnlyForValidUserInfoAndAWalletThatAccepts() {
        MobileTokenResponse accepted = new MobileTokenResponse();
        accepted.respstat = "0000";
        accepted.mobileToken = "token-1";
        setText(R.id.et_username, "Li Lei");
        setText(R.id.et_userphone, "13812345678");

        // an ID number whose check digit is wrong stops the request before it is sent
        RedPacketApi.setAnswersForTest(accepted, null);
        setText(R.id.et_identity, WRONG_CHECK_DIGIT_ID);
        sendCode();
        assertFalse(activity.hasReqVerCode);

        // the wallet refuses a user who has no wallet account
        RedPacketApi.setAnswersForTest(null, null);
        setText(R.id.et_identity, VALID_ID);
        sendCode();
        assertFalse(activity.hasReqVerCode);
        // serialId stays unset on a refusal; it takes mobileToken from an accepted answer.
        assertNull(activity.serialId);

        // Same user info as before; only the answer changes, so acceptance alone turns the flag
        // on.
        RedPacketApi.setAnswersForTest(accepted, null);
        sendCode();
        assertTrue(activity.hasReqVerCode);
        assertEquals("token-1", activity.serialId);
        // the send-code text counts down and cannot be pressed again meanwhile
        assertFalse(activity.findViewById(R.id.tv_send_code).isClickable());
    }

    @Test
    public void aPasswordMismatchAfterTheWalletsRefusalShowsItsOwnMessage() {
        setText(R.id.et_username, "Li Lei");
        setText(R.id.et_userphone, "13812345678");
        setText(R.id.et_identity, VALID_ID);
        sendCode();
        // No answer was set, so setUp's null answers make the wallet refuse, and its toast comes
        // first; the mismatch must then replace it with its own text.
        assertEquals("No wallet account", ShadowToast.getTextOfLatestToast());

        setText(R.id.et_vcode, "123456");
        setText(R.id.et_password, "123456");
        // Both passwords have six characters and differ only in order, so equality is the one
        // thing between them.
        setText(R.id.et_confirm_pwd, "654321");
        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.pwd_not_same), ShadowToast.getTextOfLatestToast());
    }

    /**
     * setText notifies the field's text watchers as typing would, which the button test depends
     * on.
     */
    private void setText(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void sendCode() {
        activity.findViewById(R.id.tv_send_code).performClick();
        // The request ran at once (see setUp), so this idle delivers its answer; flags, serialId
        // and toasts are final before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
