/*
 * Notification content with no payload fields of its own, tagged so that it is stored but never
 * counted as unread. encode yields a JSON object that holds at most the sender info under "user",
 * and the object is empty when no sender info is set. The Parcel side moves no fields, so
 * writeToParcel and the Parcel constructor stay in step as long as both are left empty.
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
 * The notice that a red packet was opened: a notification in the chat, which (like the other
 * notifications) offers no check box when messages are picked. Stored but not counted as unread.
 */
@MessageTag(value = "JrmfRP:RedPacketOpenedMsg", flag = MessageTag.ISPERSISTED)
public class JrmfRedPacketOpenedMessage extends MessageContent {
    private static final String TAG = "JrmfRedPacketOpenedMessage";

    public JrmfRedPacketOpenedMessage(byte[] data) {
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The "user" key is added only when sender info is attached, and "{}" is encoded
            // otherwise.
            if (getJSONUserInfo() != null) {
                jsonObject.putOpt("user", getJSONUserInfo());
            }
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
        byte[] temp = null;
        try {
            // UTF-8, the same charset used by the red packet message itself.
            temp = jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return temp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public JrmfRedPacketOpenedMessage(Parcel in) {
    }

    /**
     * Required by Parcelable, and it builds the message through the Parcel constructor, which
     * reads nothing.
     */
    public static final Parcelable.Creator<JrmfRedPacketOpenedMessage> CREATOR = new Parcelable.Creator<JrmfRedPacketOpenedMessage>() {
        @Override
        public JrmfRedPacketOpenedMessage createFromParcel(Parcel source) {
            return new JrmfRedPacketOpenedMessage(source);
        }

        @Override
        public JrmfRedPacketOpenedMessage[] newArray(int size) {
            return new JrmfRedPacketOpenedMessage[size];
        }
    };
}
