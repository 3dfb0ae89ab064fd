/*
 * Keeps one pending token and tries to upload it until the server takes it. onStartCommand records
 * the newest token and posts uploadRunnable on the main-thread handler. upload then does one of
 * three things: it stops the service when there is nothing new to send, reschedules itself after
 * RETRY_DELAY_MILLIS when there is no session, or sends the token. The uploading flag and the
 * captured sentToken let a token that arrives during a request wait for that request's answer and
 * then go out next.
 */
package com.evvalio.byod.portal.modelkit.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpCallBack;
import com.evvalio.byod.portal.modelkit.common.http.aslp.AslpError;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;

/**
 * Uploads a new Huawei push token (intent extra "token") to the portal server. The upload needs a
 * logged-in session, so until there is one, and after a failed upload, it tries again on a timer.
 * Once the server has it, the token is stored (so the same token is not sent again) and the
 * service stops. A newer token replaces one still waiting.
 */
public class TimerRequestToken extends Service {

    private static final long RETRY_DELAY_MILLIS = 30 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String token;
    /**
     * True from sending a request until its callback runs; while it is set, a new token is not
     * posted, since onSuccess or retry will run upload again.
     */
    private boolean uploading;

    private final Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            upload();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String newToken = intent != null ? intent.getStringExtra("token") : null;
        if (!TextUtils.isEmpty(newToken)) {
            token = newToken;
            // Drops a pending timed retry so the new token goes out now and at most one run stays
            // queued.
            handler.removeCallbacks(uploadRunnable);
            if (!uploading) {
                handler.post(uploadRunnable);
            }
        } else if (TextUtils.isEmpty(token)) {
            // No new token and none waiting: nothing to do.
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void upload() {
        if (TextUtils.isEmpty(token) || token.equals(PreferenceHelper.getHuaweipushtoken(this))) {
            stopSelf();
            return;
        }
        if (TextUtils.isEmpty(PortalEnv.getInstance().getSid()) || PortalEnv.getInstance().getDevice() == null) {
            handler.postDelayed(uploadRunnable, RETRY_DELAY_MILLIS);
            return;
        }
        uploading = true;
        // Captured because token can be replaced while the request is in flight; onSuccess stores
        // what was really sent and compares it with the newest.
        final String sentToken = token;
        RequestHelper.uploadHuaweiToken(this, sentToken, new AslpCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                uploading = false;
                PreferenceHelper.setHuaweipushtoken(TimerRequestToken.this, sentToken);
                if (sentToken.equals(token)) {
                    stopSelf();
                } else {
                    handler.post(uploadRunnable);
                }
            }

            @Override
            public void onError(AslpError error) {
                retry();
            }

            @Override
            public void onFailer(int error, String errorResult) {
                retry();
            }
        });
    }

    private void retry() {
        uploading = false;
        handler.postDelayed(uploadRunnable, RETRY_DELAY_MILLIS);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(uploadRunnable);
        super.onDestroy();
    }
}
