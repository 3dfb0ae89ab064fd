// Stand-in for the IM kit's event types (io.rong.imkit.model.Event) posted on io.rong.eventbus.
package io.rong.imkit.model;

public class Event {

    /** A message this user recalled. */
    public static class MessageRecallEvent {
        private final int messageId;

        public MessageRecallEvent(int messageId) {
            this.messageId = messageId;
        }

        public int getMessageId() {
            return messageId;
        }
    }

    /** A message that its sender recalled. */
    public static class RemoteMessageRecallEvent {
        private final int messageId;

        public RemoteMessageRecallEvent(int messageId) {
            this.messageId = messageId;
        }

        public int getMessageId() {
            return messageId;
        }
    }
}
