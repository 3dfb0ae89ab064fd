/*
 * Reads an app's stored messages on a background thread and hands them to an AwsMessageCallBack on
 * the main thread. doInBackground calls loadAppMessages, which queries MessageDao with the first
 * argument 2 and the given app id and converts each MessageModel into an AwsMessage. onPostExecute
 * then passes the list on through deliverResult.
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

public class LoadAppMessagesTask extends AsyncTask<String, Void, List<AwsMessage>> {

    protected Context context;
    protected MsgApi.AwsMessageCallBack callback;

    public LoadAppMessagesTask(Context ctx, MsgApi.AwsMessageCallBack callback) {
        this.context = ctx;
        this.callback = callback;
    }

    @Override
    protected List<AwsMessage> doInBackground(String... params) {
        return loadAppMessages(params);
    }

    protected List<AwsMessage> loadAppMessages(String... params) {
        // The app id must be the first execute argument; calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException.
        String appId = params[0];
        List<MessageModel> models = new ArrayList<>();
        models.addAll(MessageDao.getInstance(context).listMessageModels(2, appId));
        List<AwsMessage> list = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            AwsMessage msg = MessageConvertUtils.messageModelToAwsMessage(models.get(i));
            list.add(msg);
        }
        return list;
    }


    @Override
    protected void onPostExecute(List<AwsMessage> result) {
        deliverResult(result);
    }

    /**
     * The callback is skipped when none was given; the list may be empty but is not null, since
     * loadAppMessages always builds a new one.
     */
    protected void deliverResult(List<AwsMessage> result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onSuccess(result);
        }
    }
}
