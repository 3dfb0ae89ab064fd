// Stand-in for an H5+ web view (io.dcloud.common.DHInterface.IWebview) as the app's plugins see it:
// its screen, its app, and the JavaScript it is asked to run (JSUtil's callbacks).
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;

public interface IWebview {

    Context getContext();

    Activity getActivity();

    IApp obtainApp();

    void evalJS(String js);
}
