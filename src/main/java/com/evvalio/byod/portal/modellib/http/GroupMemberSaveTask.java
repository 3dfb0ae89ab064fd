/*
 * Saves a group's member list to the local database on a background thread, then reports success
 * on the main thread through the AwsClient result callback.
 */
package com.evvalio.byod.portal.modellib.http;

import android.content.Context;
import android.os.AsyncTask;

import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.db.AwsGroupMemberDao;
import com.evvalio.byod.portal.modellib.model.GroupModel;

public class GroupMemberSaveTask extends AsyncTask<String, Void, Boolean> {
    protected Context context;
    AwsClient.ResultCallback<Boolean> callback;
    GroupModel group;

    public GroupMemberSaveTask(Context context, GroupModel group, AwsClient.ResultCallback<Boolean> callback) {
        this.context = context;
        this.group = group;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The string arguments passed to execute are not used.
        return saveMembers(params);
    }

    @Override
    protected void onPostExecute(Boolean o) {
        onResult(o);
    }

    protected void onResult(Boolean result) {
        if (result) {
            this.callback.onSuccess(true);
        }
    }

    protected Boolean saveMembers(String... param) {
        // A null group or an empty member list skips the write but still returns true, so the
        // callback fires either way.
        if (group != null && group.getMembers() != null && group.getMembers().size() > 0) {
            // Uses AwsClient's context, not this task's own context field.
            AwsGroupMemberDao.getInstance(AwsClient.getInstance().getmContext()).saveGroupMemberListToDb(group.getId(), group.getMembers());
        }
        return true;
    }
}
