/*
 * Searches the stored messages of one app for a keyword off the UI thread, and subclasses receive
 * the matching list in onPostExecute.
 */
package com.evvalio.byod.portal.modelkit.common.http;

import android.app.Activity;
import android.os.AsyncTask;

import com.evvalio.byod.portal.modellib.db.MessageDao;
import com.evvalio.byod.portal.modellib.model.MessageModel;

import java.util.List;

/**
 * 系统应用查询任务
 */
public abstract class SearchSystemTask extends AsyncTask<String, Void, List<MessageModel>> {

	protected Activity context;

	public SearchSystemTask(Activity context) {
		this.context = context;
	}

	@Override
	protected List<MessageModel> doInBackground(String... results) {
		// Arguments are positional: execute(keyword, appId). Fewer than two throws in the
		// background step.
		String keyword = results[0];
		String appid = results[1];
		return MessageDao.getInstance(context).listMessagesByKey(appid, keyword);
	}

	@Override
	public abstract void onPostExecute(List<MessageModel> result);

}
