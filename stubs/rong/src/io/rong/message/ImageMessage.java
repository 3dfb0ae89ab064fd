// Stand-in for the IM SDK's image message (io.rong.message.ImageMessage): content "RC:ImgMsg", kept as the JSON it
// encodes to: the thumbnail's and the picture's URIs on the device.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.ContentCodec;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the two URIs only as strings; unlike the SDK's ImageMessage, encode carries no Base64
 * thumbnail data and no remote image URI, so the bytes hold only paths on the sending device.
 */
@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED)
public class ImageMessage extends MessageContent {
    private final JSONObject json;

    public ImageMessage(byte[] data) {
        this.json = ContentCodec.parse(data);
    }

    private ImageMessage(Uri thumUri, Uri localUri) {
        this.json = new JSONObject();
        try {
            json.put("thumUri", thumUri == null ? null : thumUri.toString());
            json.put("localUri", localUri == null ? null : localUri.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The picture at localUri, shown in lists by the smaller picture at thumUri. */
    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        return new ImageMessage(thumUri, localUri);
    }

    public Uri getThumUri() {
        return uri("thumUri");
    }

    public Uri getLocalUri() {
        return uri("localUri");
    }

    private Uri uri(String name) {
        String value = json.optString(name, null);
        return value == null ? null : Uri.parse(value);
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

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel source) {
            return new ImageMessage(source.createByteArray());
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
