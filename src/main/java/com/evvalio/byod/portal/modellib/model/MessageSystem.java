/*
 * Holds a system message summary as a Parcelable BaseConversion: a detail text, a count, a time
 * string and an integer type. writeToParcel and the Parcel constructor move these four values in
 * one fixed order. The comparison date is the current time and the item is never reported as top.
 */
package com.evvalio.byod.portal.modellib.model;

import android.os.Parcel;

import java.util.Date;

public class MessageSystem implements BaseConversion{

    public static final Creator<MessageSystem> CREATOR = new Creator<MessageSystem>() {
        @Override
        public MessageSystem createFromParcel(Parcel source) {
            return new MessageSystem(source);
        }

        @Override
        public MessageSystem[] newArray(int size) {
            return new MessageSystem[size];
        }
    };
    private String messageDetail;
    private int messageCount;
    /**
     * Kept as a string exactly as set; nothing in this class parses it or uses it for
     * getCompareDate.
     */
    private String messageTime;
    private int msgType;


    public String getMessageDetail() {
        return messageDetail;
    }

    public void setMessageDetail(String messageDetail) {
        this.messageDetail = messageDetail;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.messageDetail);
        dest.writeInt(this.messageCount);
        dest.writeString(this.messageTime);
        dest.writeInt(this.msgType);
    }

    public MessageSystem() {
    }

    protected MessageSystem(Parcel in) {
        this.messageDetail = in.readString();
        this.messageCount = in.readInt();
        this.messageTime = in.readString();
        this.msgType = in.readInt();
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
