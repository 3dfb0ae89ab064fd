/*
 * Models one row of the home screen conversation list: title, preview content, last time, unread
 * count, conversation id and type, portrait, top and notify flags, and the latest AwsMessage.
 * getLastStrTime derives the display time text lazily from lastTime and caches it in lastStrTime.
 * Two conversations are equal when their ids are non-null and match. As a Parcelable, it writes
 * the type as its enum ordinal and the message as a nested Parcelable.
 */
package com.evvalio.byod.portal.modellib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvalio.byod.portal.util.UtilDate;

/**
 * 首页上【会话列表 】映射的实体
 */

public class AwsConversation implements Parcelable {

    private String title;
    private String content;
    /**
     * A value of 0 means no time is known, and getLastStrTime derives no text from it.
     */
    private long lastTime;
    /**
     * Cached display text for lastTime. The first getLastStrTime call fills it when it is empty.
     */
    private String lastStrTime;
    private int unreadCount;
    private String awsConversionId;
    private String PortraitUrl;
    private boolean top;
    private boolean notify;
    private AwsConversationType awsConversionType;
    private AwsMessage awsMessage;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public String getAwsConversationId() {
        return awsConversionId;
    }

    public String getLastStrTime() {
        // Formats only when no text is cached and lastTime is non-zero, then keeps the result.
        // Later setLastTime calls do not clear the cache, so call setLastStrTime(null) first to
        // derive the text again. With lastTime 0 and nothing cached, it returns the stored null or
        // empty string.
        if (TextUtils.isEmpty(lastStrTime) && lastTime != 0) {
            lastStrTime = UtilDate.getNewChatListTime(lastTime);
        }
        return lastStrTime;
    }

    public void setLastStrTime(String lastStrTime) {
        this.lastStrTime = lastStrTime;
    }

    public void setAwsConversationId(String awsConversionId) {
        this.awsConversionId = awsConversionId;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public AwsConversationType getAwsConversationType() {
        return awsConversionType;
    }

    public void setAwsConversationType(AwsConversationType awsConversionType) {
        this.awsConversionType = awsConversionType;
    }

    public String getPortraitUrl() {
        return PortraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        PortraitUrl = portraitUrl;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getLastTime() {
        return lastTime;
    }

    /**
     * Boxed overload that unboxes its argument, so passing null throws NullPointerException. A
     * primitive argument such as 5L selects the long overload instead.
     */
    public void setLastTime(Long lastTime) {
        this.lastTime = lastTime;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public AwsMessage getAwsMessage() {
        return awsMessage;
    }

    public void setAwsMessage(AwsMessage awsMessage) {
        this.awsMessage = awsMessage;
    }

    public AwsConversation() {
    }


    /**
     * 比较两个会话的 ID 是否相同
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof AwsConversation) {
            AwsConversation otherConversation = (AwsConversation) o;
            // Id-only equality. Conversations with a null id never match, not even themselves.
            return otherConversation.getAwsConversationId() != null && getAwsConversationId() != null
                    && otherConversation.getAwsConversationId().equals(getAwsConversationId());
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor field by field.
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeLong(this.lastTime);
        dest.writeString(this.lastStrTime);
        dest.writeInt(this.unreadCount);
        dest.writeString(this.awsConversionId);
        // The type is sent as its ordinal, or -1 for null. The reader indexes values() with that
        // number, so both sides depend on the enum's declaration order, not on its getValue codes.
        dest.writeInt(this.awsConversionType == null ? -1 : this.awsConversionType.ordinal());
        dest.writeString(this.PortraitUrl);
        dest.writeByte(this.top ? (byte) 1 : (byte) 0);
        dest.writeByte(this.notify ? (byte) 1 : (byte) 0);
        // Nested Parcelable. The reader passes AwsMessage's class loader to rebuild it.
        dest.writeParcelable(this.awsMessage, flags);
    }

    protected AwsConversation(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.lastTime = in.readLong();
        this.lastStrTime = in.readString();
        this.unreadCount = in.readInt();
        this.awsConversionId = in.readString();
        int tmpAwsConversionType = in.readInt();
        // -1 restores null; any other number is used as an ordinal. For example, 2 gives
        // RONG_CONVERSION_GROUP.
        this.awsConversionType = tmpAwsConversionType == -1 ? null : AwsConversationType.values()[tmpAwsConversionType];
        this.PortraitUrl = in.readString();
        this.top = in.readByte() != 0;
        this.notify = in.readByte() != 0;
        this.awsMessage = in.readParcelable(AwsMessage.class.getClassLoader());
    }

    public static final Parcelable.Creator<AwsConversation> CREATOR = new Parcelable.Creator<AwsConversation>() {
        @Override
        public AwsConversation createFromParcel(Parcel source) {
            return new AwsConversation(source);
        }

        @Override
        public AwsConversation[] newArray(int size) {
            return new AwsConversation[size];
        }
    };
}
