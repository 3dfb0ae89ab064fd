/*
 * Shows the picture messages of one conversation in a grid. onCreate reads target_id and
 * conversation_type and closes the screen when either is unusable. It then fetches up to
 * HISTORY_COUNT history messages in one request and keeps only those whose content is an
 * ImageMessage. PictureAdapter draws each one from its thumbnail URI, or its local URI when there
 * is no thumbnail, with the send time formatted by UtilDate. A tap passes the message to
 * FileListActivity.openConversationAt, which opens the chat at that message.
 */
package com.evvalio.byod.portal.modelkit.message;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.util.OAImageLoader;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.util.UtilDate;

import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

/**
 * The pictures sent in one conversation ("target_id", "conversation_type" as its value), newest
 * first, one cell each (its thumbnail through the app's image loader) with its day. A tap opens
 * the conversation at that picture.
 */
public class AwsConversationPicturesPreviewActivity extends BaseActivity {

    /**
     * The size of the single history batch. Pictures are filtered out of that batch, so fewer may
     * show, and pictures outside it never appear.
     */
    private static final int HISTORY_COUNT = 500;

    private PictureAdapter adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_grid);
        String targetId = getIntent().getStringExtra("target_id");
        // An absent extra reads as 0 and goes through setValue like any other value.
        Conversation.ConversationType type = Conversation.ConversationType.setValue(getIntent().getIntExtra("conversation_type", 0));
        // The history call needs both a target and a type. Without them the screen closes before
        // any view setup.
        if (TextUtils.isEmpty(targetId) || type == Conversation.ConversationType.NONE) {
            finish();
            return;
        }
        ActionBar bar = setUpToolBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");
        ((TextView) findViewById(R.id.common_title)).setText(R.string.screens_chat_pictures);
        emptyText = (TextView) findViewById(R.id.screens_empty);
        emptyText.setText(R.string.portal_none);
        GridView gridView = (GridView) findViewById(R.id.screens_grid);
        adapter = new PictureAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileListActivity.openConversationAt(AwsConversationPicturesPreviewActivity.this, adapter.getItem(position));
            }
        });
        // One request for HISTORY_COUNT messages; no further pages are asked for.
        RongIMClient.getInstance().getHistoryMessages(type, targetId, -1, HISTORY_COUNT, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                // The adapter is cleared first so it holds only this reply's pictures.
                adapter.clear();
                if (messages != null) {
                    for (Message m : messages) {
                        // Only picture messages enter the adapter. getView depends on this when it
                        // casts the content to ImageMessage without a check.
                        if (m.getContent() instanceof ImageMessage) {
                            adapter.add(m);
                        }
                    }
                }
                // The empty label shows when the history held no pictures, including when the list
                // is null.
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
     * Holds the picture messages. The constructor passes resource 0 because getView inflates its
     * own row.
     */
    private static class PictureAdapter extends ArrayAdapter<Message> {

        PictureAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new row is inflated only when no recycled row is given.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.screens_item_row, parent, false);
            }
            Message message = getItem(position);
            android.widget.ImageView icon = (android.widget.ImageView) convertView.findViewById(R.id.screens_row_icon);
            // Visibility is set on every bind, whether the row is new or recycled.
            icon.setVisibility(View.VISIBLE);
            ImageMessage image = (ImageMessage) message.getContent();
            // The thumbnail URI is used first, then the local URI. With neither, an empty string
            // goes to the image loader.
            Uri uri = image.getThumUri() != null ? image.getThumUri() : image.getLocalUri();
            OAImageLoader.getInstance().displayImage(getContext(), uri == null ? "" : uri.toString(), icon);
            ((TextView) convertView.findViewById(R.id.screens_row_title)).setText(UtilDate.getNewChatTime(message.getSentTime()));
            return convertView;
        }
    }
}
