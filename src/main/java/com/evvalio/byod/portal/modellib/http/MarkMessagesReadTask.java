/*
 * Marks an app's messages as read, both locally and on the server, on a background thread.
 * markMessagesRead loads the app's messages with the first argument 2, sets each one's status to 1
 * and writes it back. It then posts an update event on EventBus, clears matching push
 * notifications on MIUI and sends the joined message ids through PortalApi.markMessageRead. The
 * boolean result goes to a ResultCallback on the main thread.
 */
package com.evvalio.byod.portal.modellib.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.db.MessageDao;
import com.evvalio.byod.portal.modellib.eventbus.event.MessageStringEvent;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.model.MessageModel;
import com.evvalio.byod.portal.modellib.model.Notify;
import com.evvalio.byod.portal.util.AndtoidRomUtil;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.alibaba.fastjson.JSON;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MarkMessagesReadTask extends AsyncTask<String, Void, Boolean> {
    protected Context context;
    protected AwsClient.ResultCallback<Boolean> callback;

    public MarkMessagesReadTask(Context ctx, AwsClient.ResultCallback<Boolean> callback) {
        this.context = ctx;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return markMessagesRead(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        deliverResult(result);
    }

    protected Boolean markMessagesRead(String... params) {
        // The app id must be the first execute argument.
        String appId = params[0];
        List<MessageModel> list = MessageDao.getInstance(context).listMessageModels(2, appId);
        // A null or empty list skips every step below, but true is still returned.
        if (list != null && list.size() > 0) {
            for (MessageModel model : list) {
                model.setMsgStatus(1);
                MessageDao.getInstance(context).insertMessage(model);
            }
            // Posted once, after every status has been written back.
            MessageStringEvent event = new MessageStringEvent("update");
            event.setAction("com.evvalio.byod.portal.message.system");
            EventBus.getDefault().post(event);
            StringBuilder sb = new StringBuilder();
            // Builds a comma-separated id list with no trailing comma; for example, ids 5, 7 and 9
            // give "5,7,9".
            for (int i = 0; i < list.size(); i++) {
                if (i == list.size() - 1)
                    sb.append(list.get(i).getId());
                else
                    sb.append(list.get(i).getId() + ",");
            }
            for (MessageModel model : list) {
                // The stored list is read again for each message, so entries removed for an
                // earlier message are already gone.
                String notifylist = PreferenceHelper.getNotifylist(context);
                // This Notify holds only the message id and is matched against the stored entries
                // through Notify's equals.
                Notify notify = new Notify();
                notify.setMessageId(model.getId());
                if (!TextUtils.isEmpty(notifylist)) {
                    List<Notify> sharedList = JSON.parseArray(notifylist, Notify.class);
                    if (!sharedList.isEmpty() && sharedList.contains(notify)) {
                        int index = sharedList.indexOf(notify);
                        if (index >= 0) {
                            Notify notify1 = sharedList.get(index);
                            // The notification is cleared and the entry dropped only on MIUI; on
                            // other systems the stored entry stays.
                            if (AndtoidRomUtil.isMIUI()) {
                                MiPushClient.clearNotification(context, notify1.getNotifyId());
                                sharedList.remove(notify1);
                                // Rewrites the preference with the shortened list before the next
                                // message is checked.
                                PreferenceHelper.setNotifylist(context, JSON.toJSONString(sharedList));
                            }
                        }
                    }
                }
            }

            if (!TextUtils.isEmpty(sb.toString())) {
                // Sent from the background thread. A success response is ignored, and failures and
                // errors go to JsonResultCallback's own handling through super.
                PortalApi.markMessageRead(context, sb.toString(), new JsonResultCallback(context) {
                    @Override
                    public void onSuccess(String data) {
                        //do nothing
                    }

                    @Override
                    public void onFailer(int errorNo, String strMsg) {
                        super.onFailer(errorNo, strMsg);
                    }

                    @Override
                    public void onError(AslpError e) {
                        super.onError(e);
                    }
                });

            }
        }
        // True is returned in every case, independent of the server request.
        return true;
    }

    protected void deliverResult(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onSuccess(result);
        }
    }
}
