/*
 * Stores groups on a background thread and refreshes RongIM's group info cache for each one, then
 * hands the list to a ResultCallback on the main thread. The groups and the callback come from the
 * constructor, and the execute arguments are unused.
 */
package com.evvalio.byod.portal.modellib.http;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.db.GroupDao;
import com.evvalio.byod.portal.modellib.model.GroupModel;

import io.rong.imkit.RongIM;

import java.util.List;

public class SaveGroupsTask extends AsyncTask<String, Void, List<GroupModel>> {
    protected Context context;

    public SaveGroupsTask(Context context, List<GroupModel> groups, AwsClient.ResultCallback<List<GroupModel>> callback) {
        this.context = context;
        this.groups = groups;
        this.callback = callback;
    }

    AwsClient.ResultCallback<List<GroupModel>> callback;

    List<GroupModel> groups;

    @Override
    protected List<GroupModel> doInBackground(String... params) {
        return saveGroups(params);
    }

    protected List<GroupModel> saveGroups(String... params) {
        if (groups != null) {
            for (GroupModel group : groups) {
                // Each group is saved through GroupDao.insertContact before its cache entry is
                // built from its id, name and icon.
                GroupDao.getInstance(context).insertContact(group);
                // A group without an icon is cached with no portrait.
                io.rong.imlib.model.Group gn = new io.rong.imlib.model.Group(group.getId(), group.getGroupName(), group.getGroupIcon() == null ? null : Uri.parse(group.getGroupIcon()));
                RongIM.getInstance().refreshGroupInfoCache(gn);
            }
        }
        // A null list skips the loop and reaches the callback as null.
        return groups;
    }

    @Override
    protected void onPostExecute(List<GroupModel> result) {
        deliverResult(result);
    }

    protected void deliverResult(List<GroupModel> result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onSuccess(result);
        }
    }
}
