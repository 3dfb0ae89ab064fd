/*
 * Pairs a message head and title string with a Rong IM Conversation and makes the three
 * Parcelable. writeToParcel sends the two strings and then the conversation, and the Parcel
 * constructor reads them back in that same order.
 */
package com.evvalio.byod.portal.modellib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.Conversation;

public class SearchTop implements Parcelable {
    private String messageHead;
    private String messageTitle;
    private Conversation conversation;
    public String getMessageHead() {
        return messageHead;
    }

    public void setMessageHead(String messageHead) {
        this.messageHead = messageHead;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }


    public SearchTop() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.messageHead);
        dest.writeString(this.messageTitle);
        // writeParcelable stores the conversation's class name with its data; a null conversation
        // is allowed and reads back null.
        dest.writeParcelable(this.conversation, flags);
    }

    protected SearchTop(Parcel in) {
        this.messageHead = in.readString();
        this.messageTitle = in.readString();
        // Passes Conversation's class loader so the library type can be resolved when the object
        // is rebuilt in another component.
        this.conversation = in.readParcelable(Conversation.class.getClassLoader());
    }

    public static final Parcelable.Creator<SearchTop> CREATOR = new Parcelable.Creator<SearchTop>() {
        @Override
        public SearchTop createFromParcel(Parcel source) {
            return new SearchTop(source);
        }

        @Override
        public SearchTop[] newArray(int size) {
            return new SearchTop[size];
        }
    };
}
