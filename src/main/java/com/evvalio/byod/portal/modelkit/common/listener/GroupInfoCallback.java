/*
 * Callback that delivers a refreshed Group object to an implementer.
 */
package com.evvalio.byod.portal.modelkit.common.listener;

import io.rong.imlib.model.Group;

public interface GroupInfoCallback {

    void onGroupInfoRefresh(Group group);

}
