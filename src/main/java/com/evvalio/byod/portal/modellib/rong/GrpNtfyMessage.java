/*
 * Custom Rong message content registered under "RCE:GrpNtfy", with a title, a content and an extra
 * string. encode turns them into UTF-8 JSON, adding inherited user and mention info when set, and
 * the byte[] constructor parses that JSON back. writeToParcel and the Parcel constructor move the
 * same three fields in a fixed order, and CREATOR lets Android rebuild instances from a Parcel.
 * getSearchableWord returns only the content.
 */
package com.evvalio.byod.portal.modellib.rong;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RCE:GrpNtfy", flag = 3)
public class GrpNtfyMessage extends MessageContent {
    private static final String TAG = "GrpNtfyMessage";

    /**
     * 通知标题
     */
    private String title;
    /**
     * 通知内容
     */
    private String content;
    /**
     * 附加信息
     */
    private String extra;


    public GrpNtfyMessage() {
    }


    @Override
    public byte[] encode() {
        // The extra key is always written as "", so a decoded copy always has an empty extra; a
        // null title or content is omitted, because org.json's put with a null value removes the
        // key.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", title);
            jsonObject.put("content", content);
            jsonObject.put("extra", "");
            // User and mention info are included only when the base class holds them.
            if (getJSONUserInfo() != null) {
                jsonObject.putOpt("user", getJSONUserInfo());
            }
            if (getJsonMentionInfo() != null) {
                jsonObject.putOpt("mentionedInfo", getJsonMentionInfo());
            }
        } catch (JSONException e) {
            // A JSON error is logged and the object built so far is still encoded.
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
        byte[] temp = null;
        try {
            temp = jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return temp;
    }


    /**
     * Keys missing from the JSON leave their fields null; a parse failure is logged and leaves all
     * three fields null.
     */
    public GrpNtfyMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("title")) {
                title = jsonObject.optString("title");
            }
            if (jsonObject.has("content")) {
                content = jsonObject.optString("content");
            }
            if (jsonObject.has("extra")) {
                extra = jsonObject.optString("extra");
            }
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order title, content, extra must match the Parcel constructor's reads.
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.extra);

    }

    public GrpNtfyMessage(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.extra = in.readString();

    }


    /**
     * Android rebuilds messages through CREATOR, which delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<GrpNtfyMessage> CREATOR = new Parcelable.Creator<GrpNtfyMessage>() {
        @Override
        public GrpNtfyMessage createFromParcel(Parcel source) {
            return new GrpNtfyMessage(source);
        }

        @Override
        public GrpNtfyMessage[] newArray(int size) {
            return new GrpNtfyMessage[size];
        }
    };

    /**
     * Sets only content; title and extra remain null.
     */
    public GrpNtfyMessage(String content) {
        setContent(content);
    }

    public String getContent() {
        return content;
    }


    public String getTitle() {
        return title;
    }

    @Override
    public List<String> getSearchableWord() {
        // Only the content is searchable, and a null content is added as a null element.
        List<String> list = new ArrayList<>();
        list.add(content);
        return list;
    }

    public String getExtra() {
        return extra;
    }

}
