package com.evvalio.byod.portal.modelkit.work;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modelkit.common.adapter.viewholder.MoreViewholder;
import com.evvalio.byod.portal.modelkit.fragment.home.AppCustomFragment;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;
import com.evvalio.byod.portal.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The custom work page: its "more" tile opens AppCustomActivity, whose choice of common apps the page keeps. */
@RunWith(RobolectricTestRunner.class)
public class AppCustomActivityTest extends PortalCase {

    /** The portal sets the custom work page (workTab "2"). */
    @Override
    protected void change(JSONObject portal) {
        portal.getJSONObject("login").put("workTab", "2");
    }

    @Test
    public void appTakenOffTheCommonAppsLeavesTheWorkPage() {
        Activity home = Host.home(server, "alice", "alice123");
        Host.click(home, R.id.action_home);
        // the "more" tile at the end of the work page
        Host.waitUntil("the more tile", () -> more(home) != null);
        click(more(home));
        Activity custom = Host.open(Host.nextStarted(home, AppCustomActivity.class));
        // the common apps come first: a tap takes Survey off them, then "done"
        click(AppsPage.tile(custom, "Survey"));
        Host.click(custom, R.id.screens_action);

        assertTrue(custom.isFinishing());
        String kept = PreferenceHelper.getCommonApps(home);
        assertTrue(kept.contains("com.evvalio.demo.expense") && !kept.contains("com.evvalio.demo.survey"));
        // the work page now shows the common apps kept
        Host.idle();
        assertTrue(Host.texts(home).contains("Expenses"));
        assertFalse(Host.texts(home).contains("Survey"));
    }

    private static void click(View view) {
        assertTrue(view.performClick());
        Host.idle();
    }

    /** The custom work page's view. */
    private static View page(Activity home) {
        for (Fragment fragment : ((AppCompatActivity) home).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AppCustomFragment && !fragment.isHidden()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("the custom work page is not shown");
    }

    /** The work page's "more" tile (its tappable part), or null. */
    private static View more(Activity home) {
        RecyclerView list = page(home).findViewById(R.id.recyclerView);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof MoreViewholder) {
                return Host.tappable(list.getChildAt(i));
            }
        }
        return null;
    }
}
