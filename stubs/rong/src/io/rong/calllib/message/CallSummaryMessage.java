// Stand-in for the IM SDK's call summary (io.rong.calllib.message.CallSummaryMessage): content "RC:CallSummary", kept as the JSON it
// encodes to.
package io.rong.calllib.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.ContentCodec;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag(value = "RC:CallSummary", flag = MessageTag.ISPERSISTED)
public class CallSummaryMessage extends MessageContent {
    private final JSONObject json;

    public CallSummaryMessage(byte[] data) {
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

    public static final Creator<CallSummaryMessage> CREATOR = new Creator<CallSummaryMessage>() {
        @Override
        public CallSummaryMessage createFromParcel(Parcel source) {
            return new CallSummaryMessage(source.createByteArray());
        }

        @Override
        public CallSummaryMessage[] newArray(int size) {
            return new CallSummaryMessage[size];
        }
    };
}
