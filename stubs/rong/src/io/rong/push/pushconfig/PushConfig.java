// Stand-in for the IM SDK's push settings (io.rong.push.pushconfig.PushConfig): which vendor push
// channels are enabled.
package io.rong.push.pushconfig;

public class PushConfig {
    private final boolean hwPushEnabled;

    private PushConfig(Builder builder) {
        this.hwPushEnabled = builder.hwPushEnabled;
    }

    public boolean isHWPushEnabled() {
        return hwPushEnabled;
    }

    public static class Builder {
        private boolean hwPushEnabled;

        public Builder enableHWPush(boolean enable) {
            this.hwPushEnabled = enable;
            return this;
        }

        public PushConfig build() {
            return new PushConfig(this);
        }
    }
}
