/*
 * Defines a custom chat message type whose only payload is a content string. The byte[]
 * constructor and encode are the wire pair: both use a UTF-8 JSON object with the key "content",
 * and encode also adds the sender under "user" when user info is set. The Parcel constructor and
 * writeToParcel are the in-process pair and carry only content, so user info is not parcelled
 * here. The MessageTag value names the type that the messaging library uses to match this class.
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

/**
 * Notice in a group that a member left it or the group was dissolved; stored in the conversation,
 * not counted as unread.
 */
@MessageTag(value = "RCE:GrpCancel", flag = MessageTag.ISPERSISTED)
public class GroupCancelMessage extends MessageContent {
    private static final String TAG = "GroupCancelMessage";

    /**
     * Null until it is set or decoded; a payload without "content" leaves it null.
     */
    private String content;

    public GroupCancelMessage() {
    }

    /**
     * JSON errors are logged and leave content null, so a malformed payload gives an empty message
     * rather than an exception.
     */
    public GroupCancelMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // The has check matters because optString alone would give an empty string for a
            // missing key, whereas this keeps content null.
            if (jsonObject.has("content")) {
                content = jsonObject.optString("content");
            }
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // With a null content, org.json's put removes the key rather than storing it, and the
            // byte[] constructor then reads content back as null.
            jsonObject.put("content", content);
            if (getJSONUserInfo() != null) {
                jsonObject.putOpt("user", getJSONUserInfo());
            }
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
        byte[] temp = null;
        try {
            // UTF-8 matches what the byte[] constructor decodes with, so encoding and decoding
            // round-trip the content. For example, content "x" without user info encodes to the
            // bytes of {"content":"x"}.
            temp = jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return temp;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public List<String> getSearchableWord() {
        List<String> list = new ArrayList<>();
        // The content is the only text the library is given to search this message by.
        list.add(content);
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
    }

    /**
     * Rebuilds the message from a parcel written by writeToParcel, which holds only the content
     * string.
     */
    public GroupCancelMessage(Parcel in) {
        this.content = in.readString();
    }

    public static final Parcelable.Creator<GroupCancelMessage> CREATOR = new Parcelable.Creator<GroupCancelMessage>() {
        @Override
        public GroupCancelMessage createFromParcel(Parcel source) {
            return new GroupCancelMessage(source);
        }

        @Override
        public GroupCancelMessage[] newArray(int size) {
            return new GroupCancelMessage[size];
        }
    };
}
