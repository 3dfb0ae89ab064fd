/*
 * Builds one conversation summary for each app whose stored messages match a keyword, off the UI
 * thread, for subclasses to show in onPostExecute. For each matching app id it counts the matches.
 * A single match is shown as the summary itself; otherwise the app's latest message represents it,
 * with the match count attached.
 */
package com.evvalio.byod.portal.modelkit.common.http;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evvalio.byod.portal.modellib.db.MessageDao;
import com.evvalio.byod.portal.modellib.model.MessageModel;
import com.evvalio.byod.portal.modellib.model.SystemConversion;
import com.evvalio.byod.portal.util.UtilDate;

import java.util.ArrayList;
import java.util.List;

/**
 * 按关键字查询各应用的消息会话
 */
public abstract class SearchTask extends AsyncTask<String, Void, List<SystemConversion>> {

	protected Activity context;
	public SearchTask(Activity context) {
		this.context = context;
	}
	@Override
	protected List<SystemConversion> doInBackground(String... results) {
		String keyword = results[0];
		List<SystemConversion> mas = new ArrayList<SystemConversion>();
		// Each returned model stands for one app with at least one match; only its app id is used
		// here.
		List<MessageModel> messageAppIds = MessageDao.getInstance(context).getAllAppIdByKey(keyword);
		for (MessageModel messageModel : messageAppIds) {
			SystemConversion ms = new SystemConversion();
			String appId = messageModel.getAppId();
			// The count picks the representative message. For example, a count of 1 shows that
			// matching message, while a count of 3 shows the app's last message with a count of 3.
			int count = MessageDao.getInstance(context).listMessageCountBykey(appId, keyword);
			MessageModel mm = null;
			if (count == 1) {
				List<MessageModel> messages = MessageDao.getInstance(context).listMessagesByKey(appId, keyword);
				mm = messages.get(0);
			}
			if (mm != null) {
				ms = new SystemConversion();
				ms.setHeadUrl(mm.getIconUrl());
				// The app name is preferred as the title, and the message title is used only when
				// the name is empty.
				if (!TextUtils.isEmpty(mm.getAppName())) {
					ms.setMessageTitle(mm.getAppName());
				} else {
					ms.setMessageTitle(mm.getMsgTitle());
				}
				ms.setMessageDetail(mm.getMsgContent());
				// The list time string is derived from the message's millisecond timestamp, and
				// the raw Date is kept alongside it.
				ms.setMessageTime(UtilDate.getNewChatListTime(mm.getMsgTime().getTime()));
				ms.setDate(mm.getMsgTime());
				ms.setMessageCount(count);
				ms.setModel(mm);
				ms.setMsgType(mm.getMsgType());
				mas.add(ms);
			} else {
				// The latest message is looked up with argument 2 first, falling back to 1 when
				// that finds nothing.
				MessageModel lastMessageModel = MessageDao.getInstance(context).getLastMessageByAppId(appId, 2);
				if (lastMessageModel == null) {
					lastMessageModel = MessageDao.getInstance(context).getLastMessageByAppId(appId, 1);
				}
				ms = new SystemConversion();
				ms.setHeadUrl(lastMessageModel.getIconUrl());
				if (!TextUtils.isEmpty(lastMessageModel.getAppName())) {
					ms.setMessageTitle(lastMessageModel.getAppName());
				} else {
					ms.setMessageTitle(lastMessageModel.getMsgTitle());
				}
				ms.setMessageDetail(lastMessageModel.getMsgContent());
				ms.setMessageTime(UtilDate.getNewChatListTime(lastMessageModel.getMsgTime().getTime()));
				ms.setDate(lastMessageModel.getMsgTime());
				ms.setMessageCount(count);
				ms.setModel(lastMessageModel);
				ms.setMsgType(lastMessageModel.getMsgType());
				mas.add(ms);
			}
		}
		// Summaries follow the order in which getAllAppIdByKey returned the app ids.
		return mas;
	}
	@Override
	public abstract void onPostExecute(List<SystemConversion> result);

}
