/*
 * Wraps a base context and forwards every CordovaInterface call unchanged to the CordovaInterface
 * given at construction, returning its result. Resources, services and everything else a
 * ContextWrapper offers still come from the base context, so a view inflated with it sees an
 * ordinary context that is also a Cordova host.
 */
package com.evvalio.byod.portal.modelkit.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

import java.util.concurrent.ExecutorService;

/**
 * A context for inflating a Cordova web view inside a fragment: the view finds the Cordova host
 * through its context, so this context wraps the activity and passes every Cordova call on to
 * the fragment that hosts the view.
 */
public class CordovaContext extends ContextWrapper implements CordovaInterface {

    private final CordovaInterface cordova;

    public CordovaContext(Context base, CordovaInterface cordova) {
        super(base);
        // Kept for the object's whole life; every Cordova method below forwards to it.
        this.cordova = cordova;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        cordova.startActivityForResult(command, intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        cordova.setActivityResultCallback(plugin);
    }

    @Override
    public Activity getActivity() {
        // Comes from the forwarded interface, not from the base context, so it can differ from the
        // wrapped one.
        return cordova.getActivity();
    }

    @Override
    public Object onMessage(String id, Object data) {
        return cordova.onMessage(id, data);
    }

    @Override
    public ExecutorService getThreadPool() {
        return cordova.getThreadPool();
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
        cordova.requestPermission(plugin, requestCode, permission);
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        cordova.requestPermissions(plugin, requestCode, permissions);
    }

    @Override
    public boolean hasPermission(String permission) {
        return cordova.hasPermission(permission);
    }
}
