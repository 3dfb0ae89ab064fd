/*
 * Holds a tab's title and its two icon values, fixed at construction, for the tab layout library's
 * CustomTabEntity.
 */
package com.evvalio.byod.portal.modelkit.common.model;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * One tab of the home screen: its title and the icons shown when selected and unselected.
 */
public class TabEntity implements CustomTabEntity {

    private final String title;
    private final int selectedIcon;
    private final int unSelectedIcon;

    public TabEntity(String title, int selectedIcon, int unSelectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unSelectedIcon = unSelectedIcon;
    }
}
