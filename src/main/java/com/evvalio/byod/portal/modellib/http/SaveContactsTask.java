/*
 * Stores a list of contacts on a background thread and refreshes the RongIM user info cache for
 * each one, then hands the same list to a ResultCallback on the main thread. The contacts and the
 * callback come from the constructor, and the execute arguments are not used.
 */
package com.evvalio.byod.portal.modellib.http;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.db.UserDao;
import com.evvalio.byod.portal.modellib.model.ContactBean;
import com.evvalio.byod.portal.util.StringUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.List;

public class SaveContactsTask extends AsyncTask<String, Void, List<ContactBean>> {
    protected Context context;

    public SaveContactsTask(Context context, List<ContactBean> contacts, AwsClient.ResultCallback<List<ContactBean>> callback) {
        this.context = context;
        this.contacts = contacts;
        this.callback = callback;
    }

    AwsClient.ResultCallback<List<ContactBean>> callback;

    List<ContactBean> contacts;

    @Override
    protected List<ContactBean> doInBackground(String... params) {
        return saveContacts(params);
    }

    protected List<ContactBean> saveContacts(String... params) {
        if (contacts != null) {
            for (ContactBean user : contacts) {

                // Each contact is written to UserDao before its cache entry is refreshed; the
                // portrait URI comes from StringUtil.imageUrlFormat.
                UserDao.getInstance(context).insertUser(user);

                UserInfo info = new UserInfo(user.getUserId(), user
                        .getUserName(), Uri.parse(StringUtil
                        .imageUrlFormat(user)));
                RongIM.getInstance().refreshUserInfoCache(info);

            }
        }
        // A null list skips all the work and reaches the callback as null.
        return contacts;
    }

    @Override
    protected void onPostExecute(List<ContactBean> result) {
        deliverResult(result);
    }

    protected void deliverResult(List<ContactBean> result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onSuccess(result);
        }
    }
}
