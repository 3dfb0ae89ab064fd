/*
 * onCreate turns the intent's data URI into the three fields that openDetail and onPause later
 * depend on. The type comes from the last path segment, compared case-insensitively with every
 * conversation type name. The screen closes before any toolbar or fragment setup when the URI, the
 * type or targetId is missing. The fragment gets the same URI as its argument and is added only on
 * a fresh start, so a recreated activity keeps the fragment that was restored.
 */
package com.evvalio.byod.portal.modelkit.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.RongMessageListAdapter;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.util.MessageConvertUtils;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.greenrobot.eventbus.EventBus;

/**
 * The chat screen that the view intent awsrong://&lt;process&gt;/conversation/&lt;type&gt;?targetId=..&amp;title=..
 * opens (RongIM.startConversation and the search rows send it): the IM kit's conversation
 * fragment, listing through the app's RongMessageListAdapter, under a toolbar with the title and
 * a link to the conversation's details (private chat, group or public service). When the chat is
 * left, the conversation as the IM client now holds it (read) goes out as the "conversion" event.
 */
public class ConversationActivity extends BaseActivity {

    /**
     * Set only from the URI in onCreate. If it is still null, no name matched and the activity has
     * finished.
     */
    private Conversation.ConversationType conversationType;
    private String targetId;
    private String title;

    /**
     * The kit's conversation fragment with the app's message list adapter.
     */
    public static class PortalConversationFragment extends ConversationFragment {
        /**
         * The kit asks for its list adapter here, and each fragment gets a new
         * RongMessageListAdapter for the given context.
         */
        @Override
        protected MessageListAdapter onResolveAdapter(Context context) {
            return new RongMessageListAdapter(context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_container);
        Uri uri = getIntent().getData();
        if (uri == null) {
            finish();
            return;
        }
        String type = uri.getLastPathSegment();
        // There is no break, so if several names matched ignoring case, the last one in values()
        // order would win. FileListActivity.openConversationAt writes the lowercased name, which
        // this loop matches back.
        for (Conversation.ConversationType t : Conversation.ConversationType.values()) {
            if (t.getName().equalsIgnoreCase(type)) {
                conversationType = t;
            }
        }
        targetId = uri.getQueryParameter("targetId");
        // May be null. The title view then shows empty text.
        title = uri.getQueryParameter("title");
        if (conversationType == null || TextUtils.isEmpty(targetId)) {
            finish();
            return;
        }
        ActionBar bar = setUpToolBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");
        ((TextView) findViewById(R.id.common_title)).setText(TextUtils.isEmpty(title) ? "" : title);
        // The toolbar's action view becomes the link to the details screen.
        TextView detailText = (TextView) findViewById(R.id.screens_action);
        detailText.setText(R.string.screens_chat_detail);
        detailText.setVisibility(View.VISIBLE);
        detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail();
            }
        });

        // After recreation the fragment manager restores the earlier fragment, and adding another
        // here would stack a second one.
        if (savedInstanceState == null) {
            PortalConversationFragment fragment = new PortalConversationFragment();
            Bundle args = new Bundle();
            // The fragment reads the conversation from the same URI this activity parsed.
            args.putParcelable(ConversationFragment.ARG_URI, uri);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.screens_container, fragment).commit();
        }
    }

    private void openDetail() {
        Intent intent = new Intent();
        // Each details screen takes its own extra keys: "id" for groups, "TargetId" plus the type
        // for private chats, and the type name, "targetId" and "nameStr" for every other type.
        if (conversationType == Conversation.ConversationType.GROUP) {
            intent.setClass(this, GroupSettingActivity.class);
            intent.putExtra("id", targetId);
        } else if (conversationType == Conversation.ConversationType.PRIVATE) {
            intent.setClass(this, ActivityPrivateChatDetail.class);
            intent.putExtra("TargetId", targetId);
            intent.putExtra("conversationType", conversationType);
        } else {
            intent.setClass(this, PublicServiceInfoActivity.class);
            intent.putExtra("type", conversationType.getName());
            intent.putExtra("targetId", targetId);
            intent.putExtra("nameStr", title);
        }
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, not only on leaving, so opening the details screen also posts the
        // latest state.
        RongIMClient.getInstance().getConversation(conversationType, targetId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                // Nothing is posted when the IM client has no such conversation or the call fails.
                if (conversation != null) {
                    MessageStringEvent event = new MessageStringEvent("conversion");
                    // ActivityMessageSystem2 listens for this action, so it reloads its list after
                    // each pause here.
                    event.setAction("com.evvalio.byod.portal.message.system");
                    // The IM client's conversation is converted to the app's own model before it
                    // is posted.
                    event.setEventObject(MessageConvertUtils.RongconversionToAwsConVersion(conversation));
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }
}
