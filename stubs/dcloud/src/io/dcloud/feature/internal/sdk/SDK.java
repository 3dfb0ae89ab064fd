// Stand-in for the H5+ runtime's entry (io.dcloud.feature.internal.sdk.SDK). No H5+ runtime or
// renderer runs here: startWebApp gives an app whose main view is an empty FrameLayout and walks
// the state listener through the stages of a load (-1 view made, 0 started, 3 progress 100,
// 1 finished) on the main thread; JavaScript sent to its web view has no page to run in.
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebAppRootView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;

public class SDK {

    private static volatile ICore sCore;

    public static void initSDK(ICore core) {
        sCore = core;
    }

    /** The stand-in has no features to load. */
    public static void requestAllFeature() {
    }

    /**
     * appBasePath, args and splashView are ignored and nothing is loaded, while the H5+ SDK starts
     * the web app found at appBasePath with those arguments and splash.
     */
    public static IApp startWebApp(final Activity activity, String appBasePath, String args,
                                   final IWebviewStateListener listener, IOnCreateSplashView splashView) {
        final PlainApp app = new PlainApp(activity);
        final IWebview webview = new IWebview() {
            @Override
            public Context getContext() {
                return activity;
            }

            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public IApp obtainApp() {
                return app;
            }

            // Runs nothing, whereas an H5+ web view executes the script in its page.
            @Override
            public void evalJS(String js) {
            }
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCallBack(-1, webview);
                listener.onCallBack(0, null);
                listener.onCallBack(3, 100);
                listener.onCallBack(1, null);
            }
        });
        return app;
    }

    private static class PlainApp implements IApp, IWebAppRootView {
        private final View mMainView;
        private IAppStatusListener mStatusListener;

        PlainApp(Context context) {
            mMainView = new FrameLayout(context);
        }

        @Override
        public IWebAppRootView obtainWebAppRootView() {
            return this;
        }

        @Override
        public View obtainMainView() {
            return mMainView;
        }

        @Override
        public void setIAppStatusListener(IAppStatusListener listener) {
            mStatusListener = listener;
        }
    }
}
