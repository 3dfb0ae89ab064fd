// Stand-in for HMS's push receiver (com.huawei.hms.support.api.push.PushReceiver): a broadcast
// receiver that hands a token, a message, a notification event or the push state on to the
// subclass. Only HuaweiPush.getToken sends to it; no message arrives by itself.
// Manifest: the subclass is declared as a receiver with the four actions below.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {

    static final String ACTION_TOKEN = "com.huawei.hms.push.TOKEN";
    static final String ACTION_MESSAGE = "com.huawei.hms.push.MESSAGE";
    static final String ACTION_EVENT = "com.huawei.hms.push.EVENT";
    static final String ACTION_STATE = "com.huawei.hms.push.STATE";
    static final String EXTRA_TOKEN = "token";

    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (ACTION_TOKEN.equals(action)) {
            onToken(context, intent.getStringExtra(EXTRA_TOKEN), extras);
        } else if (ACTION_MESSAGE.equals(action)) {
            byte[] msg = intent.getByteArrayExtra("msg");
            if (msg != null) {
                onPushMsg(context, msg, extras);
            }
        } else if (ACTION_EVENT.equals(action)) {
            String event = intent.getStringExtra("event");
            if (event != null) {
                onEvent(context, Event.valueOf(event), extras);
            }
        } else if (ACTION_STATE.equals(action)) {
            onPushState(context, intent.getBooleanExtra("pushState", false));
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
