/*
 * Holds a label and its value as two strings and parcels them in the fixed order itemName, then
 * itemValue, which the Parcel constructor reads back in the same order. ContactBean parcels a list
 * of these through CREATOR.
 */
package com.evvalio.modules.choosepersonmodule.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One custom line of a picked contact's card ("customInfo": itemName, itemValue).
 */
public class CustomContactItem implements Parcelable {
    private String itemName;
    private String itemValue;

    public CustomContactItem() {
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null strings pass through: writeString records null and readString gives it back, so an item
     * with no value stays without one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemName);
        dest.writeString(itemValue);
    }

    protected CustomContactItem(Parcel in) {
        itemName = in.readString();
        itemValue = in.readString();
    }

    public static final Parcelable.Creator<CustomContactItem> CREATOR = new Parcelable.Creator<CustomContactItem>() {
        @Override
        public CustomContactItem createFromParcel(Parcel source) {
            return new CustomContactItem(source);
        }

        @Override
        public CustomContactItem[] newArray(int size) {
            return new CustomContactItem[size];
        }
    };
}
