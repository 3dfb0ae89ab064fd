/*
 * Shows one of two lists of public services in a single RecyclerView: those the user follows, or
 * those open to follow. showOpen picks the list, and show() puts the matching adapter on the view
 * and fetches that list again. show() runs from onCreate, from onRestart and from the toolbar
 * action. Each fetch gets its own ListCallback, which remembers which list it was for.
 */
package com.evvalio.byod.portal.modelkit.message;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.PSListRecAdapter;
import com.evvalio.byod.portal.modelkit.common.adapter.ServiceAdapter;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.PSModel;

import java.util.List;

/**
 * The public services the user follows (a tap opens the service's chat). The toolbar action
 * switches to the services open to follow, whose rows open the service's info screen.
 */
public class PublicServiceListActivity extends BaseActivity {

    /**
     * Only the first 50 open services are fetched, from offset 0; there is no paging.
     */
    private static final int OPEN_LIMIT = 50;

    private RecyclerView recyclerView;
    private TextView emptyText;
    /**
     * Its label names the list a tap switches to, not the one showing.
     */
    private TextView actionText;
    private PSListRecAdapter myAdapter;
    private ServiceAdapter openAdapter;
    /**
     * False at start, so the followed services show first.
     */
    private boolean showOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_recycler);
        ActionBar bar = setUpToolBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");
        ((TextView) findViewById(R.id.common_title)).setText(R.string.screens_public_service);
        emptyText = (TextView) findViewById(R.id.screens_empty);
        emptyText.setText(R.string.portal_none);
        recyclerView = (RecyclerView) findViewById(R.id.screens_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        myAdapter = new PSListRecAdapter(this);
        openAdapter = new ServiceAdapter(this);
        actionText = (TextView) findViewById(R.id.screens_action);
        actionText.setVisibility(View.VISIBLE);
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOpen = !showOpen;
                show();
            }
        });
        show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        show();
    }

    private void show() {
        actionText.setText(showOpen ? R.string.screens_public_service_mine : R.string.screens_public_service_more);
        if (showOpen) {
            recyclerView.setAdapter(openAdapter);
            // Every switch fetches again, so the list shows the server's current state.
            AwsClient.getOpenPublicServiceList(0, OPEN_LIMIT, new ListCallback(openAdapter, true));
        } else {
            recyclerView.setAdapter(myAdapter);
            AwsClient.getMyPublicServiceList(new ListCallback(myAdapter, false));
        }
    }

    private class ListCallback extends AwsClient.ResultCallback<List<PSModel>> {
        private final com.evvalio.byod.portal.modelkit.common.adapter.BaseRecyclerAdapter<PSModel> target;
        private final boolean open;

        ListCallback(com.evvalio.byod.portal.modelkit.common.adapter.BaseRecyclerAdapter<PSModel> target, boolean open) {
            this.target = target;
            this.open = open;
        }

        @Override
        public void onSuccess(List<PSModel> result) {
            target.setDataList(result);
            // An answer always fills its own adapter, but the empty text belongs to the list on
            // screen; for example, a slow answer for the followed list that arrives after the user
            // switched to the open list leaves the empty text alone.
            if (open == showOpen) {
                emptyText.setVisibility(target.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onError(AslpError error) {
            // An error keeps the adapter's old rows; the empty text shows only if there were none
            // and this list is still on screen.
            if (open == showOpen) {
                emptyText.setVisibility(target.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }
}
