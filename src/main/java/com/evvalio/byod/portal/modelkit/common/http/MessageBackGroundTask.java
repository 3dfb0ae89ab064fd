/*
 * Builds the message conversation list on a background thread and delivers it to a MessageCallBack
 * on the UI thread. For every app id that MessageDao reports, it attaches the matching local
 * AppItem, picks a last message and turns it into one SystemConversion with title, text, time and
 * a count. Apps with no last message are left out. The DAO is obtained from the application
 * instance, not from the Activity.
 */
package com.evvalio.byod.portal.modelkit.common.http;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.listener.MessageCallBack;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.db.MessageDao;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.modellib.model.MessageModel;
import com.evvalio.byod.portal.modellib.model.SystemConversion;
import com.evvalio.byod.portal.util.UtilDate;

import java.util.ArrayList;
import java.util.List;

public class MessageBackGroundTask extends AsyncTask<String, Void, List<SystemConversion>> {
    protected Activity context;
    protected MessageCallBack callBack;

    public MessageBackGroundTask(Activity context, MessageCallBack callBack) {
        super();
        this.context = context;
        this.callBack = callBack;

    }

    @Override
    protected List<SystemConversion> doInBackground(String... params) {
        List<MessageModel> apps = MessageDao.getInstance(MyApplication.getInstance()).getAllAppId();

        ArrayList<SystemConversion> localMesSystems = new ArrayList<SystemConversion>();
        // The result keeps the order returned by getAllAppId.
        for (MessageModel messageModel : apps) {// 循环设置列表数据
            AppItem appItem = LocalAppManager.getInstance().getAppById(messageModel.getAppId());
            // Apps unknown to LocalAppManager keep their models without an AppItem but are still
            // listed.
            if (appItem != null) {
                messageModel.setAppItem(appItem);
            }
            String appId = messageModel.getAppId();
            // Looks up with 2 first and uses 1 only when that finds nothing.
            MessageModel lastModel = MessageDao.getInstance(MyApplication.getInstance()).getLastMessageByAppId(appId,
                    2);
            if (lastModel == null) {
                lastModel = MessageDao.getInstance(MyApplication.getInstance()).getLastMessageByAppId(appId,
                        1);
            }
            if (lastModel != null) {
                if (appItem != null) {
                    lastModel.setAppItem(appItem);
                }
                SystemConversion ms = new SystemConversion();
                ms.setHeadUrl(lastModel.getIconUrl());
                // The title prefers the app name; a null or empty name falls back to the message
                // title.
                if (!TextUtils.isEmpty(lastModel.getAppName())) {
                    ms.setMessageTitle(lastModel.getAppName());
                } else {
                    ms.setMessageTitle(lastModel.getMsgTitle());
                }
                ms.setMessageDetail(lastModel.getMsgContent());
                ms.setMessageTime(UtilDate.getNewChatListTime(lastModel.getMsgTime().getTime()));
                ms.setDate(lastModel.getMsgTime());
                // The count passes 2 as its second argument, the same value as the first lookup
                // above.
                ms.setMessageCount(MessageDao.getInstance(MyApplication.getInstance()).listMessageCountByAppId(appId, 2));
                ms.setModel(lastModel);
                ms.setMsgType(lastModel.getMsgType());
                localMesSystems.add(ms);
            }
        }
        return localMesSystems;
    }

    @Override
    protected void onPostExecute(List<SystemConversion> messageAppSystems) {
        super.onPostExecute(messageAppSystems);
        // With a null callback the result is dropped.
        if (callBack != null) {
            callBack.onSuccess(messageAppSystems);
        }
    }


}
