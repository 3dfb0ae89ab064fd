/*
 * Carries one text field, extra, between the wire and the app. The byte constructor parses UTF-8
 * JSON and keeps its "extra" value, and encode writes the field back as {"extra": ...} in UTF-8.
 * The Parcel constructor and writeToParcel carry the field between components. These three paths
 * share only that field, and the Parcel pair must write and read it in the same order.
 */
package com.evvalio.byod.portal.modellib.rong;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status message from the server telling the client that something changed: extra holds a JSON
 * object whose "operation" names the change (for example "updateGroup" with the group's fields).
 * Neither stored nor counted.
 */
@MessageTag(value = "RCE:UpdateStatus", flag = MessageTag.NONE)
public class UpdateStatusMessage extends MessageContent {
    private static final String TAG = "UpdateStatusMessage";

    /**
     * Null when the decoded data had no "extra" key or the message was built with the empty
     * constructor.
     */
    private String extra;

    public UpdateStatusMessage() {
    }

    public UpdateStatusMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // The has check keeps extra null for a missing key, where optString alone would give
            // an empty string. A parse failure is only logged and also leaves it null.
            if (jsonObject.has("extra")) {
                extra = jsonObject.optString("extra");
            }
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // When extra is null, org.json drops the key, so encode gives {} and decoding that
            // gives null again.
            jsonObject.put("extra", extra);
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

    public String getExtra() {
        return extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.extra);
    }

    public UpdateStatusMessage(Parcel in) {
        this.extra = in.readString();
    }

    public static final Parcelable.Creator<UpdateStatusMessage> CREATOR = new Parcelable.Creator<UpdateStatusMessage>() {
        @Override
        public UpdateStatusMessage createFromParcel(Parcel source) {
            return new UpdateStatusMessage(source);
        }

        @Override
        public UpdateStatusMessage[] newArray(int size) {
            return new UpdateStatusMessage[size];
        }
    };
}
