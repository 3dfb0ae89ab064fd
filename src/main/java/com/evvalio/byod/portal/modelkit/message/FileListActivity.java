/*
 * Lists the file messages of one conversation and opens them. onCreate reads the conversation from
 * Const.TARGET_ID and Const.CONVERSATION_TYPE and closes when either is unusable. It then fetches
 * up to HISTORY_COUNT history messages in one request and keeps those whose content is a
 * FileMessage. MessageAdapter draws each file's name, send time and formatted size. A tap opens
 * the local copy through OpenFileUtil, or else falls back to openConversationAt, which the picture
 * grid also uses to open a chat at a given message.
 */
package com.evvalio.byod.portal.modelkit.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.util.Const;
import com.evvalio.byod.portal.modelkit.common.util.OpenFileUtil;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.util.UtilDate;

import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

/**
 * The files sent in one conversation (Const.TARGET_ID, Const.CONVERSATION_TYPE as its value),
 * newest first, with their names and sizes. A tap opens the file kept on the device as
 * OpenFileUtil opens files, or the conversation at that message when the device has no copy.
 */
public class FileListActivity extends BaseActivity {

    /**
     * The size of the single history batch. Files outside it are not listed.
     */
    private static final int HISTORY_COUNT = 500;

    /**
     * Checked once in onCreate and then passed unchanged to the history call.
     */
    private String targetId;
    private Conversation.ConversationType conversationType;
    private MessageAdapter adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_list);
        targetId = getIntent().getStringExtra(Const.TARGET_ID);
        // An absent extra reads as 0 and goes through setValue like any other value.
        conversationType = Conversation.ConversationType.setValue(getIntent().getIntExtra(Const.CONVERSATION_TYPE, 0));
        if (TextUtils.isEmpty(targetId) || conversationType == Conversation.ConversationType.NONE) {
            finish();
            return;
        }
        ActionBar bar = setUpToolBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");
        ((TextView) findViewById(R.id.common_title)).setText(R.string.screens_chat_files);
        emptyText = (TextView) findViewById(R.id.screens_empty);
        emptyText.setText(R.string.portal_none);
        ListView listView = (ListView) findViewById(R.id.screens_list);
        adapter = new MessageAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message message = adapter.getItem(position);
                // The cast holds because onSuccess adds only FileMessage items.
                Uri path = ((FileMessage) message.getContent()).getLocalPath();
                // A null local path means the device has no copy of the file, so the chat is
                // opened at that message instead.
                if (path != null) {
                    // getPath takes the file-system path out of the local URI.
                    OpenFileUtil.openDownloadFile(FileListActivity.this, path.getPath());
                } else {
                    openConversationAt(FileListActivity.this, message);
                }
            }
        });
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, -1, HISTORY_COUNT, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                // The adapter is cleared first so it holds only this reply's files.
                adapter.clear();
                if (messages != null) {
                    for (Message m : messages) {
                        // The filter keeps only file messages, which the tap handler and getView
                        // both cast to FileMessage.
                        if (m.getContent() instanceof FileMessage) {
                            adapter.add(m);
                        }
                    }
                }
                // The empty label shows when the history held no files, including when the list is
                // null.
                emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // A failed fetch shows the empty label over an adapter that is still empty.
                emptyText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The conversation's view intent, scrolled to the message's time as the search rows do.
     */
    static void openConversationAt(Context context, Message message) {
        Uri uri = Uri.parse("awsrong://" + context.getApplicationInfo().processName).buildUpon()
                .appendPath("conversation")
                .appendPath(message.getConversationType().getName().toLowerCase())
                .appendQueryParameter("targetId", message.getTargetId())
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The message's send time goes with the intent as the "indexMessageTime" extra.
        intent.putExtra("indexMessageTime", message.getSentTime());
        context.startActivity(intent);
    }

    /**
     * Holds only FileMessage messages, which getView casts without a check.
     */
    private static class MessageAdapter extends ArrayAdapter<Message> {

        MessageAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.screens_item_row, parent, false);
            }
            Message message = getItem(position);
            FileMessage file = (FileMessage) message.getContent();
            ((TextView) convertView.findViewById(R.id.screens_row_title)).setText(file.getName() == null ? "" : file.getName());
            TextView detail = (TextView) convertView.findViewById(R.id.screens_row_detail);
            detail.setVisibility(View.VISIBLE);
            detail.setText(UtilDate.getNewChatTime(message.getSentTime()));
            ((TextView) convertView.findViewById(R.id.screens_row_value)).setText(Formatter.formatFileSize(getContext(), file.getSize()));
            ImageView icon = (ImageView) convertView.findViewById(R.id.screens_row_icon);
            icon.setVisibility(View.VISIBLE);
            // Every row shows the same system icon, whatever the file type.
            icon.setImageResource(android.R.drawable.ic_menu_save);
            return convertView;
        }
    }
}
