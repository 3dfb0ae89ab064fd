/*
 * Drives login, then the language screen opened from it, then taps the row at index CHINESE. It
 * checks the stored language type, that the screen finishes and restarts the splash screen with a
 * cleared task, and that a relaunched login gets the server's refusal text in Chinese. The choice
 * is held in MultiLanguageUtil's shared instance, so it carries over to the second launch in the
 * same test.
 */
package com.evvalio.byod.portal.modelkit.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvalio.byod.portal.ActivitySplash;
import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;
import com.finddreams.languagelib.MultiLanguageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choosing the app's language from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySettingLanguageTest extends PortalCase {

    /**
     * Used both as the row position on the language screen and as the value MultiLanguageUtil
     * reports afterwards, so the row order and the language type numbering must agree.
     */
    private static final int CHINESE = 2;

    @Test
    public void chosenLanguageIsKeptTheAppStartsAgainAndTheServerAnswersInIt() {
        Activity login = Host.launch(a -> { });
        Host.setServer(login, server.getUrl(), a -> { });
        Host.click(login, R.id.language_set);
        Activity language = Host.open(Host.nextStarted(login));

        ((ViewGroup) language.findViewById(R.id.screens_rows)).getChildAt(CHINESE).performClick();
        Host.idle();

        assertEquals(CHINESE, MultiLanguageUtil.getInstance().getLanguageType());
        assertTrue(language.isFinishing());
        Intent restart = Host.nextStarted(language);
        assertEquals(ActivitySplash.class.getName(), restart.getComponent().getClassName());
        // A set FLAG_ACTIVITY_CLEAR_TASK bit means the splash screen replaces the whole task
        // instead of stacking above the old screens.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // the app started again asks the server in Chinese
        Activity again = Host.launch(a -> { });
        Host.setServer(again, server.getUrl(), a -> { });
        // A refused login makes logIn return null and leaves the error text on screen to compare.
        assertNull(Host.logIn(again, "bob", "nope"));
        assertEquals("账号或密码错误", ((TextView) again.findViewById(R.id.error_message)).getText().toString());
    }
}
