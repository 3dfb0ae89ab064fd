/*
 * Lets the user edit a group's name and saves it on the server before handing the group back.
 * onCreate reads the GroupModel from the intent and fills the edit box, and the OK button runs
 * save(), which checks the text and calls RequestHelper.updateGroup. Only the success callback
 * changes the model, posts it on the EventBus and sets the result. A failed request therefore
 * leaves both the model and the caller's result untouched.
 */
package com.evvalio.byod.portal.modelkit.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvalio.apps.tools.aslp.AslpCallBack;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.common.http.CallBackWithProgress1;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.common.util.ToastUtil;
import com.evvalio.byod.portal.modelkit.other.BaseActivity;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.model.GroupModel;

import org.greenrobot.eventbus.EventBus;

/**
 * Renames the group handed in as "group"; once the server has taken the new name the group goes
 * back under "group" with RESULT_OK.
 */
public class GroupEditNameActivity extends BaseActivity {

    private GroupModel model;
    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_form);
        // Without a group there is nothing to rename, so the screen closes at once with no result.
        model = getIntent().getParcelableExtra("group");
        if (model == null) {
            finish();
            return;
        }
        ActionBar bar = setUpToolBar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back1);
        bar.setTitle("");
        ((TextView) findViewById(R.id.common_title)).setText(R.string.screens_group_name);
        nameEdit = (EditText) findViewById(R.id.screens_edit1);
        nameEdit.setText(model.getGroupName());
        // Puts the cursor after the current name, so typing appends to it.
        nameEdit.setSelection(nameEdit.getText().length());
        findViewById(R.id.screens_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Trimmed, so a name made only of spaces counts as empty and is refused.
        final String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(this, R.string.screens_group_name_empty);
            return;
        }
        // An unchanged name closes the screen without a request and without RESULT_OK.
        if (name.equals(model.getGroupName())) {
            finish();
            return;
        }
        AslpCallBack cBack = new CallBackWithProgress1(this) {
            @Override
            public void onSuccess2(String jsonResult) {
                // The model is changed only here, after the server accepted the name, never before
                // the request.
                model.setGroupName(name);
                MessageStringEvent revent = new MessageStringEvent("Group");
                revent.setAction("com.evvalio.byod.portal.group.remove");
                revent.setEventObject(model);
                EventBus.getDefault().post(revent);
                Intent result = new Intent();
                result.putExtra("group", model);
                setResult(RESULT_OK, result);
                finish();
            }
        };
        // Only the id and the new name are given; the other three arguments are passed as null.
        RequestHelper.updateGroup(model.getId(), name, null, null, null, cBack);
    }
}
