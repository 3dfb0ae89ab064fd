package com.evvalio.byod.portal.modelkit.fragment.home;

import android.content.Intent;

import com.evvalio.byod.portal.modelkit.work.AppCustomActivity;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The work tab when the custom work page is set (worktab "2"): the app page of AppFragment, whose
 * "more" tile opens AppCustomActivity to choose the common apps. The apps tapped there are opened
 * by this page.
 */
public class AppCustomFragment extends AppFragment {

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoreClickEvent(MessageStringEvent event) {
        if ("com.evvalio.byod.portal.app.fragment.click.action".equals(event.getAction())
                && "AppFragmenMoreClick".equals(event.getEvent()) && getActivity() != null) {
            startActivity(new Intent(getActivity(), AppCustomActivity.class));
        }
    }
}
