/*
 * Models one entry of the app portal grid: an app or web link with its metadata, download state
 * and install flags, plus string and integer codes for the kinds of grid item. Identity for equals
 * and hashCode is the appId alone, while uniqueInt gives a number per object. Changing state or
 * installed through the normal setters sends an ItemChange to the LocalAppManager singleton, but
 * only when that manager holds this item; the WithoutNotify setters change the field silently.
 * Instances move as a Parcel, through Java serialization, and as fastjson JSON through
 * toJsonObject and fromJSON.
 */
package com.evvalio.byod.portal.modellib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvalio.byod.portal.modellib.common.ItemChange;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 应用实体类
 *
 */
public class AppItem implements Parcelable, Serializable {

    //TYPE_APP 应用
    public final static String TYPE_APP = "APP_";
    //TYPE_APP 网址
    public final static String TYPE_WEB = "WEB_";
    //占位符
    public final static String TYPE_MARGIN = "MARGIN_";
    //工作白板
    public final static String TYPE_BANNER = "BANNER_";
    //分隔符
    public final static String TYPE_CATEGORY = "CAT_";
    //常用
    public final static String TYPE_APP_COMMON = "COMMON_";
    //TYPE_APP 更多
    public final static String TYPE_MORE = "MORE_";

    public final static String TYPE_FIRST_CATEGORY = "first_cat_";

    /**
     * Eight integer codes from 130 through 137, each distinct, one per kind of item.
     */
    public static final int TYPE_INT_APP = 130;
    public static final int TYPE_INT_BANNER = 131;
    public static final int TYPE_INT_CATEGORY = 132;
    public static final int TYPE_INT_MARGIN = 133;
    public static final int TYPE_INT_WWB = 134;
    public static final int TYPE_INT_MORE = 135;
    public static final int TYPE_INT_COMMON = 136;

    public static final int TYPE_INT_FIRSTCATEGORY = 137;
    /**
     * Values held in state. No value 1 is defined, and only DOWNLOADING, DOWNLOAD_PAUSE and
     * DOWNLOAD_COMPLETE have query methods below.
     */
    public final static int STATE_NORMAL = 0;
    public final static int STATE_DOWNLOADING = 2;
    public final static int STATE_DOWNLOAD_PAUSE = 3;
    public final static int STATE_DOWNLOAD_COMPLETE = 4;
    public final static int STATE_DOWNLOAD_FAILED = 5;

    private String appId;
    private String realAppId;//实体应用的ID
    private String name;
    private String description;
    private String iconUrl;
    private String downloadUrl;
    /**
     * Held as a long, so values past Integer.MAX_VALUE fit.
     */
    private long size;
    private String version;

    private boolean sso;//是否免登录,默认不免登陆
    private boolean cascadeRemove;//应用删除资源列(包括蒲公英)也一并删除
    private boolean autoDistribute;//应用是否进行蒲公英分发

    /**
     * One of the STATE_ constants. A new item starts at 0, which is STATE_NORMAL.
     */
    private int state;
    private String gene;//基因
    private String imageUrl;//应用的placeHolder图片地址
    private String resourceType;//应用资源类型,TEMPLATE（模板）
    private String recylerItemType; //Recycler列表Item类型
    private String category; //分类别
    /**
     * Changed through setInstalled, which notifies, or through setInstalledWithoutNotify, which
     * does not.
     */
    private boolean installed;
    private boolean html5;
    private boolean isPause;
    private String pauseErrorMessage;
    private boolean isUninstall;
    /**
     * Marked transient, so Java serialization leaves upgrade and newVersion out. writeToParcel
     * also skips them, so a copy made either way comes back with upgrade false and newVersion
     * null.
     */
    private transient boolean upgrade;
    private transient String newVersion;
    private String uninstallErrorMessage;

    /**
     * Public no-arg constructor, used for plain creation and available to fastjson parsing in
     * fromJSON and AppPage.fromJSON. The Parcel constructor is separate.
     */
    public AppItem() {
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Each check compares state to one constant. An item in STATE_NORMAL or STATE_DOWNLOAD_FAILED
     * answers false to all three.
     */
    public boolean isDownloading() {
        return state == STATE_DOWNLOADING;
    }

    public boolean isDownloadPause() {
        return state == STATE_DOWNLOAD_PAUSE;
    }

    public boolean isDownloadComplete() {
        return state == STATE_DOWNLOAD_COMPLETE;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        // The field is written before the lookup, so listeners that read this item during the
        // notification see the new value.
        this.installed = installed;
        // Notifies only when containsApp finds this item, and then sends an ItemChange with code
        // 3. An item that has not been added to the manager changes silently.
        if (LocalAppManager.getInstance().containsApp(this)) {
            LocalAppManager.getInstance().notifyDataSetChanged(new ItemChange(this, 3));
        }
    }

    /**
     * Same field write as setInstalled, with no LocalAppManager lookup and no notification.
     */
    public void setInstalledWithoutNotify(boolean installed) {
        this.installed = installed;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        // Same rule as setInstalled: the value is written first, and the notification with code 3
        // goes out only if the manager contains this item.
        this.state = state;
        if (LocalAppManager.getInstance().containsApp(this)) {
            LocalAppManager.getInstance().notifyDataSetChanged(new ItemChange(this, 3));
        }
    }

    /**
     * Writes state without asking LocalAppManager and without notifying it.
     */
    public void setStateWithoutNotify(int state) {
        this.state = state;
    }


    public boolean isUpgrade() {
        return upgrade;
    }

    public void setUpgrade(boolean upgrade) {
        this.upgrade = upgrade;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public boolean isSso() {
        return sso;
    }

    public void setSso(boolean sso) {
        this.sso = sso;
    }

    public boolean isCascadeRemove() {
        return cascadeRemove;
    }

    public void setCascadeRemove(boolean cascadeRemove) {
        this.cascadeRemove = cascadeRemove;
    }


    public boolean isAutoDistribute() {
        return autoDistribute;
    }

    public void setAutoDistribute(boolean autoDistribute) {
        this.autoDistribute = autoDistribute;
    }

    public String getRealAppId() {
        return realAppId;
    }

    public void setRealAppId(String realAppId) {
        this.realAppId = realAppId;
    }

    public String getGene() {
        return gene;
    }

    public void setGene(String gene) {
        this.gene = gene;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getRecylerItemType() {
        return recylerItemType;
    }

    public void setRecylerItemType(String recylerItemType) {
        this.recylerItemType = recylerItemType;
    }

    public String getCategory() {
        // A null category is reported as an empty string, so callers can compare it without a null
        // check. The field itself stays null, and the Parcel carries it as null.
        return category != null ? category : "";
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public JSONObject toJsonObject() {
        // Builds the JSON through fastjson's bean mapping from getter values, so a null category
        // comes out as an empty string.
        return (JSONObject) JSONObject.toJSON(this);
    }

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean isPause) {
        this.isPause = isPause;
    }

    public boolean isUninstall() {
        return isUninstall;
    }

    public void setUninstall(boolean isUninstall) {
        this.isUninstall = isUninstall;
    }

    public String getPauseErrorMessage() {
        return pauseErrorMessage;
    }

    public void setPauseErrorMessage(String pauseErrorMessage) {
        this.pauseErrorMessage = pauseErrorMessage;
    }

    public String getUninstallErrorMessage() {
        return uninstallErrorMessage;
    }

    public void setUninstallErrorMessage(String uninstallErrorMessage) {
        this.uninstallErrorMessage = uninstallErrorMessage;
    }

    /**
     * json对象 转为 AppItem
     */
    public static AppItem fromJSON(JSONObject jsonObject) {

        // Serializes the given object to a string and parses that string back as an AppItem. A
        // null jsonObject throws NullPointerException before any parsing.
        return JSONObject.parseObject(jsonObject.toJSONString(), AppItem.class);
    }


    @Override
    public boolean equals(Object o) {
        if (o instanceof AppItem) {
            AppItem appItem = (AppItem) o;
            // Equal only when both appIds are non-null and equal. An item with a null appId is
            // unequal to everything, including itself, so list removal by object can never match
            // it.
            return appItem.getAppId() != null && getAppId() != null && appItem.getAppId().equals(getAppId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the hash comes from appId alone and is 0 when appId is null. For
        // example, two items with appId "x" land in the same hash bucket.
        return getAppId() != null ? getAppId().hashCode() : 0;
    }

    public int uniqueInt() {
        // Object's identity hash, since AppItem has no other superclass. Two items with the same
        // appId usually get different numbers here, so this gives a number per instance rather
        // than per app.
        return super.hashCode();
    }

    public boolean isHtml5() {
        return html5;
    }

    public void setHtml5(boolean html5) {
        this.html5 = html5;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is a contract with the Parcel constructor. Each value must be read back
        // in exactly this sequence, so a new field must go into both places at the same position.
        dest.writeString(this.appId);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.iconUrl);
        dest.writeString(this.downloadUrl);
        dest.writeLong(this.size);
        dest.writeString(this.version);
        dest.writeInt(this.state);
        // Each boolean travels as one byte, 1 for true and 0 for false.
        dest.writeByte(this.installed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.html5 ? (byte) 1 : (byte) 0);
        dest.writeByte(this.sso ? (byte) 1 : (byte) 0);
        dest.writeByte(this.cascadeRemove ? (byte) 1 : (byte) 0);
        dest.writeByte(this.autoDistribute ? (byte) 1 : (byte) 0);
        dest.writeString(this.realAppId);
        dest.writeString(this.gene);
        dest.writeString(this.imageUrl);
        dest.writeString(this.resourceType);
        dest.writeString(this.recylerItemType);
        dest.writeString(this.category);
        dest.writeByte(isPause ? (byte) 0x01 : (byte) 0x00);
        dest.writeString(this.pauseErrorMessage);
        dest.writeByte(isUninstall ? (byte) 0x01 : (byte) 0x00);
        dest.writeString(this.uninstallErrorMessage);
    }

    protected AppItem(Parcel in) {
        // Reads fields in the same order as writeToParcel, and any nonzero byte counts as true.
        this.appId = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.iconUrl = in.readString();
        this.downloadUrl = in.readString();
        this.size = in.readLong();
        this.version = in.readString();
        this.state = in.readInt();
        this.installed = in.readByte() != 0;
        this.html5 = in.readByte() != 0;
        this.sso = in.readByte() != 0;
        this.cascadeRemove = in.readByte() != 0;
        this.autoDistribute = in.readByte() != 0;
        this.realAppId = in.readString();
        this.gene = in.readString();
        this.imageUrl = in.readString();
        this.resourceType = in.readString();
        this.recylerItemType = in.readString();
        this.category = in.readString();
        this.isPause = in.readByte() != 0x00;
        this.pauseErrorMessage = in.readString();
        this.isUninstall = in.readByte() != 0x00;
        this.uninstallErrorMessage = in.readString();
    }

    /**
     * Creator the Android Parcel framework calls to rebuild single items and typed arrays.
     */
    public static final Parcelable.Creator<AppItem> CREATOR = new Parcelable.Creator<AppItem>() {
        @Override
        public AppItem createFromParcel(Parcel source) {
            return new AppItem(source);
        }

        @Override
        public AppItem[] newArray(int size) {
            return new AppItem[size];
        }
    };
}
