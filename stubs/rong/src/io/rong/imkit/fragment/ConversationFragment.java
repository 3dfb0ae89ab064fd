// Stand-in for the IM kit's conversation screen (io.rong.imkit.fragment.ConversationFragment): lists
// the conversation's stored messages, oldest first, through the templates registered with
// RongIM.registerMessageTemplate, and sends the typed text as a TextMessage.
//
// Hosting: add it to the activity that the view intent
//     awsrong://<process>/conversation/<type>?targetId=<id>&title=<title>
// opens. It reads the conversation from its argument ARG_URI (a Uri of that form) or, without
// one, from the hosting activity's intent data; <type> is a ConversationType name ("private",
// "group", "app_public_service", ...). Subclass and override onResolveAdapter to list through
// another MessageListAdapter (for example the app's RongMessageListAdapter).
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.List;

public class ConversationFragment extends Fragment {
    public static final String ARG_URI = "uri";
    private static final int PAGE = 100;

    private Conversation.ConversationType conversationType;
    private String targetId;
    private MessageListAdapter adapter;
    private ListView listView;
    private EditText input;

    protected MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        resolveConversation();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(context);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        input = new EditText(context);
        input.setHint(R.string.rc_input_hint);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(context);
        send.setText(R.string.rc_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        bar.addView(send);
        root.addView(bar);

        adapter = onResolveAdapter(context);
        listView.setAdapter(adapter);
        return root;
    }

    private void resolveConversation() {
        Uri uri = getArguments() == null ? null : (Uri) getArguments().getParcelable(ARG_URI);
        if (uri == null && getActivity() != null && getActivity().getIntent() != null) {
            uri = getActivity().getIntent().getData();
        }
        if (uri == null) {
            return;
        }
        String type = uri.getLastPathSegment();
        for (Conversation.ConversationType t : Conversation.ConversationType.values()) {
            if (t.getName().equalsIgnoreCase(type)) {
                conversationType = t;
            }
        }
        targetId = uri.getQueryParameter("targetId");
    }

    @Override
    public void onResume() {
        super.onResume();
        loadMessages();
    }

    /** Reloads the conversation's messages and marks them read. */
    public void loadMessages() {
        if (conversationType == null || TextUtils.isEmpty(targetId)) {
            return;
        }
        // Only the newest PAGE (100) stored messages are fetched, once per resume or send. This
        // stub loads no older page when the list is scrolled up, unlike the kit's own fragment,
        // which pulls earlier history on demand.
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, -1, PAGE, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if (adapter == null) {
                    return;
                }
                adapter.clear();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    adapter.add(UIMessage.obtain(messages.get(i)));
                }
                adapter.notifyDataSetChanged();
                if (listView != null && adapter.getCount() > 0) {
                    listView.setSelection(adapter.getCount() - 1);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
    }

    private void sendText() {
        String text = input.getText().toString();
        if (TextUtils.isEmpty(text.trim()) || conversationType == null || TextUtils.isEmpty(targetId)) {
            return;
        }
        RongIM.getInstance().sendMessage(conversationType, targetId, TextMessage.obtain(text), null, null, new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer messageId) {
                input.setText("");
                loadMessages();
            }

            @Override
            public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
            }
        });
    }
}
