/*
 * Callback that delivers refreshed GroupUserInfo for a group member to implementers.
 */
package com.evvalio.byod.portal.modelkit.common.listener;

import io.rong.imkit.model.GroupUserInfo;

public interface GroupUserCallback {

    void onGroupUserRefresh(GroupUserInfo userInfo);

}
