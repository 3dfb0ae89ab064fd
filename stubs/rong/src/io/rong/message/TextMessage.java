// Stand-in for the IM SDK's text message (io.rong.message.TextMessage): content "RC:TxtMsg", kept as the JSON it
// encodes to.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.ContentCodec;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the content JSON; unlike the SDK's TextMessage, whose decoding reads the "user" key
 * into getUserInfo and whose encode writes it back, this stub neither reads nor writes user info
 * or extra.
 */
@MessageTag(value = "RC:TxtMsg", flag = MessageTag.ISCOUNTED)
public class TextMessage extends MessageContent {
    private final JSONObject json;

    public TextMessage(byte[] data) {
        this.json = ContentCodec.parse(data);
    }

    private TextMessage(String content) {
        this.json = new JSONObject();
        try {
            json.put("content", content);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static TextMessage obtain(String content) {
        return new TextMessage(content);
    }

    public String getContent() {
        return json.optString("content", null);
    }

    @Override
    public List<String> getSearchableWord() {
        List<String> words = new ArrayList<>();
        String word = getContent();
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

    public static final Creator<TextMessage> CREATOR = new Creator<TextMessage>() {
        @Override
        public TextMessage createFromParcel(Parcel source) {
            return new TextMessage(source.createByteArray());
        }

        @Override
        public TextMessage[] newArray(int size) {
            return new TextMessage[size];
        }
    };
}
