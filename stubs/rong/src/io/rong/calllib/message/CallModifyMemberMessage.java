// Stand-in for the IM SDK's call member change (io.rong.calllib.message.CallModifyMemberMessage): content "RC:VCModifyMem", kept as the JSON it
// encodes to.
package io.rong.calllib.message;

import android.os.Parcel;

import io.rong.calllib.RongCallCommon;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.ContentCodec;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag(value = "RC:VCModifyMem", flag = MessageTag.NONE)
public class CallModifyMemberMessage extends MessageContent {
    private final JSONObject json;

    public CallModifyMemberMessage(byte[] data) {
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

    public static final Creator<CallModifyMemberMessage> CREATOR = new Creator<CallModifyMemberMessage>() {
        @Override
        public CallModifyMemberMessage createFromParcel(Parcel source) {
            return new CallModifyMemberMessage(source.createByteArray());
        }

        @Override
        public CallModifyMemberMessage[] newArray(int size) {
            return new CallModifyMemberMessage[size];
        }
    };
}
