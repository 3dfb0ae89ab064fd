/*
 * Custom Rong message content registered as "RCE:GrpMemChanged", carrying title, content and extra
 * plus the target group, a numeric action and the target users. encode writes every field to UTF-8
 * JSON, with extra forced to "" and user and mention info added when present, and the byte[]
 * constructor reads them back. writeToParcel and the protected Parcel constructor move all six
 * fields in the same fixed order, and CREATOR lets Android rebuild instances. Only content is
 * exposed for search.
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

@MessageTag(value = "RCE:GrpMemChanged", flag = 3)
public class GrpMemChangedMessage extends MessageContent {
    private static final String TAG = "GrpMemChangedMessage";

    private String title;
    private String content;
    private String extra;

    private String targetGroup;          //群组标识
    /**
     * Boxed so that a missing action stays null rather than becoming 0.
     */
    private Integer action;
    private String targetUsers;        //人员信息


    @Override
    public byte[] encode() {
        // Null title, content, targetGroup, action or targetUsers are left out of the JSON, since
        // org.json's put with a null value removes the key; extra is always written as "".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", title);
            jsonObject.put("content", content);
            jsonObject.put("extra", "");
            jsonObject.put("targetGroup", targetGroup);
            jsonObject.put("action", action);
            jsonObject.put("targetUsers", targetUsers);

            // User and mention info are attached only when the base class has them.
            if (getJSONUserInfo() != null)
                jsonObject.putOpt("user", getJSONUserInfo());

            if (getJsonMentionInfo() != null)
                jsonObject.putOpt("mentionedInfo", getJsonMentionInfo());

        } catch (JSONException e) {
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
     * 构造函数。
     *
     * @param data 数据。
     */
    public GrpMemChangedMessage(byte[] data) {
        // If the JSON fails to parse, the error is logged and every field keeps its default of
        // null.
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

            // Missing content and extra default to "", while missing title, targetGroup, action
            // and targetUsers stay null. Example: {"title":"t"} gives content "", extra "", action
            // null.
            if (jsonObject.has("content")) {
                content = jsonObject.optString("content");
            } else {
                content = "";
            }

            if (jsonObject.has("extra")) {
                extra = jsonObject.optString("extra");
            } else {
                extra = "";
            }
            if (jsonObject.has("targetGroup")) {
                targetGroup = jsonObject.optString("targetGroup");
            }
            // optInt returns 0 when the value is not numeric, so {"action":"x"} decodes to action
            // 0, not null.
            if (jsonObject.has("action")) {
                action = jsonObject.optInt("action");
            }
            if (jsonObject.has("targetUsers")) {
                targetUsers = jsonObject.optString("targetUsers");
            }

        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Sets only the content; every other field stays null.
     */
    public GrpMemChangedMessage(String content) {
        setContent(content);
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }


    public String getExtra() {
        return extra;
    }

    public String getTargetGroup() {
        return targetGroup;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public String getTargetUsers() {
        return targetUsers;
    }

    public void setTargetUsers(String targetUsers) {
        this.targetUsers = targetUsers;
    }

    @Override
    public List<String> getSearchableWord() {
        // Only the content is searchable; title and target fields are not indexed.
        List<String> list = new ArrayList<>();
        list.add(content);
        return list;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly: title, content, extra,
        // targetGroup, action, targetUsers.
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.extra);
        dest.writeString(this.targetGroup);
        // writeValue and readValue are used for the Integer so a null action survives the Parcel
        // round trip, which writeInt could not carry.
        dest.writeValue(this.action);
        dest.writeString(this.targetUsers);
    }

    /**
     * Called only through CREATOR; it reads fields in the order writeToParcel wrote them.
     */
    protected GrpMemChangedMessage(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.extra = in.readString();
        this.targetGroup = in.readString();
        this.action = (Integer) in.readValue(Integer.class.getClassLoader());
        this.targetUsers = in.readString();
    }

    public GrpMemChangedMessage() {
    }

    /**
     * Android uses CREATOR to rebuild messages from a Parcel.
     */
    public static final Parcelable.Creator<GrpMemChangedMessage> CREATOR = new Parcelable.Creator<GrpMemChangedMessage>() {
        @Override
        public GrpMemChangedMessage createFromParcel(Parcel source) {
            return new GrpMemChangedMessage(source);
        }

        @Override
        public GrpMemChangedMessage[] newArray(int size) {
            return new GrpMemChangedMessage[size];
        }
    };
}
