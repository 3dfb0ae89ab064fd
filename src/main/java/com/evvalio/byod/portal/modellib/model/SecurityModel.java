/*
 * Holds the results of device security checks, three boolean flags with three descriptive strings,
 * and makes them Parcelable. Fields are set through setters after the default constructor, and
 * writeToParcel flattens them in declaration order, which the Parcel constructor reads back in the
 * same order.
 */
package com.evvalio.byod.portal.modellib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: 安全检测类
 */

public class SecurityModel implements Parcelable{
    /**
     * 是否校验密码环境
     */
    private boolean checkPassword;
    /**
     * 密码环境检测信息描述
     */
    private String checkPasswordInfo;
    /**
     * 是否设备已ROOT
     */
    private boolean deviceRootable;
    /**
     * 是否APP在ROOT设备中运行
     */
    private boolean appRoot;
    /**
     * ROOT检测信息描述
     */
    private String rootInfo;
    /**
     * 检测结果
     */
    private String resultInfo;

    public boolean isCheckPassword() {
        return checkPassword;
    }

    public void setCheckPassword(boolean checkPassword) {
        this.checkPassword = checkPassword;
    }

    public boolean isDeviceRootable() {
        return deviceRootable;
    }

    public void setDeviceRootable(boolean deviceRootable) {
        this.deviceRootable = deviceRootable;
    }

    public boolean isAppRoot() {
        return appRoot;
    }

    public void setAppRoot(boolean appRoot) {
        this.appRoot = appRoot;
    }

    public String getCheckPasswordInfo() {
        return checkPasswordInfo;
    }

    public void setCheckPasswordInfo(String checkPasswordInfo) {
        this.checkPasswordInfo = checkPasswordInfo;
    }

    public String getRootInfo() {
        return rootInfo;
    }

    public void setRootInfo(String rootInfo) {
        this.rootInfo = rootInfo;
    }

    public String getResultInfo() {
        return resultInfo;
    }
    public void setResultInfo(String resultInfo) {
        this.resultInfo = resultInfo;
    }

    /**
     * Leaves all three flags false and all three strings null until the setters run.
     */
    public SecurityModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean takes one byte, 1 for true or 0 for false; reading treats any non-zero byte
        // as true.
        dest.writeByte(this.checkPassword ? (byte) 1 : (byte) 0);
        dest.writeString(this.checkPasswordInfo);
        dest.writeByte(this.deviceRootable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.appRoot ? (byte) 1 : (byte) 0);
        dest.writeString(this.rootInfo);
        dest.writeString(this.resultInfo);
    }

    /**
     * The order is byte, string, byte, byte, string, string; changing one side without the other
     * shifts every later read onto the wrong value.
     */
    protected SecurityModel(Parcel in) {
        this.checkPassword = in.readByte() != 0;
        this.checkPasswordInfo = in.readString();
        this.deviceRootable = in.readByte() != 0;
        this.appRoot = in.readByte() != 0;
        this.rootInfo = in.readString();
        this.resultInfo = in.readString();
    }

    public static final Parcelable.Creator<SecurityModel> CREATOR = new Parcelable.Creator<SecurityModel>() {
        @Override
        public SecurityModel createFromParcel(Parcel source) {
            return new SecurityModel(source);
        }

        @Override
        public SecurityModel[] newArray(int size) {
            return new SecurityModel[size];
        }
    };
}
