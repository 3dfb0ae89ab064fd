/*
 * Builds the conversation list on a background thread, one entry per app id found in MessageDao,
 * made from that app's latest message. For each id, the AppItem is looked up in LocalAppManager.
 * The last message is fetched with argument 2 and, if there is none, with 1, and is then converted
 * into an AwsConversation. The result is sorted by last time and delivered to a MessageCallBack on
 * the main thread.
 */
package com.evvalio.byod.portal.modellib.http;

import android.content.Context;
import android.os.AsyncTask;

import com.evvalio.byod.portal.modellib.MsgApi;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.db.MessageDao;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.modellib.model.AwsConversation;
import com.evvalio.byod.portal.modellib.model.MessageModel;
import com.evvalio.byod.portal.util.MessageConvertUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LoadConversationsTask extends AsyncTask<String, Void, List<AwsConversation>> {

    protected Context context;
    protected MsgApi.MessageCallBack callback;

    public LoadConversationsTask(Context ctx, MsgApi.MessageCallBack callback) {
        this.context = ctx;
        this.callback = callback;
    }

    @Override
    protected List<AwsConversation> doInBackground(String... params) {
        return loadConversations(params);
    }

    protected List<AwsConversation> loadConversations(String... params) {
        // The execute arguments are ignored; the app ids come from the database.
        List<MessageModel> appIds = MessageDao.getInstance(context).getAllAppId();
        List<AwsConversation> list = new ArrayList<>();
        for (MessageModel model : appIds) {
            AppItem item = LocalAppManager.getInstance().getAppById(model.getAppId());
            if (item != null) {
                model.setAppItem(item);
            }
            String appId = model.getAppId();
            //find the last message
            MessageModel message = MessageDao.getInstance(context).getLastMessageByAppId(appId, 2);
            // Argument 1 is tried only when nothing matches 2, so an app with messages under
            // either one still gets a conversation.
            if (message == null) {
                message = MessageDao.getInstance(context).getLastMessageByAppId(appId, 1);
            }
            // An app with no message under either argument is left out of the list.
            if (message != null) {
                // A missing AppItem leaves the message without one, and the conversation is still
                // built.
                if (item != null)
                    message.setAppItem(item);
                AwsConversation conversation = MessageConvertUtils.messageModelToAwsConVersion(message);
                list.add(conversation);
            }
        }
        // Newest first. Equal times compare as 0, keeping the comparator contract.
        Collections.sort(list, new Comparator<AwsConversation>() {
            @Override
            public int compare(AwsConversation o1, AwsConversation o2) {
                Date t1, t2;
                t1 = new Date(o1.getLastTime());
                t2 = new Date(o2.getLastTime());
                return t2.compareTo(t1);
            }
        });
        return list;
    }

    @Override
    protected void onPostExecute(List<AwsConversation> result) {
        deliverResult(result);
    }

    /**
     * Calls the callback only when one was given; the list is never null.
     */
    protected void deliverResult(List<AwsConversation> result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onSuccess(result);
        }
    }
}
