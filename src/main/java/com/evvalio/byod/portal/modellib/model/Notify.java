/*
 * Links a message id to an integer notification id and a send time, and can be passed as a
 * Parcelable. Two instances are equal by message id alone. writeToParcel and the Parcel
 * constructor share one field order.
 */
package com.evvalio.byod.portal.modellib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Notify implements Parcelable {

    public static final Creator<Notify> CREATOR = new Creator<Notify>() {
        @Override
        public Notify createFromParcel(Parcel source) {
            return new Notify(source);
        }

        @Override
        public Notify[] newArray(int size) {
            return new Notify[size];
        }
    };
    private String messageId;
    private int notifyId;
    private long sendTIme;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public long getSendTIme() {
        return sendTIme;
    }

    public void setSendTIme(long sendTIme) {
        this.sendTIme = sendTIme;
    }

    public Notify() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        boolean b = false;
        if (o instanceof Notify) {
            Notify item = (Notify) o;
            if (item.getMessageId() != null && this.getMessageId() != null) {
                b = item.getMessageId().equals(this.getMessageId());
            }
        }
        return b;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.messageId);
        dest.writeInt(this.notifyId);
        dest.writeLong(this.sendTIme);
    }

    protected Notify(Parcel in) {
        this.messageId = in.readString();
        this.notifyId = in.readInt();
        this.sendTIme = in.readLong();
    }
}
