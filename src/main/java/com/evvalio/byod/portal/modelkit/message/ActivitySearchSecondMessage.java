/*
 * Searches inside the one conversation chosen from a search row. onCreate reads the type, title
 * and conversation extras and closes when the extra that type needs is missing. It then puts the
 * first search text in the box and runs it once. search sends type 7 to SearchSystemTask with the
 * notification conversation's app id, and every other type to RongIMClient.searchMessages for the
 * conversation's type and target id. currentKey holds the latest text so replies for an older key
 * are dropped, and show gives the rows to the adapter and toggles the empty label.
 */
package com.evvalio.byod.portal.modelkit.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.SearchRecylerAdapter;
import com.evvalio.byod.portal.modelkit.common.http.SearchSystemTask;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.model.MessageModel;
import com.evvalio.byod.portal.modellib.model.SystemConversion;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * The matching messages of one conversation: "type" 7 for an app's system notifications (the
 * SystemConversion under "system_message"), 8 for a private and 9 for a group chat (the
 * Conversation under "conversion"). "search_str" is the first search, "name" the title.
 */
public class ActivitySearchSecondMessage extends BaseActivity {

    /**
     * Read from the "type" extra; 0 when the extra is absent.
     */
    private int type;
    private String name;
    private SystemConversion systemConversion;
    private Conversation conversation;
    private SearchRecylerAdapter adapter;
    private TextView emptyText;
    /**
     * The latest searched text. Success callbacks compare against it, and show uses it for the
     * empty label.
     */
    private String currentKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_search);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        name = intent.getStringExtra("name");
        systemConversion = intent.getParcelableExtra("system_message");
        conversation = intent.getParcelableExtra("conversion");
        // search later reads systemConversion for type 7 and conversation for 8 or 9, so the
        // screen closes here when the needed one is missing.
        if ((type == 7 && systemConversion == null) || ((type == 8 || type == 9) && conversation == null)) {
            finish();
            return;
        }
        ActionBar bar = setUpToolBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");
        ((TextView) findViewById(R.id.common_title)).setText(TextUtils.isEmpty(name) ? "" : name);
        emptyText = (TextView) findViewById(R.id.screens_empty);
        emptyText.setText(R.string.portal_none);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.screens_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchRecylerAdapter(this);
        // Besides the key, the adapter also receives the conversation's title.
        adapter.setConversionName(name);
        recyclerView.setAdapter(adapter);

        EditText searchEdit = (EditText) findViewById(R.id.screens_search_edit);
        String first = intent.getStringExtra("search_str");
        // The text is set before the watcher is attached, so it triggers no search by itself. The
        // explicit call at the end of onCreate runs that search once.
        searchEdit.setText(first == null ? "" : first);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        // Trimmed like typed text, so the first search uses the same key form as later edits.
        search(first == null ? "" : first.trim());
    }

    private void search(final String key) {
        currentKey = key;
        adapter.setSearchKey(key);
        // An empty key clears the rows without a query, and show keeps the empty label hidden.
        if (TextUtils.isEmpty(key)) {
            show(new ArrayList<Object>());
            return;
        }
        if (type == 7) {
            new SearchSystemTask(this) {
                @Override
                public void onPostExecute(List<MessageModel> result) {
                    // Only the reply for the current text is shown. Replies for older text are
                    // dropped.
                    if (key.equals(currentKey)) {
                        // The result is copied as a List<Object> so notification models and IM
                        // messages both pass through the same show.
                        show(result == null ? new ArrayList<Object>() : new ArrayList<Object>(result));
                    }
                }
            }.execute(key, systemConversion.getModel().getAppId());
        } else {
            // The search is limited to this conversation through its type and target id.
            RongIMClient.getInstance().searchMessages(conversation.getConversationType(), conversation.getTargetId(), key, 0, 0,
                    new RongIMClient.ResultCallback<List<Message>>() {
                        @Override
                        public void onSuccess(List<Message> messages) {
                            if (key.equals(currentKey)) {
                                show(messages == null ? new ArrayList<Object>() : new ArrayList<Object>(messages));
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            // An error clears the rows, and with a non-empty current key the empty
                            // label appears.
                            show(new ArrayList<Object>());
                        }
                    });
        }
    }

    private void show(List<Object> items) {
        adapter.setSearchItems(items);
        // The label shows only when a non-empty key produced no rows.
        emptyText.setVisibility(items.isEmpty() && !TextUtils.isEmpty(currentKey) ? View.VISIBLE : View.GONE);
    }
}
