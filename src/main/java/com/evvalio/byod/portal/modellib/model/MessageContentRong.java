/*
 * Wraps a single io.rong Message so it can be handled as a BaseConversion and parcelled. The
 * Message's own Parcelable support does the work. The comparison date is the time of each call,
 * and the item is never reported as top.
 */
package com.evvalio.byod.portal.modellib.model;

import android.os.Parcel;

import io.rong.imlib.model.Message;

import java.util.Date;

public class MessageContentRong implements BaseConversion {

    public static final Creator<MessageContentRong> CREATOR = new Creator<MessageContentRong>() {
        @Override
        public MessageContentRong createFromParcel(Parcel source) {
            return new MessageContentRong(source);
        }

        @Override
        public MessageContentRong[] newArray(int size) {
            return new MessageContentRong[size];
        }
    };


    private Message message;

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Delegates to the Message's own Parcelable writing. The constructor reads it back with
        // Message's class loader.
        dest.writeParcelable(this.message, flags);
    }

    public MessageContentRong() {
    }

    protected MessageContentRong(Parcel in) {
        this.message = in.readParcelable(Message.class.getClassLoader());
    }


    @Override
    public Date getCompareDate() {
        return new Date();
    }

    @Override
    public boolean isConversionTop() {
        return false;
    }
}
