// Stand-in for the IM SDK's call-ringing signal (io.rong.calllib.message.CallRingingMessage): content "RC:VCRinging", kept as the JSON it
// encodes to.
package io.rong.calllib.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.ContentCodec;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag(value = "RC:VCRinging", flag = MessageTag.NONE)
public class CallRingingMessage extends MessageContent {
    private final JSONObject json;

    public CallRingingMessage(byte[] data) {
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

    public static final Creator<CallRingingMessage> CREATOR = new Creator<CallRingingMessage>() {
        @Override
        public CallRingingMessage createFromParcel(Parcel source) {
            return new CallRingingMessage(source.createByteArray());
        }

        @Override
        public CallRingingMessage[] newArray(int size) {
            return new CallRingingMessage[size];
        }
    };
}
