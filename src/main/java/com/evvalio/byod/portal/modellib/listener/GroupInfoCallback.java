/*
 * Receives a refreshed Group object from the cached group information.
 */
package com.evvalio.byod.portal.modellib.listener;

import io.rong.imlib.model.Group;

/**
 * 时讯缓存群组信息回调
 *
 */
public interface GroupInfoCallback {

    void onGroupInfoRefresh(Group group);
}
