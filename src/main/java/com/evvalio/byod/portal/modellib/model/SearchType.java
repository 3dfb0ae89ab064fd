/*
 * Carries one messagCat string as a Parcelable, sending that single string in writeToParcel and
 * reading it back in the Parcel constructor.
 */
package com.evvalio.byod.portal.modellib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchType implements Parcelable {
    private String messagCat;
    public String getMessagCat() {
        return messagCat;
    }

    public void setMessagCat(String messagCat) {
        this.messagCat = messagCat;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null is allowed here; readString in the Parcel constructor returns it as null.
        dest.writeString(this.messagCat);
    }

    public SearchType() {
    }

    protected SearchType(Parcel in) {
        // Reads the only value written, so any new field must be added to both methods in the same
        // position.
        this.messagCat = in.readString();
    }

    public static final Parcelable.Creator<SearchType> CREATOR = new Parcelable.Creator<SearchType>() {
        @Override
        public SearchType createFromParcel(Parcel source) {
            return new SearchType(source);
        }

        @Override
        public SearchType[] newArray(int size) {
            return new SearchType[size];
        }
    };
}
