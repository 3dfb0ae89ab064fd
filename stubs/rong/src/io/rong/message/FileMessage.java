// Stand-in for the IM SDK's file message (io.rong.message.FileMessage): content "RC:FileMsg", kept as the JSON it
// encodes to: the file's name, size and path on the device.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.ContentCodec;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the name, size and local path as JSON; unlike the SDK's FileMessage, it keeps no file
 * type or remote file URL, and it neither reads nor writes a "user" key, so a value given to
 * setUserInfo is lost on encoding or parceling.
 */
@MessageTag(value = "RC:FileMsg", flag = MessageTag.ISCOUNTED)
public class FileMessage extends MessageContent {
    private final JSONObject json;

    public FileMessage(byte[] data) {
        this.json = ContentCodec.parse(data);
    }

    private FileMessage(File file) {
        this.json = new JSONObject();
        try {
            json.put("name", file.getName());
            json.put("size", file.length());
            json.put("localPath", Uri.fromFile(file).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The file at the file: URI localUrl, with its name and size; null when it is no file. */
    public static FileMessage obtain(Uri localUrl) {
        if (localUrl == null || localUrl.getPath() == null || !new File(localUrl.getPath()).isFile()) {
            return null;
        }
        return new FileMessage(new File(localUrl.getPath()));
    }

    public String getName() {
        return json.optString("name", null);
    }

    public long getSize() {
        return json.optLong("size", 0);
    }

    public Uri getLocalPath() {
        String value = json.optString("localPath", null);
        return value == null ? null : Uri.parse(value);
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
