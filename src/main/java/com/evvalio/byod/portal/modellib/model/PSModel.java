/*
 * Holds one record of fourteen string and int fields with getters and setters, and lets Android
 * pass it between components as a Parcelable. writeToParcel flattens every field in a fixed order,
 * and the protected Parcel constructor, reached through CREATOR, reads them back in that same
 * order, so the two lists must stay aligned whenever a field is added or moved.
 */
package com.evvalio.byod.portal.modellib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PSModel implements Parcelable{
    /**
     * Held as an int, not a boolean, and sent with writeInt, so any integer value survives a round
     * trip; bMenu and bOpen work the same way.
     */
    private int bActive;
    private int bMenu;
    private String createDate;
    private String description;
    private String fileName;
    private String id;
    private String name;
    private String scope;
    private String appLogo;
    private String publicServiceId;

    private String appMobileLogo;
    private int bOpen;
    private String manager;

    private String mcId;

    public int getBActive() {
        return bActive;
    }

    public void setBActive(int bActive) {
        this.bActive = bActive;
    }

    public int getBMenu() {
        return bMenu;
    }

    public void setBMenu(int bMenu) {
        this.bMenu = bMenu;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public String getPublicServiceId() {
        return publicServiceId;
    }

    public void setPublicServiceId(String publicServiceId) {
        this.publicServiceId = publicServiceId;
    }

    /**
     * Leaves every String null and every int 0; callers fill the fields through the setters.
     */
    public PSModel() {
    }

    public String getAppMobileLogo() {
        return appMobileLogo;
    }

    public void setAppMobileLogo(String appMobileLogo) {
        this.appMobileLogo = appMobileLogo;
    }

    public int getBOpen() {
        return bOpen;
    }

    public void setBOpen(int bOpen) {
        this.bOpen = bOpen;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getMcId() {
        return mcId;
    }

    public void setMcId(String mcId) {
        this.mcId = mcId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor or other special object that needs a
        // flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three ints sit at positions 1, 2 and 12 of the stream; inserting a field here
        // without the same insert in the Parcel constructor shifts every later read onto the wrong
        // value.
        dest.writeInt(this.bActive);
        dest.writeInt(this.bMenu);
        // writeString accepts null and readString gives null back, so unset String fields
        // round-trip as null.
        dest.writeString(this.createDate);
        dest.writeString(this.description);
        dest.writeString(this.fileName);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.scope);
        dest.writeString(this.appLogo);
        dest.writeString(this.publicServiceId);
        dest.writeString(this.appMobileLogo);
        dest.writeInt(this.bOpen);
        dest.writeString(this.manager);
        dest.writeString(this.mcId);
    }

    /**
     * Android finds this static field by name when unparcelling, so it must stay public static
     * final and keep the name CREATOR.
     */
    public static final Parcelable.Creator<PSModel> CREATOR = new Parcelable.Creator<PSModel>() {
        @Override
        public PSModel createFromParcel(Parcel source) {
            return new PSModel(source);
        }

        @Override
        public PSModel[] newArray(int size) {
            // Returns an array of nulls of the requested size, used when a whole array of PSModel
            // is unparcelled.
            return new PSModel[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel wrote: two ints, nine strings, one int, then two
     * strings.
     */
    protected PSModel(Parcel in) {
        this.bActive = in.readInt();
        this.bMenu = in.readInt();
        this.createDate = in.readString();
        this.description = in.readString();
        this.fileName = in.readString();
        this.id = in.readString();
        this.name = in.readString();
        this.scope = in.readString();
        this.appLogo = in.readString();
        this.publicServiceId = in.readString();
        this.appMobileLogo = in.readString();
        this.bOpen = in.readInt();
        this.manager = in.readString();
        this.mcId = in.readString();
    }
}
