/*
 * Carries a single messagCat string and makes it Parcelable, writing and reading that one string
 * through writeToParcel and the Parcel constructor.
 */
package com.evvalio.byod.portal.modellib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchMargin implements Parcelable {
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
        // A null messagCat is written as null, and readString gives null back.
        dest.writeString(this.messagCat);
    }

    public SearchMargin() {
    }

    protected SearchMargin(Parcel in) {
        // Must read exactly the one string writeToParcel wrote; adding a field means adding it to
        // both at the same position.
        this.messagCat = in.readString();
    }

    public static final Parcelable.Creator<SearchMargin> CREATOR = new Parcelable.Creator<SearchMargin>() {
        @Override
        public SearchMargin createFromParcel(Parcel source) {
            return new SearchMargin(source);
        }

        @Override
        public SearchMargin[] newArray(int size) {
            return new SearchMargin[size];
        }
    };
}
