/*
 * Plain holder with no logic. The title has a getter and setter, the listener only a setter, so
 * this class itself never calls the listener.
 */
package com.evvalio.modules.choosepersonmodule.model;

import com.evvalio.modules.choosepersonmodule.ui.listener.NavBarOnDeleteListener;

/**
 * One step of the person picker's navigation bar: its title and who is told when it is removed.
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
