/*
 * Holds a navigation step's title for display and the NavBarOnDeleteListener set for it. Both are
 * plain fields with no logic of their own.
 */
package com.evvalio.byod.portal.modellib.model;

/**
 * One step of the address book's navigation bar: its title and who is told when it is removed.
 */
public class NavBarBean {
    private String title;
    private NavBarOnDeleteListener onDeleteListener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnDeleteListener(NavBarOnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }
}
