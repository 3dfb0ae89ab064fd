/*
 * Carries the registered device's identity and its login-time status between components and across
 * process recreation. Callers fill it through setters. writeToParcel flattens it in a fixed field
 * order, the Parcel constructor reads it back in that same order, and CREATOR hands parcels to
 * that constructor. The nullable registration date travels as a long, with -1 standing for null.
 */
package com.evvalio.byod.portal.modellib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * This device as the portal registers it: id, brand, model, type (1 phone, 2 tablet), OS name,
 * whether it is a tablet, and what the server says of it at login (asset type: 1 personal, else
 * company; registration date). Parcelable, so that the session survives the process being
 * recreated.
 */
public class Device implements Parcelable {
    private String deviceId;
    private String deviceBrand;
    private String deviceModel;
    /**
     * A plain int: 1 and 2 are the values the class comment names, and an unset field holds 0.
     */
    private int deviceType;
    private String osName;
    /**
     * Set separately from deviceType, so this class does not keep the two consistent with each
     * other.
     */
    private boolean table;
    private int assetType;
    private Date registerDate;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public boolean isTable() {
        return table;
    }

    public void setTable(boolean table) {
        this.table = table;
    }

    public int getAssetType() {
        return assetType;
    }

    public void setAssetType(int assetType) {
        this.assetType = assetType;
    }

    public Date getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(Date registerDate) {
        this.registerDate = registerDate;
    }

    public Device() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(deviceBrand);
        dest.writeString(deviceModel);
        dest.writeInt(deviceType);
        dest.writeString(osName);
        dest.writeByte(table ? (byte) 1 : (byte) 0);
        dest.writeInt(assetType);
        // A Date can't be written to a parcel directly, so it goes as epoch milliseconds, and a
        // null date is written as -1 so the reader can tell it apart. For example, new Date(1000)
        // writes 1000 and reads back as new Date(1000).
        dest.writeLong(registerDate == null ? -1 : registerDate.getTime());
    }

    /**
     * Must read in writeToParcel's order: three strings, an int, a string, a byte, an int and a
     * long.
     */
    protected Device(Parcel in) {
        deviceId = in.readString();
        deviceBrand = in.readString();
        deviceModel = in.readString();
        deviceType = in.readInt();
        osName = in.readString();
        table = in.readByte() != 0;
        assetType = in.readInt();
        long time = in.readLong();
        // Maps the -1 marker back to null, undoing what writeToParcel wrote for a missing date.
        registerDate = time == -1 ? null : new Date(time);
    }

    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel source) {
            return new Device(source);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
