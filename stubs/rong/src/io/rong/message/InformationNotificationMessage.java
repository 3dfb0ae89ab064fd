// Stand-in for the IM SDK's information notice (io.rong.message.InformationNotificationMessage): content "RC:InfoNtf", kept as the JSON it
// encodes to.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.ContentCodec;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

/**
 * Unlike the SDK's class, decoding never reads a "user" key into getUserInfo, and encode does not
 * write back a value set with setUserInfo.
 */
@MessageTag(value = "RC:InfoNtf", flag = MessageTag.ISPERSISTED)
public class InformationNotificationMessage extends MessageContent {
    private final JSONObject json;

    public InformationNotificationMessage(byte[] data) {
        this.json = ContentCodec.parse(data);
    }

    public String getMessage() {
        return json.optString("message", null);
    }

    public String getExtra() {
        return json.optString("extra", null);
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

    public static final Creator<InformationNotificationMessage> CREATOR = new Creator<InformationNotificationMessage>() {
        @Override
        public InformationNotificationMessage createFromParcel(Parcel source) {
            return new InformationNotificationMessage(source.createByteArray());
        }

        @Override
        public InformationNotificationMessage[] newArray(int size) {
            return new InformationNotificationMessage[size];
        }
    };
}
