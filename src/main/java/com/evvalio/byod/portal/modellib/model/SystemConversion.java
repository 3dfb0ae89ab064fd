/*
 * Holds one list entry's message fields: text, count, a time string, a type number, a nested
 * MessageModel, a title, a head image URL and a Date. As a BaseConversion it supplies that Date
 * for sorting and reports itself as never pinned to the top. Fields are parcelled in declaration
 * order, with the Date sent as its millisecond value.
 */
package com.evvalio.byod.portal.modellib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class SystemConversion implements BaseConversion {
    private String messageDetail;
    /**
     * Written with writeInt, so any int, negatives included, survives parcelling unchanged.
     */
    private int messageCount;
    private String messageTime;
    private int msgType;
    private MessageModel model;
    private String messageTitle;
    private String headUrl;
    /**
     * Kept alongside the messageTime string, but only this Date feeds getCompareDate, so sorting
     * ignores messageTime.
     */
    private Date date;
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

    public MessageModel getModel() {
        return model;
    }

    public void setModel(MessageModel model) {
        this.model = model;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Every field starts null or 0 until the setters run.
     */
    public SystemConversion() {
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
        // MessageModel is nested as a Parcelable and may be null; the constructor reads it back
        // with MessageModel's class loader.
        dest.writeParcelable(this.model, flags);
        dest.writeString(this.messageTitle);
        dest.writeString(this.headUrl);
        // -1 marks a missing date
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
    }

    protected SystemConversion(Parcel in) {
        this.messageDetail = in.readString();
        this.messageCount = in.readInt();
        this.messageTime = in.readString();
        this.msgType = in.readInt();
        this.model = in.readParcelable(MessageModel.class.getClassLoader());
        this.messageTitle = in.readString();
        this.headUrl = in.readString();
        long tmpDate = in.readLong();
        // A stored -1 becomes null; any other value, for example 1000, becomes a Date 1000 ms
        // after the epoch.
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
    }

    public static final Parcelable.Creator<SystemConversion> CREATOR = new Parcelable.Creator<SystemConversion>() {
        @Override
        public SystemConversion createFromParcel(Parcel source) {
            return new SystemConversion(source);
        }

        @Override
        public SystemConversion[] newArray(int size) {
            return new SystemConversion[size];
        }
    };

    @Override
    public Date getCompareDate() {
        // Returns the stored Date as it is, which is null when no date was set, so callers
        // comparing entries must handle null.
        return date;
    }

    @Override
    public boolean isConversionTop() {
        // Fixed at false, so these entries are never treated as pinned, whereas RongConversion
        // asks its Conversation.
        return false;
    }
}
