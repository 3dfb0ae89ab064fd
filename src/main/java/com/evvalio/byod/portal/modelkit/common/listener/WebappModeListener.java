/*
 * Runs a packaged web app inside a host activity's root view. onCoreReady initialises the SDK with
 * the core handler and requests every feature. onCoreInitEnd resolves the app path from appId,
 * starts the app with args, and handles its state callbacks. It attaches the webview's main view
 * hidden at the back of rootView, shows a progress dialog with the percentage loaded, then closes
 * the dialog and reveals the view. When the app stops, its main view is removed from rootView; the
 * splash hooks do nothing.
 */
package com.evvalio.byod.portal.modelkit.common.listener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.util.H5PlusAppHelper;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

public class WebappModeListener implements ICore.ICoreStatusListener, IOnCreateSplashView {

	/**
	 * Created when loading starts and reset to null when it finishes; the null checks skip
	 * progress and finish updates when no dialog is showing.
	 */
	ProgressDialog pd = null;
	/**
	 * Holds the value returned by startWebApp; the finish case and the stop listener read the main
	 * view through it.
	 */
	IApp app = null;
	Activity activity;
	ViewGroup rootView;
	private String appId;

	private String args;

	public WebappModeListener(Activity activity, ViewGroup rootView, String appId, String args) {
		this.activity = activity;
		this.rootView = rootView;
		this.appId = appId;
		this.args = args;
	}

	@Override
	public void onCoreInitEnd(ICore coreHandler) {
		final String appBasePath = H5PlusAppHelper.getAppPath(activity,appId);

		app = SDK.startWebApp(activity, appBasePath, args, new IWebviewStateListener() {
			@Override
			public Object onCallBack(int pType, Object pArgs) {
				switch (pType) {
					// webview ready: attach its main view hidden
					case -1:
						View view = ((IWebview) pArgs).obtainApp().obtainWebAppRootView().obtainMainView();
						view.setVisibility(View.INVISIBLE);
						// Index 0 puts the web view behind the other children of rootView while it
						// stays invisible.
						rootView.addView(view, 0);
						break;
					// loading started
					case 0:
						pd = ProgressDialog.show(activity, MyApplication.getInstance().getString(R.string.portal_loading), "0/100");
						break;
					// loading progress
					case 3:
						if (pd != null) {
							// The progress value is concatenated as is, so a progress of 42 shows
							// "42/100".
							pd.setMessage(pArgs + "/100");
						}
						break;
					// loading finished
					case 1:
						if (pd != null) {
							pd.dismiss();
							pd = null;
						}


						// Reveals the view that the ready case attached as INVISIBLE.
						app.obtainWebAppRootView().obtainMainView().setVisibility(View.VISIBLE);

						break;
					default:
						break;
				}
				return null;
			}
		}, this);
		app.setIAppStatusListener(new IApp.IAppStatusListener() {

			@Override
			public void onStart() {
			}


			@Override
			public void onPause(IApp oldApp, IApp newApp) {
			}

			@Override
			public boolean onStop() {
				// Undoes the addView from the ready case so rootView no longer holds the stopped
				// app's view.
				rootView.removeView(app.obtainWebAppRootView().obtainMainView());
				return false;
			}
		});
	}

	@Override
	public void onCoreReady(ICore coreHandler) {
		SDK.initSDK(coreHandler);
		SDK.requestAllFeature();
	}

	@Override
	public boolean onCoreStop() {
		return false;
	}

	View splashView = null;

	@Override
	public Object onCreateSplash(Context pContextWrapper) {
		return null;
	}

	@Override
	public void onCloseSplash() {

	}
}
