// Stand-in for the IM SDK's push client (io.rong.push.RongPushClient). The IM cloud that would push
// is not rebuilt: the settings are only kept.
package io.rong.push;

import io.rong.push.pushconfig.PushConfig;

public class RongPushClient {
    private static PushConfig pushConfig;

    public static void setPushConfig(PushConfig config) {
        pushConfig = config;
    }

    public static PushConfig getPushConfig() {
        return pushConfig;
    }
}
