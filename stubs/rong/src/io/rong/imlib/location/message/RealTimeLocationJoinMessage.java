// Stand-in for the IM SDK's shared-location join (io.rong.imlib.location.message.RealTimeLocationJoinMessage): content "RC:RLJoin", kept as the JSON it
// encodes to.
package io.rong.imlib.location.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.ContentCodec;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag(value = "RC:RLJoin", flag = MessageTag.NONE)
public class RealTimeLocationJoinMessage extends MessageContent {
    private final JSONObject json;

    public RealTimeLocationJoinMessage(byte[] data) {
        this.json = ContentCodec.parse(data);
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

    public static final Creator<RealTimeLocationJoinMessage> CREATOR = new Creator<RealTimeLocationJoinMessage>() {
        @Override
        public RealTimeLocationJoinMessage createFromParcel(Parcel source) {
            return new RealTimeLocationJoinMessage(source.createByteArray());
        }

        @Override
        public RealTimeLocationJoinMessage[] newArray(int size) {
            return new RealTimeLocationJoinMessage[size];
        }
    };
}
