// Stand-in for HMS push (com.huawei.hms.support.api.push.HuaweiPush). No push server is reached:
// getToken on a connected client makes this app's token (kept in its preferences until deleted)
// and delivers it to the app's PushReceiver as HMS does; deleteToken forgets it.
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.UUID;

public class HuaweiPush {

    /** The push API, for HuaweiApiClient.Builder.addApi. */
    public static final Object PUSH_API = new Object();

    private static final String PREFS = "com.huawei.hms.push";
    private static final String KEY_TOKEN = "token";

    public static class HuaweiPushApi {

        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            if (client.isConnected()) {
                Context context = client.getContext();
                String token;
                synchronized (HuaweiPush.class) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                    token = prefs.getString(KEY_TOKEN, null);
                    if (token == null) {
                        token = UUID.randomUUID().toString().replace("-", "");
                        prefs.edit().putString(KEY_TOKEN, token).apply();
                    }
                }
                Intent intent = new Intent(PushReceiver.ACTION_TOKEN);
                intent.setPackage(context.getPackageName());
                intent.putExtra(PushReceiver.EXTRA_TOKEN, token);
                context.sendBroadcast(intent);
            }
            return new PendingResult<TokenResult>(new TokenResult());
        }

        /** Forgets the token when it is the one this app holds. */
        public static void deleteToken(HuaweiApiClient client, String token) {
            synchronized (HuaweiPush.class) {
                SharedPreferences prefs = client.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                if (token != null && token.equals(prefs.getString(KEY_TOKEN, null))) {
                    prefs.edit().remove(KEY_TOKEN).apply();
                }
            }
        }
    }
}
