// Stand-in for the IM SDK's file message (io.rong.message.FileMessage): content "RC:FileMsg", kept as the JSON it
// encodes to.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.ContentCodec;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

@MessageTag(value = "RC:FileMsg", flag = MessageTag.ISCOUNTED)
public class FileMessage extends MessageContent {
    private final JSONObject json;

    public FileMessage(byte[] data) {
        this.json = ContentCodec.parse(data);
    }

    public String getName() {
        return json.optString("name", null);
    }

    @Override
    public List<String> getSearchableWord() {
        List<String> words = new ArrayList<>();
        String word = getName();
        if (word != null) {
            words.add(word);
        }
        return words;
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

    public static final Creator<FileMessage> CREATOR = new Creator<FileMessage>() {
        @Override
        public FileMessage createFromParcel(Parcel source) {
            return new FileMessage(source.createByteArray());
        }

        @Override
        public FileMessage[] newArray(int size) {
            return new FileMessage[size];
        }
    };
}
