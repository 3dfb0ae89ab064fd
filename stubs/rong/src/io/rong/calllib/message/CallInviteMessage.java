// Stand-in for the IM SDK's call invitation (io.rong.calllib.message.CallInviteMessage): content "RC:VCInvite", kept as the JSON it
// encodes to.
package io.rong.calllib.message;

import android.os.Parcel;

import io.rong.calllib.RongCallCommon;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.ContentCodec;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag(value = "RC:VCInvite", flag = MessageTag.NONE)
public class CallInviteMessage extends MessageContent {
    private final JSONObject json;

    public CallInviteMessage(byte[] data) {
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

    public static final Creator<CallInviteMessage> CREATOR = new Creator<CallInviteMessage>() {
        @Override
        public CallInviteMessage createFromParcel(Parcel source) {
            return new CallInviteMessage(source.createByteArray());
        }

        @Override
        public CallInviteMessage[] newArray(int size) {
            return new CallInviteMessage[size];
        }
    };
}
