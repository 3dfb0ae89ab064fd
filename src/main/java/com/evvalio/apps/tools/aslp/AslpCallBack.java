/*
 * Receives an ASLP task's start, success body, server failure code and message, error, progress
 * and cancellation.
 */
package com.evvalio.apps.tools.aslp;

public interface AslpCallBack {
    void onStart();
    void onSuccess(String result);
    void onFailer(int code, String failerMsg);
    void onError(AslpError error);
    void onUpdateLoadProgressChanged(int value);
    void  onCancelled();
}
