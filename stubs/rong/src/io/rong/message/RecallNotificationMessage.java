// Stand-in for the IM SDK's recall notice (io.rong.message.RecallNotificationMessage): content "RC:RcNtf", kept as the JSON it
// encodes to.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.ContentCodec;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

/**
 * Exposes only the operator id, unlike the SDK's class, which also gives the recall time and the
 * recalled message's object name.
 */
@MessageTag(value = "RC:RcNtf", flag = MessageTag.ISCOUNTED)
public class RecallNotificationMessage extends MessageContent {
    private final JSONObject json;

    public RecallNotificationMessage(byte[] data) {
        this.json = ContentCodec.parse(data);
    }

    public String getOperatorId() {
        return json.optString("operatorId", null);
    }

    @Override
    public byte[] encode() {
        return ContentCodec.bytes(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<RecallNotificationMessage> CREATOR = new Creator<RecallNotificationMessage>() {
        @Override
        public RecallNotificationMessage createFromParcel(Parcel source) {
            return new RecallNotificationMessage(source.createByteArray());
        }

        @Override
        public RecallNotificationMessage[] newArray(int size) {
            return new RecallNotificationMessage[size];
        }
    };
}
