/*
 * Carries one message or conversation summary (ids, title, content, times, type, sender, app and
 * status fields) so it can be passed between Android components as a Parcelable. The display time
 * is filled in lazily by getLastMessageStrTime from the numeric lastMessageTime. writeToParcel and
 * the Parcel constructor read and write the fields in one fixed order, and CREATOR rebuilds
 * instances from that stream.
 */
package com.evvalio.byod.portal.modellib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvalio.byod.portal.util.UtilDate;

public class AwsMessage implements Parcelable {


	/**
	 * The same field is reached through two getter/setter pairs,
	 * getAwsConversationId/setAwsConversationId and getAwsConversionId/setAwsConversionId, so
	 * either pair changes what the other returns.
	 */
	private String awsConversionId; // 对话id

	private String messageId;
	// 标题
	private String messageTitle;
	// 摘要
	private String messageContent;
	// 最后消息时间
	private Long lastMessageTime;
	// 最后消息时间
	private String lastMessageStrTime;
	// 类型
	private AwsConversationType awsConversionType;
	// 头像
	private String messagePortraitUrl;
	// 查看状态
	private boolean readed;

	private int msgType;


	private Long sentTime;

	private boolean isFirst;

	private String messageFrom;

	// 应用id
	private String appId;
	private String appName;

	//消息显示到消息概要的状态
	private String messageSystemContent;



	public String getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public Long getLastMessageTime() {
		return lastMessageTime;
	}

	public void setLastMessageTime(Long lastMessageTime) {
		this.lastMessageTime = lastMessageTime;
	}

	public boolean isReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public AwsConversationType getAwsConversationType() {
		return awsConversionType;
	}

	public boolean isFirst() {
		return isFirst;
	}


	public void setFirst(boolean first) {
		isFirst = first;
	}
	public void setAwsConversationType(AwsConversationType awsConversionType) {
		this.awsConversionType = awsConversionType;
	}

	public String getAwsConversationId() {
		return awsConversionId;
	}

	public void setAwsConversationId(String awsConversionId) {
		this.awsConversionId = awsConversionId;
	}

	/**
	 * When the cached string is null or "", it is built from lastMessageTime by
	 * UtilDate.getNewChatListTime and stored. Later calls return that stored value even if
	 * lastMessageTime changes, unless setLastMessageStrTime resets it to null or "".
	 */
	public String getLastMessageStrTime() {
		if (TextUtils.isEmpty(lastMessageStrTime)) {
			lastMessageStrTime = UtilDate.getNewChatListTime(lastMessageTime);
		}
		return lastMessageStrTime;
	}

	public void setLastMessageStrTime(String lastMessageStrTime) {
		this.lastMessageStrTime = lastMessageStrTime;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getMessagePortraitUrl() {
		return messagePortraitUrl;
	}

	public void setMessagePortraitUrl(String messagePortraitUrl) {
		this.messagePortraitUrl = messagePortraitUrl;
	}

	public String getMessageFrom() {
		return messageFrom;
	}

	public void setMessageFrom(String messageFrom) {
		this.messageFrom = messageFrom;
	}

	public Long getSentTime() {
		return sentTime;
	}

	public void setSentTime(Long sentTime) {
		this.sentTime = sentTime;
	}

	public AwsMessage() {
	}

	public String getAwsConversionId() {
		return awsConversionId;
	}

	public void setAwsConversionId(String awsConversionId) {
		this.awsConversionId = awsConversionId;
	}

	public AwsConversationType getAwsConversionType() {
		return awsConversionType;
	}

	public void setAwsConversionType(AwsConversationType awsConversionType) {
		this.awsConversionType = awsConversionType;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getMessageSystemContent() {
		return messageSystemContent;
	}

	public void setMessageSystemContent(String messageSystemContent) {
		this.messageSystemContent = messageSystemContent;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.awsConversionId);
		dest.writeString(this.messageId);
		dest.writeString(this.messageTitle);
		dest.writeString(this.messageContent);
		// writeValue keeps a null Long, and readValue in the constructor gives it back as null; a
		// plain writeLong could not.
		dest.writeValue(this.lastMessageTime);
		dest.writeString(this.lastMessageStrTime);
		// The enum is stored as its ordinal, with -1 for null. The reader maps it back through
		// values()[ordinal], so both sides depend on the same constant order.
		dest.writeInt(this.awsConversionType == null ? -1 : this.awsConversionType.ordinal());
		dest.writeString(this.messagePortraitUrl);
		// A boolean is written as one byte, 1 or 0, and read back as "byte != 0"; isFirst below
		// uses the same scheme.
		dest.writeByte(this.readed ? (byte) 1 : (byte) 0);
		dest.writeInt(this.msgType);
		dest.writeValue(this.sentTime);
		dest.writeByte(this.isFirst ? (byte) 1 : (byte) 0);
		dest.writeString(this.messageFrom);
		dest.writeString(this.appId);
		dest.writeString(this.appName);
		dest.writeString(this.messageSystemContent);
	}

	/**
	 * Rebuilds an instance by reading the values in the order writeToParcel wrote them; each read
	 * must stay paired with its write.
	 */
	protected AwsMessage(Parcel in) {
		this.awsConversionId = in.readString();
		this.messageId = in.readString();
		this.messageTitle = in.readString();
		this.messageContent = in.readString();
		this.lastMessageTime = (Long) in.readValue(Long.class.getClassLoader());
		this.lastMessageStrTime = in.readString();
		int tmpAwsConversionType = in.readInt();
		// -1 restores null. Any other value indexes values(), so 2 gives the third declared
		// constant.
		this.awsConversionType = tmpAwsConversionType == -1 ? null : AwsConversationType
				.values()[tmpAwsConversionType];
		this.messagePortraitUrl = in.readString();
		this.readed = in.readByte() != 0;
		this.msgType = in.readInt();
		this.sentTime = (Long) in.readValue(Long.class.getClassLoader());
		this.isFirst = in.readByte() != 0;
		this.messageFrom = in.readString();
		this.appId = in.readString();
		this.appName = in.readString();
		this.messageSystemContent = in.readString();
	}

	/**
	 * Android looks up this static CREATOR to turn a parcel back into an AwsMessage, or to
	 * allocate a typed array of them.
	 */
	public static final Creator<AwsMessage> CREATOR = new Creator<AwsMessage>() {
		@Override
		public AwsMessage createFromParcel(Parcel source) {
			return new AwsMessage(source);
		}

		@Override
		public AwsMessage[] newArray(int size) {
			return new AwsMessage[size];
		}
	};
}
