/*
 * No-op implementation of every INetCallback method, with doInBackground returning null, so a
 * subclass overrides only the stages it needs.
 */
package com.velnetor.rylib.common.http.callback;

public class INetCallbackImpl implements INetCallback {

    @Override
    public Object doInBackground(int reqCode, Object... params) {
        return null;
    }

    @Override
    public void onPreExecute(int reqCode) {

    }

    @Override
    public void onProgressUpdate(int reqCode, Object... values) {

    }

    @Override
    public void onPostExecute(int reqCode, Object result) {

    }

    @Override
    public void onRespCancel(int reqCode) {

    }
}
