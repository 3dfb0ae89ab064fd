// Stand-in for the IM SDK's call-hung-up signal (io.rong.calllib.message.CallHangupMessage): content "RC:VCHangup", kept as the JSON it
// encodes to.
package io.rong.calllib.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.ContentCodec;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag(value = "RC:VCHangup", flag = MessageTag.NONE)
public class CallHangupMessage extends MessageContent {
    private final JSONObject json;

    public CallHangupMessage(byte[] data) {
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

    public static final Creator<CallHangupMessage> CREATOR = new Creator<CallHangupMessage>() {
        @Override
        public CallHangupMessage createFromParcel(Parcel source) {
            return new CallHangupMessage(source.createByteArray());
        }

        @Override
        public CallHangupMessage[] newArray(int size) {
            return new CallHangupMessage[size];
        }
    };
}
