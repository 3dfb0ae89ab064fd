// Stand-in for the IM SDK's call media change (io.rong.calllib.message.CallModifyMediaMessage): content "RC:VCModifyMedia", kept as the JSON it
// encodes to.
package io.rong.calllib.message;

import android.os.Parcel;

import io.rong.calllib.RongCallCommon;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.ContentCodec;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag(value = "RC:VCModifyMedia", flag = MessageTag.NONE)
public class CallModifyMediaMessage extends MessageContent {
    private final JSONObject json;

    public CallModifyMediaMessage(byte[] data) {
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

    public static final Creator<CallModifyMediaMessage> CREATOR = new Creator<CallModifyMediaMessage>() {
        @Override
        public CallModifyMediaMessage createFromParcel(Parcel source) {
            return new CallModifyMediaMessage(source.createByteArray());
        }

        @Override
        public CallModifyMediaMessage[] newArray(int size) {
            return new CallModifyMediaMessage[size];
        }
    };
}
