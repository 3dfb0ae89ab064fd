/*
 * Describes one app's cached files for a cache cleanup list: the app id, name and icon, a file
 * path, the total size, and an h5Cache flag. Equality rests only on a non-null appId, so two
 * entries for the same app compare equal whatever their path or size. As a Parcelable, it writes
 * and reads its fields in one fixed order.
 */
package com.evvalio.byod.portal.modellib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用来存清理缓存
 *
 */
public class AwsFile implements Parcelable {

    public AwsFile() {
    }

    private String appId;
    private String filePath;
    private String appIcon;
    private String appName;
    private long totalSize;
    private boolean h5Cache;


    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public boolean isH5Cache() {
        return h5Cache;
    }

    public void setH5Cache(boolean h5Cache) {
        this.h5Cache = h5Cache;
    }

    /**
     * 2个AwsFile的appId都不为空且相同时才相等
     */

    @Override
    public boolean equals(Object obj) {
        // Entries with a null appId never compare equal, even to themselves, so list remove or
        // contains cannot find them.
        if (obj instanceof AwsFile) {
            AwsFile file = (AwsFile) obj;
            return file.getAppId() != null && getAppId() != null && file.getAppId().equals(getAppId());
        }
        return false;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order appId, appName, appIcon, filePath, totalSize, h5Cache differs from the field
        // declaration order. The Parcel constructor must read in this same order, or the strings
        // land in the wrong fields.
        dest.writeString(this.appId);
        dest.writeString(this.appName);
        dest.writeString(this.appIcon);
        dest.writeString(this.filePath);
        dest.writeLong(this.totalSize);
        dest.writeByte(this.h5Cache ? (byte) 1 : (byte) 0);
    }

    protected AwsFile(Parcel in) {
        this.appId = in.readString();
        this.appName = in.readString();
        this.appIcon = in.readString();
        this.filePath = in.readString();
        this.totalSize = in.readLong();
        // Any nonzero byte is read as true.
        this.h5Cache = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AwsFile> CREATOR = new Parcelable.Creator<AwsFile>() {
        @Override
        public AwsFile createFromParcel(Parcel source) {
            return new AwsFile(source);
        }

        @Override
        public AwsFile[] newArray(int size) {
            return new AwsFile[size];
        }
    };
}
