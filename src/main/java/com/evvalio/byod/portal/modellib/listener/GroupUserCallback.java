/*
 * Receives refreshed GroupUserInfo for a group member from cached data.
 */
package com.evvalio.byod.portal.modellib.listener;

import io.rong.imkit.model.GroupUserInfo;

/**
 * 时讯缓存群用户信息回调
 *
 */
public interface GroupUserCallback {

    void onGroupUserRefresh(GroupUserInfo userInfo);
}
