/*
 * Saves a department and its contacts on a background thread, then passes the Department given to
 * the constructor to a ResultCallback on the main thread. The department's id, name and parent id
 * arrive as the three execute arguments and go to DeptDao. The contacts go to UserDao one at a
 * time.
 */
package com.evvalio.byod.portal.modellib.http;

import android.content.Context;
import android.os.AsyncTask;

import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.db.DeptDao;
import com.evvalio.byod.portal.modellib.db.UserDao;
import com.evvalio.byod.portal.modellib.model.ContactBean;
import com.evvalio.byod.portal.modellib.model.Department;

import java.util.List;

public class SaveDepartmentTask extends AsyncTask<String, Void, Department> {
    protected Context context;

    public SaveDepartmentTask(Context context, List<ContactBean> contacts, AwsClient.ResultCallback<Department> callback, Department department) {
        this.context = context;
        this.contacts = contacts;
        this.callback = callback;
        this.department = department;
    }

    AwsClient.ResultCallback<Department> callback;

    List<ContactBean> contacts;
    Department department;

    @Override
    protected Department doInBackground(String... params) {
        return saveDepartment(params);
    }

    protected Department saveDepartment(String... params) {
        // Any exception here is swallowed, including the one from fewer than three arguments, so
        // the contacts are still saved and the callback still runs.
        try {
            String deptId = params[0];
            String deptName = params[1];
            String parentId = params[2];
            DeptDao.getInstance(context).insertDept(deptId, deptName, parentId);
        } catch (Exception ex) {
            //do nothing
        }

        if (contacts != null) {

            for (ContactBean contact : contacts) {
                UserDao.getInstance(context).insertUser(contact);
            }
        }
        // Returned as it was given, whether or not the department row was written.
        return department;
    }

    @Override
    protected void onPostExecute(Department result) {
        deliverResult(result);
    }

    protected void deliverResult(Department result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onSuccess(result);
        }
    }
}
