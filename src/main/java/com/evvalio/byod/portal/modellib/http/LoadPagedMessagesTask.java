/*
 * Loads one page of an app's stored messages on a background thread and delivers them as
 * AwsMessages to an AwsMessageCallBack on the main thread. The execute arguments are the app id
 * and, optionally, an offset and a row count. loadMessages passes these to MessageDao with the
 * first argument 1 and converts each returned model.
 */
package com.evvalio.byod.portal.modellib.http;

import android.content.Context;
import android.os.AsyncTask;

import com.evvalio.byod.portal.modellib.MsgApi;
import com.evvalio.byod.portal.modellib.db.MessageDao;
import com.evvalio.byod.portal.modellib.model.AwsMessage;
import com.evvalio.byod.portal.modellib.model.MessageModel;
import com.evvalio.byod.portal.util.MessageConvertUtils;

import java.util.ArrayList;
import java.util.List;

public class LoadPagedMessagesTask extends AsyncTask<String, Void, List<AwsMessage>> {

    protected Context context;
    protected MsgApi.AwsMessageCallBack callback;

    public LoadPagedMessagesTask(Context ctx, MsgApi.AwsMessageCallBack callback) {
        this.context = ctx;
        this.callback = callback;
    }

    @Override
    protected List<AwsMessage> doInBackground(String... params) {
        return loadMessages(params);
    }

    protected List<AwsMessage> loadMessages(String... params) {
        String appId = params[0];
        // Both stay -1 unless an offset and a row count are both supplied; with only two
        // arguments, the offset is ignored as well.
        int offset = -1;
        int rows = -1;
        if (params.length > 2) {
            String startStr = params[1];
            String rowsStr = params[2];
            // Text that is not numeric throws NumberFormatException on the background thread.
            // Example: execute("42", "20", "10") queries offset 20 with 10 rows.
            offset = Integer.parseInt(startStr);
            rows = Integer.parseInt(rowsStr);
        }
        List<AwsMessage> list = new ArrayList<>();
        List<MessageModel> models = new ArrayList<>();
        models.addAll(MessageDao.getInstance(context).listMessageModels(1, appId, offset, rows));
        for (MessageModel model : models) {
            AwsMessage msg = MessageConvertUtils.messageModelToAwsMessage(model);
            list.add(msg);
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<AwsMessage> result) {
        deliverResult(result);
    }

    /**
     * The callback is skipped when none was given; the list passed on is never null.
     */
    protected void deliverResult(List<AwsMessage> result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onSuccess(result);
        }
    }
}
