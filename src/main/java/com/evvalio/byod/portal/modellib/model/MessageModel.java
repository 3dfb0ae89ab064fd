/*
 * Builds notification records from server JSON and moves them between components as parcels.
 * createFromJson fills every server field but leaves appItem and first unset. appItem is attached
 * afterwards through setAppItem and travels inside the parcel as a nested Parcelable.
 * writeToParcel and the Parcel constructor share one field order that both must keep, and CREATOR
 * routes parcels to that constructor.
 */
package com.evvalio.byod.portal.modellib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

/**
 * A system notification as the message centre keeps it: id, the app it comes from (appId,
 * appName, iconUrl, mobileAppId), title, content (JSON text), status (1 read, 2 unread), type
 * (2 app update, 3 notice with a body of its own), time and sender. The server sends it under
 * the same names, msgTime in milliseconds.
 */
public class MessageModel implements Parcelable {
    private String id;
    private String appId;
    private String appName;
    private String iconUrl;
    private String mobileAppId;
    private String msgTitle;
    private String msgContent;
    private int msgStatus;
    private int msgType;
    private Date msgTime;
    private String msgFrom;
    /**
     * Not in the server JSON. When set, it is written into the parcel as a nested Parcelable, and
     * a null value comes back from the round trip as null.
     */
    private AppItem appItem;
    private boolean first;

    public MessageModel() {
    }

    /**
     * Reads each key by name. fastjson's getString gives null for a missing key, while getIntValue
     * and getLongValue give 0. So a missing msgStatus or msgType becomes 0, which is neither of
     * the documented values, and a missing msgTime becomes the epoch instant rather than null.
     */
    public static MessageModel createFromJson(JSONObject json) {
        MessageModel model = new MessageModel();
        model.setId(json.getString("id"));
        model.setAppId(json.getString("appId"));
        model.setAppName(json.getString("appName"));
        model.setIconUrl(json.getString("iconUrl"));
        model.setMobileAppId(json.getString("mobileAppId"));
        model.setMsgTitle(json.getString("msgTitle"));
        model.setMsgContent(json.getString("msgContent"));
        model.setMsgStatus(json.getIntValue("msgStatus"));
        model.setMsgType(json.getIntValue("msgType"));
        // msgTime arrives as milliseconds since the epoch; for example, 1000 becomes new
        // Date(1000), one second after the epoch.
        model.setMsgTime(new Date(json.getLongValue("msgTime")));
        model.setMsgFrom(json.getString("msgFrom"));
        return model;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getMobileAppId() {
        return mobileAppId;
    }

    public void setMobileAppId(String mobileAppId) {
        this.mobileAppId = mobileAppId;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public Date getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(Date msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgFrom() {
        return msgFrom;
    }

    public void setMsgFrom(String msgFrom) {
        this.msgFrom = msgFrom;
    }

    public AppItem getAppItem() {
        return appItem;
    }

    public void setAppItem(AppItem appItem) {
        this.appItem = appItem;
    }

    public boolean isFirst() {
        return first;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(appId);
        dest.writeString(appName);
        dest.writeString(iconUrl);
        dest.writeString(mobileAppId);
        dest.writeString(msgTitle);
        dest.writeString(msgContent);
        dest.writeInt(msgStatus);
        dest.writeInt(msgType);
        // A null time is written as -1 and read back as null. createFromJson never leaves the time
        // null, but setMsgTime(null) can.
        dest.writeLong(msgTime == null ? -1 : msgTime.getTime());
        dest.writeString(msgFrom);
        // flags is passed on so that the nested AppItem is written under the same write flags as
        // this message.
        dest.writeParcelable(appItem, flags);
        dest.writeByte(first ? (byte) 1 : (byte) 0);
    }

    /**
     * Mirrors writeToParcel field for field; adding a field on one side only would shift every
     * later read.
     */
    protected MessageModel(Parcel in) {
        id = in.readString();
        appId = in.readString();
        appName = in.readString();
        iconUrl = in.readString();
        mobileAppId = in.readString();
        msgTitle = in.readString();
        msgContent = in.readString();
        msgStatus = in.readInt();
        msgType = in.readInt();
        long time = in.readLong();
        msgTime = time == -1 ? null : new Date(time);
        msgFrom = in.readString();
        // The class loader lets the platform find AppItem's creator when it rebuilds the nested
        // object.
        appItem = in.readParcelable(AppItem.class.getClassLoader());
        first = in.readByte() != 0;
    }

    public static final Parcelable.Creator<MessageModel> CREATOR = new Parcelable.Creator<MessageModel>() {
        @Override
        public MessageModel createFromParcel(Parcel source) {
            return new MessageModel(source);
        }

        @Override
        public MessageModel[] newArray(int size) {
            return new MessageModel[size];
        }
    };
}
