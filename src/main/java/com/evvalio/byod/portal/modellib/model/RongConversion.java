/*
 * Wraps a Rong IM Conversation with a target id and a first-item flag so it can be parcelled and
 * sorted beside other BaseConversion types. getCompareDate and isConversionTop read straight from
 * the wrapped Conversation, so it must be set before either is called.
 */
package com.evvalio.byod.portal.modellib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.Conversation;

import java.util.Date;

public class RongConversion implements BaseConversion {

    private String targetId;
    private Conversation conversation;
    /**
     * Sent as one byte, 1 for true and 0 for false; on reading, any non-zero byte becomes true.
     */
    private boolean isFirst;

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.targetId);
        // The conversation is written as a nested Parcelable together with its class name so it
        // can be rebuilt; a null conversation is written as null and reads back null.
        dest.writeParcelable(this.conversation, flags);
        dest.writeByte(this.isFirst ? (byte) 1 : (byte) 0);
    }

    public RongConversion() {
    }

    protected RongConversion(Parcel in) {
        this.targetId = in.readString();
        // Passes Conversation's own class loader so the library class can be resolved when
        // unparcelling.
        this.conversation = in.readParcelable(Conversation.class.getClassLoader());
        this.isFirst = in.readByte() != 0;
    }

    public static final Parcelable.Creator<RongConversion> CREATOR = new Parcelable.Creator<RongConversion>() {
        @Override
        public RongConversion createFromParcel(Parcel source) {
            return new RongConversion(source);
        }

        @Override
        public RongConversion[] newArray(int size) {
            return new RongConversion[size];
        }
    };

    @Override
    public Date getCompareDate() {
        // Turns the conversation's sent time in milliseconds into a Date for sorting; throws
        // NullPointerException when no conversation has been set.
        return new Date(conversation.getSentTime());
    }

    @Override
    public boolean isConversionTop() {
        return conversation.isTop();
    }
}
