/*
 * Carries one delegation record as a Parcelable: the delegate user's name, id, position and
 * department, the applying user, a reason, an id, and begin/end times as longs with string
 * aliases. The getters for user id, position, department and reason turn null into "".
 * writeToParcel writes "" for those four fields and the user name when they are empty. After a
 * parcel round trip, those five fields are therefore "" rather than null.
 */
package com.evvalio.byod.portal.modellib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Delegate implements Parcelable {

    public static final Creator<Delegate> CREATOR = new Creator<Delegate>() {
        @Override
        public Delegate createFromParcel(Parcel source) {
            return new Delegate(source);
        }

        @Override
        public Delegate[] newArray(int size) {
            return new Delegate[size];
        }
    };

    private String delegateUserName;
    private String applyUser;
    private String delegateUserId;
    private String delegateUserPosition;
    private String delegateUserDepartment;
    private String delegateReason;
    private String id;
    // 辅助字段
    private String endTimeAlias;
    private long beginTime;
    private long endTime;
    private String beginTimeAlias;

    public String getDelegateUserName() {
        return delegateUserName;
    }

    public void setDelegateUserName(String delegateUserName) {
        this.delegateUserName = delegateUserName;
    }

    public String getApplyUser() {
        return applyUser;
    }

    public void setApplyUser(String applyUser) {
        this.applyUser = applyUser;
    }

    public String getDelegateUserId() {
        // Returns "" instead of null, so callers can use the value without a null check. The
        // position, department and reason getters do the same, while getDelegateUserName,
        // getApplyUser and getId may still return null.
        return null == delegateUserId ? "" : delegateUserId;
    }

    public void setDelegateUserId(String delegateUserId) {
        this.delegateUserId = delegateUserId;
    }

    public String getDelegateUserPosition() {
        return null == delegateUserPosition ? "" : delegateUserPosition;
    }

    public void setDelegateUserPosition(String delegateUserPosition) {
        this.delegateUserPosition = delegateUserPosition;
    }

    public String getDelegateUserDepartment() {
        return null == delegateUserDepartment ? "" : delegateUserDepartment;
    }

    public void setDelegateUserDepartment(String delegateUserDepartment) {
        this.delegateUserDepartment = delegateUserDepartment;
    }

    public String getDelegateReason() {
        return null == delegateReason ? "" : delegateReason;
    }

    public void setDelegateReason(String delegateReason) {
        this.delegateReason = delegateReason;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Delegate() {
    }

    public String getEndTimeAlias() {
        return endTimeAlias;
    }

    public void setEndTimeAlias(String endTimeAlias) {
        this.endTimeAlias = endTimeAlias;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getBeginTimeAlias() {
        return beginTimeAlias;
    }

    public void setBeginTimeAlias(String beginTimeAlias) {
        this.beginTimeAlias = beginTimeAlias;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (TextUtils.isEmpty(delegateUserName)) {
            dest.writeString("");
        } else {
            dest.writeString(this.delegateUserName);
        }
        dest.writeString(this.applyUser);
        if (TextUtils.isEmpty(delegateUserId)) {
            dest.writeString("");
        } else {
            dest.writeString(this.delegateUserId);
        }
        if (TextUtils.isEmpty(delegateUserPosition)) {
            dest.writeString("");
        } else {
            dest.writeString(this.delegateUserPosition);
        }

        if (TextUtils.isEmpty(delegateUserDepartment)) {
            dest.writeString("");
        } else {
            dest.writeString(this.delegateUserDepartment);
        }
        if (TextUtils.isEmpty(delegateReason)) {
            dest.writeString("");
        } else {
            dest.writeString(this.delegateReason);
        }
        dest.writeString(this.id);
        dest.writeString(this.endTimeAlias);
        // beginTime and endTime are primitives, so an unset value is written and read back as 0.
        dest.writeLong(this.beginTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.beginTimeAlias);
    }

    /**
     * Reads the values in the order writeToParcel wrote them.
     */
    protected Delegate(Parcel in) {
        this.delegateUserName = in.readString();
        this.applyUser = in.readString();
        this.delegateUserId = in.readString();
        this.delegateUserPosition = in.readString();
        this.delegateUserDepartment = in.readString();
        this.delegateReason = in.readString();
        this.id = in.readString();
        this.endTimeAlias = in.readString();
        this.beginTime = in.readLong();
        this.endTime = in.readLong();
        this.beginTimeAlias = in.readString();
    }
}
