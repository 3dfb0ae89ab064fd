/*
 * Hooks that a ProcessTask calls at each AsyncTask stage, each tagged with the task's request
 * code.
 */
package com.velnetor.rylib.common.http.callback;

public interface INetCallback {

    Object doInBackground(int reqCode, Object... params);

    void onPreExecute(int reqCode);

    void onProgressUpdate(int reqCode, Object... values);

    void onPostExecute(int reqCode, Object result);

    void onRespCancel(int reqCode);
}
