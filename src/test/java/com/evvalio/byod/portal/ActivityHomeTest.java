/*
 * Checks the home screen's bottom tabs. After each tab is clicked, shown finds the single fragment
 * that is visible in the body container and compares its class.
 */
package com.evvalio.byod.portal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.evvalio.byod.portal.modelkit.fragment.ContactFragment;
import com.evvalio.byod.portal.modelkit.fragment.home.HomeMessageFragment;
import com.evvalio.byod.portal.modelkit.fragment.home.SettingFragment;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen's tabs: each one shows its page. */
@RunWith(RobolectricTestRunner.class)
public class ActivityHomeTest extends PortalCase {

    @Test
    public void eachTabShowsItsPage() {
        // Host.home is given the server and alice-style credentials for user carol, and its result
        // is the home activity.
        Activity home = Host.home(server, "carol", "carol123");

        Host.click(home, R.id.action_speech);
        assertEquals(HomeMessageFragment.class, shown(home));
        Host.click(home, R.id.action_contact);
        assertEquals(ContactFragment.class, shown(home));
        Host.click(home, R.id.action_settings);
        assertEquals(SettingFragment.class, shown(home));
    }

    /** The one page shown in the home screen's body. */
    private static Class<?> shown(Activity home) {
        Class<?> shown = null;
        for (Fragment fragment : ((AppCompatActivity) home).getSupportFragmentManager().getFragments()) {
            // Counts only fragments that are attached, not hidden, and placed in view_body,
            // because hidden fragments of earlier tabs remain in the fragment manager.
            if (fragment.isAdded() && !fragment.isHidden() && fragment.getId() == R.id.view_body) {
                // Fails as soon as a second visible page is found, which enforces that exactly one
                // tab's page is shown at a time.
                assertEquals(null, shown);
                shown = fragment.getClass();
            }
        }
        // Returns null when no fragment matches, so the assertEquals on the tab's class fails in
        // that case.
        return shown;
    }
}
