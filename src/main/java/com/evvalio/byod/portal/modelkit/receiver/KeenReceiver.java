/*
 * A broadcast receiver with an empty constructor and an empty onReceive, so any broadcast
 * delivered to it is received and ignored.
 */
package com.evvalio.byod.portal.modelkit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KeenReceiver extends BroadcastReceiver {
    public KeenReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
