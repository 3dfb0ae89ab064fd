// Stand-in for the IM SDK's image-and-text message (io.rong.message.RichContentMessage): content "RC:ImgTextMsg", kept as the JSON it
// encodes to.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.ContentCodec;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads only the title and content, unlike the SDK's class, which also gives the image URL, the
 * link URL and extra.
 */
@MessageTag(value = "RC:ImgTextMsg", flag = MessageTag.ISCOUNTED)
public class RichContentMessage extends MessageContent {
    private final JSONObject json;

    public RichContentMessage(byte[] data) {
        this.json = ContentCodec.parse(data);
    }

    public String getTitle() {
        return json.optString("title", null);
    }

    public String getContent() {
        return json.optString("content", null);
    }

    @Override
    public List<String> getSearchableWord() {
        List<String> words = new ArrayList<>();
        String word = getTitle();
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

    public static final Creator<RichContentMessage> CREATOR = new Creator<RichContentMessage>() {
        @Override
        public RichContentMessage createFromParcel(Parcel source) {
            return new RichContentMessage(source.createByteArray());
        }

        @Override
        public RichContentMessage[] newArray(int size) {
            return new RichContentMessage[size];
        }
    };
}
