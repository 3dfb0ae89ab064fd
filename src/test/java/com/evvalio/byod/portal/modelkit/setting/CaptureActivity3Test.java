/*
 * Logs in, and setUp switches home to the messages page. The scan helper then walks the "+" popup
 * to the QR entry, opens CaptureActivity3, delivers a result for the CaptureActivity2 intent it
 * started, and expects the capture screen to finish. The tests check where the scanned text leads.
 * Plain text goes to QrDetailActivity, which shows it. An address on the test server goes to
 * ActivityWeb with that address as its url extra.
 */
package com.evvalio.byod.portal.modelkit.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modelkit.other.ActivityWeb;
import com.evvalio.byod.portal.modelkit.other.QrDetailActivity;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;
import com.zxing.activity.CaptureActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Scanning a QR code from the messages page's "+" menu: the scanned text is acted on. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivity3Test extends PortalCase {

    private Activity home;

    @Before
    public void setUp() throws Exception {
        home = Host.home(server, "alice", "alice123");
        Host.click(home, R.id.action_speech);
    }

    /** Taps "+" then "scan" on the messages page, and hands the scanner's result to the scan screen. */
    private Activity scan(String text) {
        Host.click(home, R.id.imgBtn_actionbar_option_add);
        // The menu is a PopupWindow, not an activity, so it is found as the application's latest
        // popup.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.getContentView().findViewById(R.id.opt_qr).performClick());
        Host.idle();
        Activity capture = Host.open(Host.nextStarted(home, CaptureActivity3.class));
        Intent scanner = Host.nextStarted(capture, CaptureActivity2.class);
        // The scanner never runs; its answer is delivered as RESULT_OK with the text under the
        // result extra.
        shadowOf(capture).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", text));
        Host.idle();
        assertTrue(capture.isFinishing());
        return capture;
    }

    @Test
    public void scannedTextIsShown() {
        Activity capture = scan("Room 301, badge 4471");
        Intent next = Host.nextStarted(capture, QrDetailActivity.class);
        assertTrue(Host.texts(Host.open(next)).contains("Room 301, badge 4471"));
    }

    @Test
    public void scannedAddressOpensInTheBrowser() {
        Activity capture = scan(server.getUrl() + "/r/w?cmd=page");
        Intent next = Host.nextStarted(capture, ActivityWeb.class);
        assertEquals(server.getUrl() + "/r/w?cmd=page", next.getStringExtra("url"));
    }
}
