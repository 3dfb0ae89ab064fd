/*
 * Shows the system-notification conversations from AwsClient.getAwsConversationSystemList, one row
 * each, and opens MessageListActivity for a tapped row. onCreate sets up the toolbar, the empty
 * label and the RecyclerView, then calls load twice: first with isCache true, then with false.
 * Each successful load replaces the data field and the adapter's rows together, so a row's
 * position always indexes the list the click listener reads. The list is loaded again (isCache
 * true) when MessageListActivity returns, and whenever a MessageStringEvent with the system action
 * reaches the subscriber on the main thread.
 */
package com.evvalio.byod.portal.modelkit.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.MessageHomeRecAdapter;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.AwsConversation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The system notifications gathered in one entry of the message tab: one row per app, opening that
 * app's MessageListActivity. The list follows the notification events of the message centre.
 */
public class ActivityMessageSystem2 extends BaseActivity {

    private MessageHomeRecAdapter adapter;
    private TextView emptyText;
    /**
     * The rows last shown. Each successful load replaces this list rather than adding to it, and
     * the click listener reads it by position, so it must stay the same list that was given to the
     * adapter.
     */
    private List<AwsConversation> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_recycler);
        ActionBar bar = setUpToolBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        // The bar title is blanked so that only the common_title view shows the screen name.
        bar.setTitle("");
        ((TextView) findViewById(R.id.common_title)).setText(R.string.home_message_system_title);
        emptyText = (TextView) findViewById(R.id.screens_empty);
        // The label only becomes visible after a load succeeds with no rows.
        emptyText.setText(R.string.portal_none);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.screens_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageHomeRecAdapter();
        adapter.setmContext(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes data, which onSuccess sets in the same step as adapter.setData,
                // so the tapped row and the conversation match.
                AwsConversation conversation = data.get(position);
                Intent intent = new Intent(ActivityMessageSystem2.this, MessageListActivity.class);
                intent.putExtra("message", conversation);
                // onActivityResult matches request code 10002 to reload the list once the list
                // screen closes.
                startActivityForResult(intent, 10002);
            }
        });
        // The two calls are independent. Each onSuccess replaces the rows, so whichever reply
        // arrives last stays on screen.
        load(true);
        load(false);
    }

    private void load(boolean isCache) {
        AwsClient.getAwsConversationSystemList(new AwsClient.ResultCallback<List<AwsConversation>>() {
            @Override
            public void onSuccess(List<AwsConversation> result) {
                // A null result becomes an empty list, so the empty label shows instead of isEmpty
                // failing on null.
                data = result != null ? result : new ArrayList<AwsConversation>();
                adapter.setData(data);
                emptyText.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
            }

            // A failure leaves the current rows and the empty label as they were.
            @Override
            public void onError(AslpError error) {
            }
        }, isCache);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code reloads, whether or not anything changed in the list screen.
        if (requestCode == 10002) {
            load(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageStringEvent(MessageStringEvent event) {
        // Only events with this action reload the list. ConversationActivity posts one on every
        // pause.
        if ("com.evvalio.byod.portal.message.system".equals(event.getAction())) {
            load(true);
        }
    }
}
