/*
 * Lists the groups the user belongs to, and a tap either opens a group chat or forwards messages
 * into the tapped group. onCreate first collects the contents to forward from the intent extras
 * into forwardContents. It then sets up the list and asks AwsClient for the groups. The item click
 * picks the mode: an empty forwardContents means browse, and anything else means forward.
 * forward() starts one RongIM send per content and closes the screen.
 */
package com.evvalio.byod.portal.modelkit.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.util.OAImageLoader;
import com.evvalio.byod.portal.modelkit.common.util.ToastUtil;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.AwsConversationType;
import com.evvalio.byod.portal.modellib.model.GroupModel;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;

/**
 * The groups the user is in. A tap opens the group chat; when started to forward ("message", or
 * "mul" with "messages", or "mul_file" with "filemessages"), a tap sends those to the group and
 * the screen closes with RESULT_OK.
 */
public class GroupListActivity extends BaseActivity {

    private ListView listView;
    private TextView emptyText;
    private GroupAdapter adapter;
    /**
     * Filled once in onCreate and only read afterwards; whether it is empty is what switches a tap
     * between opening a chat and forwarding.
     */
    private final List<MessageContent> forwardContents = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_list);
        ActionBar bar = setUpToolBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");
        ((TextView) findViewById(R.id.common_title)).setText(R.string.choose_group);

        Intent intent = getIntent();
        // The extras are checked in a fixed order, so only one source is used: with "mul" set,
        // "mul_file" and "message" are ignored, and with "mul_file" set, "message" is ignored.
        if (intent.getBooleanExtra("mul", false)) {
            ArrayList<Message> messages = intent.getParcelableArrayListExtra("messages");
            if (messages != null) {
                for (Message m : messages) {
                    // Only the content of each Message is kept; forward() sends these contents,
                    // not the original Message objects.
                    forwardContents.add(m.getContent());
                }
            }
        } else if (intent.getBooleanExtra("mul_file", false)) {
            ArrayList<FileMessage> fileMessages = intent.getParcelableArrayListExtra("filemessages");
            if (fileMessages != null) {
                // FileMessage is itself a MessageContent, so these are added directly.
                forwardContents.addAll(fileMessages);
            }
        } else if (intent.hasExtra("message")) {
            Message message = intent.getParcelableExtra("message");
            if (message != null) {
                forwardContents.add(message.getContent());
            }
        }

        emptyText = (TextView) findViewById(R.id.screens_empty);
        emptyText.setText(R.string.portal_none);
        listView = (ListView) findViewById(R.id.screens_list);
        adapter = new GroupAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupModel group = adapter.getItem(position);
                if (forwardContents.isEmpty()) {
                    AwsClient.startAwsConversation(GroupListActivity.this, group.getId(), group.getGroupName(), AwsConversationType.RONG_CONVERSION_GROUP);
                } else {
                    forward(group);
                }
            }
        });
        AwsClient.getMyGroupList(new AwsClient.ResultCallback<List<GroupModel>>() {
            @Override
            public void onSuccess(List<GroupModel> result) {
                // Cleared before adding, so a repeated answer replaces the rows rather than
                // appending to them; a null result leaves the list empty.
                adapter.clear();
                if (result != null) {
                    adapter.addAll(result);
                }
                emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(AslpError error) {
                // On an error the list keeps what it had, and the empty text shows only if it had
                // nothing.
                emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void forward(GroupModel group) {
        for (MessageContent content : forwardContents) {
            // A null content, for example from a Message whose getContent() returned null, is
            // skipped rather than sent.
            if (content == null) {
                continue;
            }
            // The two empty strings are passed as push content and push data, and the callback
            // does nothing on either outcome.
            RongIM.getInstance().sendMessage(Conversation.ConversationType.GROUP, group.getId(), content, "", "",
                    new RongIMClient.SendMessageCallback() {
                        @Override
                        public void onSuccess(Integer messageId) {
                        }

                        @Override
                        public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                        }
                    });
        }
        // The toast, the result and finish() follow right after the sends are started, not after
        // their callbacks.
        ToastUtil.showToast(this, R.string.tran_suc);
        setResult(RESULT_OK);
        finish();
    }

    private static class GroupAdapter extends ArrayAdapter<GroupModel> {

        GroupAdapter(Context context) {
            // Resource 0 is passed because getView inflates its own row layout and never uses the
            // adapter's default one.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, so every field below must be set on every call;
            // this is why the icon is made visible again each time.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.screens_item_row, parent, false);
            }
            GroupModel group = getItem(position);
            ((TextView) convertView.findViewById(R.id.screens_row_title)).setText(group.getGroupName());
            ImageView icon = (ImageView) convertView.findViewById(R.id.screens_row_icon);
            icon.setVisibility(View.VISIBLE);
            // A group without an icon URL gets the built-in group picture instead.
            if (!TextUtils.isEmpty(group.getGroupIcon())) {
                OAImageLoader.getInstance().loadImageWithRoundFrame(getContext(), group.getGroupIcon(), icon);
            } else {
                icon.setImageResource(R.drawable.ic_corner_group);
            }
            return convertView;
        }
    }
}
