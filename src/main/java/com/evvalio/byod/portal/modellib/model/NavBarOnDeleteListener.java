/*
 * Callback that receives the NavBarBean passed to onDelete.
 */
package com.evvalio.byod.portal.modellib.model;

public interface NavBarOnDeleteListener {
    void onDelete(NavBarBean bean);
}
