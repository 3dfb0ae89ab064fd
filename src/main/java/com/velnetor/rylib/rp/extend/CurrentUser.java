/*
 * Reads the signed-in user from the IM client, then looks up their name and portrait in the IM
 * user cache by that id. Every getter returns a string and never null: a missing user, cache entry
 * or field all come back as "".
 */
package com.velnetor.rylib.rp.extend;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

/**
 * The user signed in to the IM service, as the wallet knows them: id, name and portrait. Name and
 * portrait come from the IM user cache and are "" while it holds no entry for the user.
 */
public class CurrentUser {

    /**
     * Returns "" when no user is connected.
     */
    public static String getUserId() {
        String userId = RongIMClient.getInstance().getCurrentUserId();
        // The client's id is normalised to "", so every caller can test length() instead of
        // checking for null.
        return userId == null ? "" : userId;
    }

    public static String getName() {
        UserInfo info = currentUserInfo();
        return info == null || info.getName() == null ? "" : info.getName();
    }

    public static String getUserIcon() {
        UserInfo info = currentUserInfo();
        // The portrait is kept as a Uri, so it is turned into its string form here.
        return info == null || info.getPortraitUri() == null ? "" : info.getPortraitUri().toString();
    }

    private static UserInfo currentUserInfo() {
        String userId = getUserId();
        // With no user connected the cache is not queried at all, and both getName and getUserIcon
        // then return "".
        return userId.length() == 0 ? null : RongUserInfoManager.getInstance().getUserInfo(userId);
    }
}
