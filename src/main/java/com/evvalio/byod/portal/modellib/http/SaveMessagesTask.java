/*
 * Parses messages out of a JSON payload and stores them in MessageDao on a background thread, then
 * reports success to a ResultCallback on the main thread. saveMessages reads the "list" array and
 * then the "syncList" array. It builds a MessageModel from each element with createFromJson and
 * inserts it; either key may be missing.
 */
package com.evvalio.byod.portal.modellib.http;

import android.content.Context;
import android.os.AsyncTask;

import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.db.MessageDao;
import com.evvalio.byod.portal.modellib.model.MessageModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SaveMessagesTask extends AsyncTask<String, Void, Boolean> {
    protected Context context;
    JSONObject payload;
    AwsClient.ResultCallback<Boolean> callback;

    public SaveMessagesTask(Context ctx, JSONObject payload, AwsClient.ResultCallback<Boolean> callback) {
        this.context = ctx;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return saveMessages(params);
    }

    /**
     * The callback is reached only for a true result, and saveMessages always returns true.
     */
    protected void notifySuccess(Boolean result) {
        if (result) {
            this.callback.onSuccess(true);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifySuccess(result);
    }

    protected Boolean saveMessages(String... params) {
        // Entries from "list" are inserted before those from "syncList".
        if (payload != null && payload.containsKey("list")) {
            JSONArray array = payload.getJSONArray("list");
            List<MessageModel> list = new ArrayList<>();
            MessageDao messageDao = MessageDao.getInstance(context);
            // Example: {"list":[a,b],"syncList":[c]} inserts a, then b, then c; an empty array
            // inserts nothing.
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = array.getJSONObject(i);
                MessageModel model = MessageModel.createFromJson(object);
                list.add(model);
                messageDao.insertMessage(model);
            }
        }
        if (payload != null && payload.containsKey("syncList")) {
            JSONArray array = payload.getJSONArray("syncList");
            MessageDao messageDao = MessageDao.getInstance(context);
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = array.getJSONObject(i);
                MessageModel model = MessageModel.createFromJson(object);
                messageDao.insertMessage(model);
            }
        }
        // True whether or not either key was present.
        return true;
    }
}
