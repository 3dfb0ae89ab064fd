// Stand-in for a running H5+ app (io.dcloud.common.DHInterface.IApp).
package io.dcloud.common.DHInterface;

public interface IApp {

    IWebAppRootView obtainWebAppRootView();

    void setIAppStatusListener(IAppStatusListener listener);

    interface IAppStatusListener {
        void onStart();

        void onPause(IApp oldApp, IApp newApp);

        boolean onStop();
    }
}
