/*
 * Callbacks for changes to a group, one method per kind of change, each receiving the affected
 * GroupModel.
 */
package com.evvalio.byod.portal.modellib.listener;

import com.evvalio.byod.portal.modellib.model.GroupModel;

public interface GroupUpdateListener {
    void onUpdateGroup(GroupModel m);

    void onNotifyGroup(GroupModel m);

    void onTopGroup(GroupModel m);

    void onNotDisturbGroup(GroupModel m);

    void onCancelTopGroup(GroupModel m);
}
