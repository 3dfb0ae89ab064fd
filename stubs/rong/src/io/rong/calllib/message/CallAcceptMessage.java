// Stand-in for the IM SDK's call-accepted signal (io.rong.calllib.message.CallAcceptMessage): content "RC:VCAccept", kept as the JSON it
// encodes to.
package io.rong.calllib.message;

import android.os.Parcel;

import io.rong.calllib.RongCallCommon;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.ContentCodec;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag(value = "RC:VCAccept", flag = MessageTag.NONE)
public class CallAcceptMessage extends MessageContent {
    private final JSONObject json;

    public CallAcceptMessage(byte[] data) {
        this.json = ContentCodec.parse(data);
    }

    public RongCallCommon.CallMediaType getMediaType() {
        return RongCallCommon.CallMediaType.valueOf(json.optInt("mediaType", RongCallCommon.CallMediaType.AUDIO.getValue()));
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

    public static final Creator<CallAcceptMessage> CREATOR = new Creator<CallAcceptMessage>() {
        @Override
        public CallAcceptMessage createFromParcel(Parcel source) {
            return new CallAcceptMessage(source.createByteArray());
        }

        @Override
        public CallAcceptMessage[] newArray(int size) {
            return new CallAcceptMessage[size];
        }
    };
}
