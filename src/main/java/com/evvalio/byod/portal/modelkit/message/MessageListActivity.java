/*
 * Shows the system notifications of one conversation in two sections, unread then read, kept in
 * two lists that showMessages() merges into the adapter. load() fetches all unread notifications
 * and then the first page of read ones through loadReadPage(), which later pages also go through
 * as the list is scrolled to the bottom. A generation counter ties every answer to the reload that
 * asked for it, so late answers from an older reload are dropped. The static instance lets other
 * code reach the screen for refresh() and handlerRun().
 */
package com.evvalio.byod.portal.modelkit.message;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.MessageAdapter3;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.AwsConversation;
import com.evvalio.byod.portal.modellib.model.AwsMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The system notifications of one app (the conversation handed in as "message"): the unread ones
 * first, then the read ones, a page at a time as the list is scrolled to its end. Each row is a
 * MessageViewHolder, whose buttons call back here.
 */
public class MessageListActivity extends BaseActivity {

    /**
     * Read notifications are fetched 20 at a time, and a page shorter than this is taken as the
     * last.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Set in onCreate only after the intent check passes, and cleared in onDestroy only while it
     * still points to this screen.
     */
    static public MessageListActivity instance;

    private AwsConversation conversation;
    private MessageAdapter3 adapter;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private final List<AwsMessage> unreadMessages = new ArrayList<>();
    private final List<AwsMessage> readMessages = new ArrayList<>();
    /**
     * True while a page of read notifications is in flight, so further scrolling doesn't ask for
     * the same offset twice.
     */
    private boolean loadingMore;
    /**
     * Set once a short or null page arrives; every reload clears it again.
     */
    private boolean noMore;
    /**
     * Counts the reloads, so that answers to an earlier one are dropped.
     */
    private int generation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_recycler);
        conversation = getIntent().getParcelableExtra("message");
        if (conversation == null || TextUtils.isEmpty(conversation.getAwsConversationId())) {
            finish();
            return;
        }
        instance = this;
        ActionBar bar = setUpToolBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");
        TextView titleText = (TextView) findViewById(R.id.common_title);
        titleText.setText(TextUtils.isEmpty(conversation.getTitle()) ? getString(R.string.home_message_system_title) : conversation.getTitle());

        emptyText = (TextView) findViewById(R.id.screens_empty);
        emptyText.setText(R.string.portal_none);
        recyclerView = (RecyclerView) findViewById(R.id.screens_recycler);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MessageAdapter3(this) {
            @Override
            public void deletItem(AwsMessage message) {
                // the deleted row leaves the lists that showMessages() rebuilds the adapter from
                for (List<AwsMessage> list : Arrays.asList(unreadMessages, readMessages)) {
                    // Matched by message id, not by object, so a row whose message was replaced by
                    // handlerRun() is still found.
                    int i = indexOf(list, message.getMessageId());
                    if (i >= 0) {
                        list.remove(i);
                    }
                }
                super.deletItem(message);
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Only a downward scroll that shows the last row asks for more; for example, with
                // 25 rows this happens once position 24 is visible.
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadReadPage(false);
                }
            }
        });
        load(false);
    }

    /**
     * Reloads the list from the store (isCache) or after a sync with the server; when the server
     * can't be reached the stored notifications show.
     */
    private void load(final boolean isCache) {
        // Bumping the counter makes the callbacks of every earlier load or page ignore their
        // answers.
        final int gen = ++generation;
        // Reset because an older page still in flight will never clear the flag once its answer is
        // dropped; without this the new reload could not load its first read page.
        loadingMore = false;
        AwsClient.getAwsMessagesSytemUnread(conversation.getAwsConversationId(), isCache, new AwsClient.ResultCallback<List<AwsMessage>>() {
            @Override
            public void onSuccess(List<AwsMessage> result) {
                if (gen != generation) {
                    return;
                }
                unreadMessages.clear();
                if (result != null) {
                    unreadMessages.addAll(result);
                }
                readMessages.clear();
                // The read list restarts from offset 0 after every reload.
                noMore = false;
                showMessages();
                // The first read page uses the same source as the unread list: the store when
                // loading from it, the server otherwise.
                loadReadPage(isCache);
            }

            @Override
            public void onError(AslpError error) {
                // A failed server load falls back once to the store; a failed store load stops
                // here, so this can't loop.
                if (gen == generation && !isCache) {
                    load(true);
                }
            }
        });
    }

    private void loadReadPage(boolean isCache) {
        if (loadingMore || noMore) {
            return;
        }
        loadingMore = true;
        final int gen = generation;
        // The offset is the number of read rows held; for example, after two pages of 20 the next
        // request starts at 40.
        AwsClient.getAwsMessagesSytemReadedListByPage(conversation.getAwsConversationId(), isCache, readMessages.size(), PAGE_SIZE,
                new AwsClient.ResultCallback<List<AwsMessage>>() {
                    @Override
                    public void onSuccess(List<AwsMessage> result) {
                        if (gen != generation) {
                            return;
                        }
                        loadingMore = false;
                        // For example, a page of 7 with PAGE_SIZE 20 sets noMore, so later scrolls
                        // return at once, while the 7 rows are still added below.
                        if (result == null || result.size() < PAGE_SIZE) {
                            noMore = true;
                        }
                        if (result != null) {
                            for (AwsMessage m : result) {
                                // A message already in either list is skipped, so a notification
                                // never shows twice, even when its state changed between calls.
                                if (indexOf(readMessages, m.getMessageId()) < 0 && indexOf(unreadMessages, m.getMessageId()) < 0) {
                                    readMessages.add(m);
                                }
                            }
                        }
                        showMessages();
                    }

                    @Override
                    public void onError(AslpError error) {
                        if (gen == generation) {
                            // Only the flag is cleared, so a later scroll retries the same page;
                            // noMore stays as it was.
                            loadingMore = false;
                        }
                    }
                });
    }

    private static int indexOf(List<AwsMessage> list, String messageId) {
        for (int i = 0; i < list.size(); i++) {
            // Entries without an id never match, and a null messageId finds nothing.
            if (list.get(i).getMessageId() != null && list.get(i).getMessageId().equals(messageId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first unread and the first read row carry the section titles.
     */
    private void showMessages() {
        List<AwsMessage> all = new ArrayList<>();
        for (int i = 0; i < unreadMessages.size(); i++) {
            // For example, 2 unread and 3 read messages give the flag to rows 0 and 2 of the
            // merged list.
            unreadMessages.get(i).setFirst(i == 0);
            all.add(unreadMessages.get(i));
        }
        for (int i = 0; i < readMessages.size(); i++) {
            readMessages.get(i).setFirst(i == 0);
            all.add(readMessages.get(i));
        }
        adapter.setDataList(all);
        emptyText.setVisibility(all.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Reloads from the store; the push receiver calls it when a notification of this screen's
     * kind arrives while it is on top.
     */
    public void refresh() {
        if (conversation != null) {
            load(true);
        }
    }

    /**
     * Puts a message fetched again (after one of its buttons ran) in the place of its row; when its
     * read state changed, the list is reloaded from the store, where the fetch has put it.
     */
    public void handlerRun(final AwsMessage m) {
        if (m == null) {
            return;
        }
        // The list is chosen by the message's new read state, so a message that moved from unread
        // to read isn't found there and takes the reload path.
        List<AwsMessage> list = m.isReaded() ? readMessages : unreadMessages;
        int i = indexOf(list, m.getMessageId());
        if (i < 0) {
            load(true);
            return;
        }
        // Replaced in place, so its position and the section titles stay the same.
        list.set(i, m);
        showMessages();
    }

    /**
     * Called as a message's button starts another screen: the message counts as read from then on.
     */
    public static void startActivityByMessageModel(final AwsMessage message) {
        if (message == null || message.isReaded()) {
            return;
        }
        AwsClient.setAwsMessageSystemReaded(message.getMessageId(), new AwsClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // The local flag and the event follow only an answer of true; an error or false
                // leaves the message as it was.
                if (result != null && result) {
                    message.setReaded(true);
                    MessageStringEvent event = new MessageStringEvent("update");
                    event.setAction("com.evvalio.byod.portal.message.system");
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onError(AslpError error) {
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to the screen reloads from the store, which may have changed while another
        // screen ran.
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer screen may already have taken over instance, and that one must not be cleared.
        if (instance == this) {
            instance = null;
        }
    }
}
