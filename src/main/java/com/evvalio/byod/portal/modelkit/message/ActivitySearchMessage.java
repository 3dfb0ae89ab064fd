/*
 * Searches as the user types. Each trimmed edit runs two lookups side by side:
 * RongIMClient.searchConversations over private and group chats, and a SearchTask over system
 * notifications. Each callback rebuilds only its own half, chatItems or systemItems, and then
 * calls show. show joins the halves, with a SearchType header on each non-empty half and a
 * SearchMargin between them, and gives the result to the adapter. currentKey holds the latest
 * text, and replies for any other key are dropped, so a slow reply never overwrites newer results.
 */
package com.evvalio.byod.portal.modelkit.message;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.SearchRecylerAdapter;
import com.evvalio.byod.portal.modelkit.common.http.SearchTask;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.model.SearchMargin;
import com.evvalio.byod.portal.modellib.model.SearchType;
import com.evvalio.byod.portal.modellib.model.SystemConversion;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.SearchConversationResult;

/**
 * Searches the chats (private and group) and the system notifications for the typed words; each
 * hit opens the messages it stands for (through the search row view holders).
 */
public class ActivitySearchMessage extends BaseActivity {

    private SearchRecylerAdapter adapter;
    private TextView emptyText;
    /**
     * The latest searched text. Both callbacks compare against it to drop stale replies, and show
     * uses it to keep the empty label hidden while nothing is typed.
     */
    private String currentKey = "";
    /**
     * The chat half of the list, written only by the IM search callback.
     */
    private List<Object> chatItems = new ArrayList<>();
    /**
     * The notification half of the list, written only by the SearchTask callback.
     */
    private List<Object> systemItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_search);
        ActionBar bar = setUpToolBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");
        ((TextView) findViewById(R.id.common_title)).setText(R.string.screens_search_hint);
        emptyText = (TextView) findViewById(R.id.screens_empty);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.screens_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchRecylerAdapter(this);
        recyclerView.setAdapter(adapter);
        EditText searchEdit = (EditText) findViewById(R.id.screens_search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including deleting back to empty text.
                search(s.toString().trim());
            }
        });
    }

    private void search(final String key) {
        currentKey = key;
        // Both halves are reset for each new key, so one source's reply never shows next to the
        // other source's rows from the previous key.
        chatItems = new ArrayList<>();
        systemItems = new ArrayList<>();
        adapter.setSearchKey(key);
        // With an empty key, show is called with empty halves and no query runs. show then clears
        // the list and hides the empty label.
        if (TextUtils.isEmpty(key)) {
            show();
            return;
        }
        // Only private and group conversations are searched here. Notifications come from the
        // SearchTask below.
        RongIMClient.getInstance().searchConversations(key,
                new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP},
                null, new RongIMClient.ResultCallback<List<SearchConversationResult>>() {
                    @Override
                    public void onSuccess(List<SearchConversationResult> results) {
                        // A reply for text the user has already changed. Example: typing "ab" then
                        // "abc" brings the "ab" reply here, where it is dropped so the list
                        // matches the box.
                        if (!key.equals(currentKey)) {
                            return;
                        }
                        // The half is rebuilt rather than added to, so a second reply for the same
                        // key cannot duplicate its rows.
                        chatItems = new ArrayList<>();
                        if (results != null && !results.isEmpty()) {
                            // The header is added only when there are hits, so an empty half adds
                            // no rows at all.
                            SearchType type = new SearchType();
                            type.setMessagCat(getString(R.string.screens_search_chats));
                            chatItems.add(type);
                            chatItems.addAll(results);
                        }
                        show();
                    }

                    // On error the chat half stays empty for this key, as reset at the start of
                    // search.
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        // Runs alongside the IM search, and either may finish first. Each call to show uses
        // whatever the other half holds at that moment.
        new SearchTask(this) {
            @Override
            public void onPostExecute(List<SystemConversion> result) {
                // The same stale-key check as the chat callback.
                if (!key.equals(currentKey)) {
                    return;
                }
                systemItems = new ArrayList<>();
                if (result != null && !result.isEmpty()) {
                    SearchType type = new SearchType();
                    type.setMessagCat(getString(R.string.home_message_system_title));
                    systemItems.add(type);
                    systemItems.addAll(result);
                }
                show();
            }
        }.execute(key);
    }

    private void show() {
        List<Object> items = new ArrayList<>();
        items.addAll(chatItems);
        // The margin goes only between two non-empty halves. Example: 2 chat hits and 1
        // notification hit give header, 2 hits, margin, header, 1 hit, which is 7 items.
        if (!chatItems.isEmpty() && !systemItems.isEmpty()) {
            items.add(new SearchMargin());
        }
        items.addAll(systemItems);
        adapter.setSearchItems(items);
        emptyText.setText(R.string.portal_none);
        // The label shows only when a non-empty key produced no rows at all.
        emptyText.setVisibility(items.isEmpty() && !TextUtils.isEmpty(currentKey) ? android.view.View.VISIBLE : android.view.View.GONE);
    }
}
