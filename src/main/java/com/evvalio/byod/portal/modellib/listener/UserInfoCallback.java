/*
 * Receives a refreshed UserInfo object from cached user information.
 */
package com.evvalio.byod.portal.modellib.listener;

import io.rong.imlib.model.UserInfo;

/**
 * 时讯缓存用户信息回调
 *
 */
public interface UserInfoCallback {

    void onUserInfoRefresh(UserInfo userInfo);
}
