/*
 * Lets the user pick one group member to mention and returns that member at once. onCreate reads
 * the members and the two id lists from the intent, hides the count and OK controls of the shared
 * layout, and gives the sorted members to MentionSortSelectChildAdapter. The two id lists are
 * exposed through getters, and a tap on a member whose id is in invitedMembers is ignored.
 */
package com.evvalio.byod.portal.modelkit.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.adapter.MentionSortSelectChildAdapter;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.modules.choosepersonmodule.model.ContactBean;
import com.evvalio.modules.choosepersonmodule.ui.widget.SideBar;

import java.util.ArrayList;

/**
 * Picks the group member ("beans") to mention with @. Members under "invitedMembers" (user ids)
 * are shown but can't be picked; "selectedMember" holds those picked already. A tap on another
 * member sends it back under "bean" with RESULT_OK.
 */
public class MulMentionSelectMemberActivity extends BaseActivity {

    private MentionSortSelectChildAdapter adapter;
    /**
     * Never null once onCreate passes its check, because a missing extra becomes an empty list.
     */
    private ArrayList<String> invitedMembers;
    private ArrayList<String> selectedMember;

    public ArrayList<String> getInvitedMembers() {
        return invitedMembers;
    }

    public ArrayList<String> getSelectedMember() {
        return selectedMember;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_del_group_member);
        Intent intent = getIntent();
        ArrayList<ContactBean> data = intent.getParcelableArrayListExtra("beans");
        // Checked first, so the id lists stay null when the screen closes here.
        if (data == null) {
            finish();
            return;
        }
        invitedMembers = intent.getStringArrayListExtra("invitedMembers");
        if (invitedMembers == null) {
            invitedMembers = new ArrayList<>();
        }
        selectedMember = intent.getStringArrayListExtra("selectedMember");
        if (selectedMember == null) {
            selectedMember = new ArrayList<>();
        }
        ActionBar actionBar = setUpToolBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        actionBar.setTitle("");
        ((TextView) findViewById(R.id.common_title)).setText(R.string.screens_mention_member);
        // One tap picks and closes, so this layout's count and OK controls aren't needed.
        findViewById(R.id.ok_button).setVisibility(View.GONE);
        findViewById(R.id.count).setVisibility(View.GONE);

        final ListView sortList = (ListView) findViewById(R.id.list_child);
        SideBar sideBar = (SideBar) findViewById(R.id.sidrbar);
        sideBar.setTextView((TextView) findViewById(R.id.dialog));
        adapter = new MentionSortSelectChildAdapter(this);
        sortList.setAdapter(adapter);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps to the first member under the touched letter; -1 leaves the list where it
                // is.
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
                // Only invitedMembers blocks a tap; a member listed in selectedMember can still be
                // picked here.
                if (invitedMembers.contains(bean.getUserId())) {
                    return;
                }
                Intent result = new Intent();
                // The whole ContactBean goes back, not just its id.
                result.putExtra("bean", bean);
                setResult(RESULT_OK, result);
                finish();
            }
        });

        // Sorted the same way as in GroupMemberDelActivity, on a copy widened to Object for the
        // adapter.
        ArrayList<Object> beans = new ArrayList<Object>(data);
        GroupMemberDelActivity.sortData(beans);
        adapter.setData(beans);
    }
}
