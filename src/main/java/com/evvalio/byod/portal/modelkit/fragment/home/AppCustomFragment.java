package com.evvalio.byod.portal.modelkit.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.AppRecylerAdapter;
import com.evvalio.byod.portal.modelkit.work.AppCustomActivity;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.model.AppItem;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The work tab when the custom work page is set (worktab "2"): the app page of AppFragment, whose
 * list always holds the "more" tile (MORE_, which the page's list updates keep, putting the apps
 * before it); the tile opens AppCustomActivity to choose the common apps. The apps tapped there
 * are opened by this page.
 */
public class AppCustomFragment extends AppFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        if (recyclerView == null || !(recyclerView.getAdapter() instanceof AppRecylerAdapter)) {
            return;
        }
        final AppRecylerAdapter adapter = (AppRecylerAdapter) recyclerView.getAdapter();
        // the category rebuilds of the app page drop every row but the banner: the tile goes back
        RecyclerView.AdapterDataObserver keepMore = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                for (AppItem item : adapter.getAppItems()) {
                    if (item.getRecylerItemType() != null && item.getRecylerItemType().startsWith(AppItem.TYPE_MORE)) {
                        return;
                    }
                }
                AppItem more = new AppItem();
                more.setRecylerItemType(AppItem.TYPE_MORE);
                adapter.getAppItems().add(more);
                adapter.notifyDataSetChanged();
            }
        };
        adapter.registerAdapterDataObserver(keepMore);
        keepMore.onChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoreClickEvent(MessageStringEvent event) {
        if ("com.evvalio.byod.portal.app.fragment.click.action".equals(event.getAction())
                && "AppFragmenMoreClick".equals(event.getEvent()) && getActivity() != null) {
            startActivity(new Intent(getActivity(), AppCustomActivity.class));
        }
    }
}
