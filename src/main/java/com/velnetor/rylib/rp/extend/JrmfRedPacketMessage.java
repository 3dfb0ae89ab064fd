/*
 * Red packet chat content carried by the IM service in two forms. The byte[] constructor parses
 * the UTF-8 JSON the service delivers, and encode writes the same four keys back, plus "user" when
 * sender info is attached. For in-process passing, writeToParcel and the Parcel constructor move
 * the same four strings. They must keep exactly the same order, because a Parcel is read back by
 * position and not by name.
 */
package com.velnetor.rylib.rp.extend;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A red packet sent in a chat: the packet's id, the sender's name and the greeting shown on it,
 * and the summary text shown in the conversation list. Stored and counted as unread.
 */
@MessageTag(value = "JrmfRP:RedPacketMsg", flag = MessageTag.ISCOUNTED)
public class JrmfRedPacketMessage extends MessageContent {
    /**
     * Log tag for the JSON errors reported below.
     */
    private static final String TAG = "JrmfRedPacketMessage";

    private String content;
    private String Bribery_ID;
    private String Bribery_Name;
    private String Bribery_Message;

    /**
     * Decodes JSON content. A key that is absent makes optString return "", so a field ends up as
     * "" rather than null when the key is missing.
     */
    public JrmfRedPacketMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            content = jsonObject.optString("content");
            Bribery_ID = jsonObject.optString("Bribery_ID");
            Bribery_Name = jsonObject.optString("Bribery_Name");
            Bribery_Message = jsonObject.optString("Bribery_Message");
        } catch (JSONException e) {
            // If the text is not valid JSON, the error is logged and all four fields stay null.
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a field left null is missing from the
            // output and decodes back as "".
            jsonObject.put("content", content);
            jsonObject.put("Bribery_ID", Bribery_ID);
            jsonObject.put("Bribery_Name", Bribery_Name);
            jsonObject.put("Bribery_Message", Bribery_Message);
            // Sender info is written only when it has been set on this content.
            if (getJSONUserInfo() != null) {
                jsonObject.putOpt("user", getJSONUserInfo());
            }
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
        byte[] temp = null;
        try {
            // Encoded as UTF-8 to match the charset the byte[] constructor decodes with.
            temp = jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return temp;
    }

    public String getContent() {
        return content;
    }

    public String getBribery_ID() {
        return Bribery_ID;
    }

    public String getBribery_Name() {
        return Bribery_Name;
    }

    public String getBribery_Message() {
        return Bribery_Message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is content, id, name, message, and the Parcel constructor must read them
        // back in that same order.
        dest.writeString(content);
        dest.writeString(Bribery_ID);
        dest.writeString(Bribery_Name);
        dest.writeString(Bribery_Message);
    }

    /**
     * Reads the four strings in the order writeToParcel wrote them.
     */
    public JrmfRedPacketMessage(Parcel in) {
        content = in.readString();
        Bribery_ID = in.readString();
        Bribery_Name = in.readString();
        Bribery_Message = in.readString();
    }

    /**
     * Parcelable classes need this static CREATOR to be rebuilt from a Parcel, and each call
     * creates a new message through the Parcel constructor.
     */
    public static final Parcelable.Creator<JrmfRedPacketMessage> CREATOR = new Parcelable.Creator<JrmfRedPacketMessage>() {
        @Override
        public JrmfRedPacketMessage createFromParcel(Parcel source) {
            return new JrmfRedPacketMessage(source);
        }

        @Override
        public JrmfRedPacketMessage[] newArray(int size) {
            return new JrmfRedPacketMessage[size];
        }
    };
}
