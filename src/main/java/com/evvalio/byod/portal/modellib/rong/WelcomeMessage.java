/*
 * Carries no data at all. encode always sends an empty JSON object, and both the byte and Parcel
 * constructors ignore their input, so every copy equals a freshly built one.
 */
package com.evvalio.byod.portal.modellib.rong;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

/**
 * An empty message the client puts into a new conversation so that it shows in the list; it has
 * no text of its own and is not counted as unread.
 */
@MessageTag(value = "RCE:Welcome", flag = MessageTag.ISPERSISTED)
public class WelcomeMessage extends MessageContent {

    public WelcomeMessage() {
    }

    /**
     * Whatever the sender put in the body is ignored, since the message has no fields to fill.
     */
    public WelcomeMessage(byte[] data) {
    }

    @Override
    public byte[] encode() {
        try {
            return "{}".getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, which matches the Parcel constructor reading nothing. A field added here
     * must be written and read in the same order on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public WelcomeMessage(Parcel in) {
    }

    public static final Parcelable.Creator<WelcomeMessage> CREATOR = new Parcelable.Creator<WelcomeMessage>() {
        @Override
        public WelcomeMessage createFromParcel(Parcel source) {
            return new WelcomeMessage(source);
        }

        @Override
        public WelcomeMessage[] newArray(int size) {
            return new WelcomeMessage[size];
        }
    };
}
