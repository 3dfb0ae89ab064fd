/*
 * Opens a notification detail screen for message m1 and sends two synthetic swipes through
 * dispatchTouchEvent. The mostly downward swipe must leave the screen open, and the mostly
 * rightward one must finish it. swipe() builds one DOWN, four MOVE and one UP event spread evenly
 * over 100 ms, so the gesture handling sees a fast fling.
 */
package com.evvalio.byod.portal.modelkit.other;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modelkit.message.ActivityMessageDetail3;
import com.evvalio.byod.portal.modelkit.setting.SettingsTab;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A screen built on BaseFlingBackActivity (a notification's detail) closes with a swipe to the right. */
@RunWith(RobolectricTestRunner.class)
public class BaseFlingBackActivityTest extends PortalCase {

    @Test
    public void aSwipeToTheRightClosesTheScreenAndADownwardOneDoesNot() {
        Activity home = SettingsTab.open(server, "alice", "alice123");
        Intent intent = new Intent(home, ActivityMessageDetail3.class);
        intent.putExtra("messageId", "m1");
        Activity detail = Host.open(intent);
        TextView title = detail.findViewById(R.id.message_title);
        // Waiting for the title makes sure the message has loaded before swiping.
        Host.waitUntil("the notification", () -> title.getText().length() > 0);

        // dx 20 and dy 400: the motion is mostly vertical, so the screen must stay.
        swipe(detail, 100, 200, 120, 600);
        assertFalse(detail.isFinishing());

        // dx 400 and dy 20 over 100 ms: a fast fling to the right, which must finish the screen.
        swipe(detail, 100, 400, 500, 420);
        assertTrue(detail.isFinishing());
    }

    /** A quick swipe (100 ms) from one point to another. */
    private static void swipe(Activity activity, float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        // All events share the same downTime and meta state 0.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 4; i++) {
            // Step i places the point i/5 of the way along. For the right swipe, i=1 gives (180,
            // 404) at 20 ms, and i=4 gives (420, 416) at 80 ms.
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x2, y2, 0));
        // Idling lets anything the gesture handling posted run before the caller checks
        // isFinishing.
        Host.idle();
    }
}
