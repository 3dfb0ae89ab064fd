// Stand-in for the IM SDK's call constants (io.rong.calllib.RongCallCommon). Calls themselves are
// not rebuilt; only their messages are stored and shown.
package io.rong.calllib;

public class RongCallCommon {

    public enum CallMediaType {
        AUDIO(1),
        VIDEO(2);

        private final int value;

        CallMediaType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** AUDIO for any value but VIDEO's. */
        public static CallMediaType valueOf(int value) {
            return value == VIDEO.value ? VIDEO : AUDIO;
        }
    }
}
