/*
 * Implements IWebview for tests: getContext and getActivity return the given activity, obtainApp
 * returns null, and evalJS hands each script to the consumer instead of running it, so that a
 * plugin's page callbacks can be recorded in order.
 */
package com.evvalio.byod.portal.start;

import android.app.Activity;
import android.content.Context;

import java.util.function.Consumer;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IWebview;

/**
 * The web view of an H5+ page as the runtime hands it to a native plugin: the screen the page
 * shows in, and each script the plugin sends the page (JSUtil's callbacks) handed on as it comes.
 */
public final class H5Page implements IWebview {

    private final Activity screen;
    private final Consumer<String> sent;

    public H5Page(Activity screen, Consumer<String> sent) {
        this.screen = screen;
        this.sent = sent;
    }

    @Override
    public Context getContext() {
        return screen;
    }

    @Override
    public Activity getActivity() {
        return screen;
    }

    /**
     * No app object is provided, so a plugin that asks for one receives null.
     */
    @Override
    public IApp obtainApp() {
        return null;
    }

    @Override
    public void evalJS(String js) {
        sent.accept(js);
    }
}
