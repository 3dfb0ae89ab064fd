// Stand-in for the IM SDK's public-service profile (io.rong.imlib.model.PublicServiceProfile): a
// public service the user follows. The stand-in knows only what the app gave it: the id and type.
package io.rong.imlib.model;

import android.net.Uri;

public class PublicServiceProfile {
    private final Conversation.PublicServiceType publicServiceType;
    private final String targetId;
    private final String name;
    private final Uri portraitUri;
    private final boolean follow;

    public PublicServiceProfile(Conversation.PublicServiceType publicServiceType, String targetId, String name, Uri portraitUri, boolean follow) {
        this.publicServiceType = publicServiceType;
        this.targetId = targetId;
        this.name = name;
        this.portraitUri = portraitUri;
        this.follow = follow;
    }

    public Conversation.PublicServiceType getPublicServiceType() {
        return publicServiceType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getName() {
        return name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }

    public boolean isFollow() {
        return follow;
    }
}
