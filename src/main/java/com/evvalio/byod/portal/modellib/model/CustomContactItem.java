/*
 * One name and value line of a contact card, carried inside ContactBean's parcel. first and last
 * are drawing flags only. Its parcel form is two strings and two bytes, in the order that
 * writeToParcel and the Parcel constructor share.
 */
package com.evvalio.byod.portal.modellib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One custom line of a contact card ("customInfo" from the server: itemName, itemValue); first
 * and last mark the rows that draw the card's top and bottom lines.
 */
public class CustomContactItem implements Parcelable {
    private String itemName;
    private String itemValue;
    private boolean first;
    private boolean last;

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

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemName);
        dest.writeString(itemValue);
        // Each flag is one byte, 1 or 0, and is read back as true for any non-zero byte.
        dest.writeByte(first ? (byte) 1 : (byte) 0);
        dest.writeByte(last ? (byte) 1 : (byte) 0);
    }

    /**
     * Must read in the same order as writeToParcel; ContactBean relies on this through CREATOR.
     */
    protected CustomContactItem(Parcel in) {
        itemName = in.readString();
        itemValue = in.readString();
        first = in.readByte() != 0;
        last = in.readByte() != 0;
    }

    /**
     * Used by ContactBean's createTypedArrayList to rebuild customInfo.
     */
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
