/*
 * Callback that delivers a refreshed UserInfo object to an implementer.
 */
package com.evvalio.byod.portal.modelkit.common.listener;

import io.rong.imlib.model.UserInfo;

public interface UserInfoCallback {

    void onUserInfoRefresh(UserInfo userInfo);

}
