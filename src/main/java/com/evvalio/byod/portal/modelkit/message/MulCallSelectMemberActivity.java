/*
 * Lets the user tick several group members for a group call and returns the ticked ones. onCreate
 * takes the members from "beans", sorts them with GroupMemberDelActivity.sortData and hands them
 * to SortSelectChildAdapter1. Each tap toggles a member in removeMaps, and updateCount() then
 * refreshes the count and the OK button. The OK button returns the values of removeMaps as a new
 * list.
 */
package com.evvalio.byod.portal.modelkit.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.SortSelectChildAdapter1;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.modules.choosepersonmodule.model.ContactBean;
import com.evvalio.modules.choosepersonmodule.ui.widget.SideBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Picks the group members ("beans") to call together, as GroupMemberDelActivity picks those to
 * remove; the current user can't be picked. The picked members go back under "beans" with
 * RESULT_OK.
 */
public class MulCallSelectMemberActivity extends BaseActivity {

    private SortSelectChildAdapter1 adapter;
    /**
     * Keyed by user id, so a member is either in or out; the linked map keeps the picks in tap
     * order, which is also the order they are returned in.
     */
    private final Map<String, ContactBean> removeMaps = new LinkedHashMap<>();
    private Button okButton;
    private TextView countText;

    /**
     * Returns the live map, not a copy, so a caller that reads it sees the current picks.
     */
    public Map<String, ContactBean> getRemoveMaps() {
        return removeMaps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_del_group_member);
        Intent intent = getIntent();
        ArrayList<ContactBean> data = intent.getParcelableArrayListExtra("beans");
        // Without a member list there is nothing to pick, so the screen closes with no result.
        if (data == null) {
            finish();
            return;
        }
        ActionBar actionBar = setUpToolBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        actionBar.setTitle("");
        ((TextView) findViewById(R.id.common_title)).setText(R.string.screens_call_members);

        final ListView sortList = (ListView) findViewById(R.id.list_child);
        SideBar sideBar = (SideBar) findViewById(R.id.sidrbar);
        sideBar.setTextView((TextView) findViewById(R.id.dialog));
        adapter = new SortSelectChildAdapter1(this);
        sortList.setAdapter(adapter);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first letter of the touched index entry is used; -1 means no member is
                // under it, and the list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortList.setSelection(position);
                }
            }
        });
        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactBean bean = (ContactBean) adapter.getItem(position);
                // The current user's own row ignores taps, so that user can never end up in the
                // returned list.
                if (bean.getUserId().equals(PortalEnv.getInstance().getUser().getUid())) {
                    return;
                }
                if (removeMaps.containsKey(bean.getUserId())) {
                    removeMaps.remove(bean.getUserId());
                } else {
                    removeMaps.put(bean.getUserId(), bean);
                }
                updateCount();
                // Redraws the rows after the map has changed.
                adapter.notifyDataSetChanged();
            }
        });
        okButton = (Button) findViewById(R.id.ok_button);
        countText = (TextView) findViewById(R.id.count);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putParcelableArrayListExtra("beans", new ArrayList<>(removeMaps.values()));
                setResult(RESULT_OK, result);
                finish();
            }
        });
        // Called before any pick, so the count starts at 0 and the OK button starts disabled.
        updateCount();

        // A copy widened to Object for the adapter, so the sort never reorders the intent's own
        // list.
        ArrayList<Object> beans = new ArrayList<Object>(data);
        GroupMemberDelActivity.sortData(beans);
        adapter.setData(beans);
    }

    private void updateCount() {
        countText.setText("" + removeMaps.size());
        // For example, with 0 picks OK is disabled, so an empty list is never returned.
        okButton.setEnabled(removeMaps.size() > 0);
    }
}
