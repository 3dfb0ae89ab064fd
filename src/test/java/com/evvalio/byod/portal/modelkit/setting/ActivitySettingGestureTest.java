/*
 * Tests the gesture lock settings end to end, checking the outcome through the lock flag and
 * stored pattern in PreferenceHelper. Server configuration is adjusted per test: the change hook
 * reads the running test's name from the TestName rule. Patterns are never drawn with touch
 * events. draw reads the screen's private patternListener and builds cells through
 * LockPatternView.Cell's non-public factory, then feeds a start and a completion to the listener.
 * Screens are reached through two paths. One goes from the settings tab through the security
 * screen's first row. The other goes from the lock screen's forget button, for the
 * forgotten-pattern cases.
 */
package com.evvalio.byod.portal.modelkit.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.evvalio.byod.portal.ActivityLogin;
import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.star.lockpattern.widget.LockPatternView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The gesture lock settings, reached from the security screen of the settings tab: turning the
 * lock on and off, and turning it off with the login password when the pattern is forgotten.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySettingGestureTest extends PortalCase {

    /**
     * Gives change the name of the running test method.
     */
    @Rule
    public TestName test = new TestName();

    /** The server forces a gesture password for the test that says so. */
    @Override
    protected void change(JSONObject portal) {
        // Only tests whose names start with "aForced" get forceFingerPwd, so renaming such a test
        // drops the setting. The portal config is assumed to hold a "login" object.
        if (test.getMethodName().startsWith("aForced")) {
            portal.getJSONObject("login").put("forceFingerPwd", true);
        }
    }

    @Test
    public void aForcedPatternIsNotLeftWithTheBackKey() {
        Activity home = Host.homePastPrompt(server, "alice", "alice123");
        // Advances the looper so the prompt to set a pattern is the latest dialog. Its positive
        // button starts the create screen.
        Host.idleFor(3000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity create = Host.open(Host.nextStarted(home, GestureCreateActivity.class));

        create.onBackPressed();
        // With the pattern forced, the back key does not finish the create screen.
        assertFalse(create.isFinishing());
    }

    @Test
    public void turningTheLockOnKeepsThePatternDrawnTwice() throws Exception {
        Activity settings = openGestureSettings();

        // Row 0 toggles the lock. While the lock is off, tapping it starts the pattern creation
        // screen.
        tapRow(settings, 0);
        Intent intent = Host.nextStarted(settings);
        Activity create = Host.open(intent);
        // Drawing the same pattern twice confirms it. The cells 0, 1, 2 and 4 are the top row plus
        // the center, stored as "0124".
        draw(create, 0, 1, 2, 4);
        draw(create, 0, 1, 2, 4);

        assertTrue(create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertTrue(PreferenceHelper.isGestureOpen(app));
        assertEquals("0124", PreferenceHelper.getGesturePwd(app));
    }

    @Test
    public void turningTheLockOffAsksForThePatternFirst() throws Exception {
        // The lock is preset on, so row 0 leads to verification instead of creation.
        PreferenceHelper.setGestureOpen(app, true);
        PreferenceHelper.setGesturePwd(app, "0124");
        Activity settings = openGestureSettings();

        tapRow(settings, 0);
        Activity verify = Host.open(Host.nextStarted(settings));
        // This pattern differs from the stored "0124" in its last cell, so it is refused and the
        // lock stays on.
        draw(verify, 0, 1, 2, 5);
        assertTrue(PreferenceHelper.isGestureOpen(app));
        // The matching pattern turns the lock off and clears the stored pattern.
        draw(verify, 0, 1, 2, 4);

        assertTrue(verify.isFinishing());
        assertFalse(PreferenceHelper.isGestureOpen(app));
        assertEquals("", PreferenceHelper.getGesturePwd(app));
    }

    @Test
    public void aForgottenPatternIsTurnedOffWithTheLoginPassword() throws Exception {
        Activity settings = openForgotten();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();

        dialog.getInputEditText().setText("alice123");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The login password is checked by the server, so the test waits for the screen to finish
        // rather than asserting at once.
        Host.waitUntil("the server's answer", settings::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertFalse(PreferenceHelper.isGestureOpen(app));
    }

    @Test
    public void aWrongLoginPasswordForTheForgottenPatternIsRefusedAndLeadsBackToLogin() throws Exception {
        Activity settings = openForgotten();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();

        dialog.getInputEditText().setText("wrong");
        // Cleared so that a toast from earlier in the test cannot satisfy the wait.
        ShadowToast.reset();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Host.waitUntil("the server's refusal", () -> Host.toast() != null);

        assertEquals("Wrong account or password", Host.toast());
        // After the refusal, the login screen is started and the lock stays on.
        assertEquals(ActivityLogin.class.getName(), Host.nextStarted(settings).getComponent().getClassName());
        assertTrue(PreferenceHelper.isGestureOpen(app));
    }

    /**
     * Logs in with the lock on: home shows the lock screen, whose "forgot" opens the gesture
     * settings asking for the login password.
     */
    private Activity openForgotten() {
        // The lock is set on before login so that home starts the lock screen.
        PreferenceHelper.setGestureOpen(app, true);
        PreferenceHelper.setGesturePwd(app, "0124");
        Activity home = Host.home(server, "alice", "alice123");
        Activity lock = Host.open(Host.nextStarted(home, GestureStartActivity.class));

        Host.click(lock, R.id.forgetGestureBtn);
        // the class form passes over home's prompt page, which may come in between
        Activity settings = Host.open(Host.nextStarted(lock, ActivitySettingGesture.class));
        // The settings screen opens with the password dialog already shown; callers cast it to
        // MaterialDialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return settings;
    }

    private Activity openGestureSettings() {
        Activity home = SettingsTab.open(server, "alice", "alice123");
        Activity safe = SettingsTab.row(home, R.id.safe_lay);
        // The security screen's first row opens the gesture settings.
        rows(safe).getChildAt(0).performClick();
        return Host.open(Host.nextStarted(safe));
    }

    private static ViewGroup rows(Activity activity) {
        return activity.findViewById(R.id.screens_rows);
    }

    private static void tapRow(Activity activity, int index) {
        assertTrue(rows(activity).getChildAt(index).performClick());
        // Idling lets any start posted by the click run before callers read nextStarted.
        Host.idle();
    }

    /** Draws the pattern (cells 0..8, row by row) on the screen's lock pattern. */
    private static void draw(Activity activity, int... indexes) throws Exception {
        // Both the create and verify screens are expected to hold their listener in a field with
        // this name.
        Field field = activity.getClass().getDeclaredField("patternListener");
        field.setAccessible(true);
        LockPatternView.OnPatternListener listener = (LockPatternView.OnPatternListener) field.get(activity);
        // Cell.of is not public, hence reflection. An index maps to row index / 3 and column index
        // % 3; for example, 5 gives row 1, column 2.
        Method of = LockPatternView.Cell.class.getDeclaredMethod("of", int.class, int.class);
        of.setAccessible(true);
        List<LockPatternView.Cell> pattern = new ArrayList<>();
        for (int index : indexes) {
            pattern.add((LockPatternView.Cell) of.invoke(null, index / 3, index % 3));
        }
        // A start followed directly by a completion stands in for a finished drag, with no
        // intermediate cell events.
        listener.onPatternStart();
        listener.onPatternComplete(pattern);
        // Idling lets the screen act on the finished pattern, for example by finishing or saving
        // preferences, before the assertions run.
        Host.idle();
    }
}
