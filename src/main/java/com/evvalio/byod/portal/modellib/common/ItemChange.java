/*
 * Immutable value handed from LocalAppManager to its observers; the class of item depends on type,
 * so observers must check type before casting item.
 */
package com.evvalio.byod.portal.modellib.common;

/**
 * What LocalAppManager tells its observers: the item (an app, or the list of common apps) and the
 * kind of change, 1 added, 2 removed, 3 changed, 4 the common apps.
 */
public class ItemChange {
    private Object item;
    private int type;

    public ItemChange(Object item, int type) {
        this.item = item;
        this.type = type;
    }

    public Object getItem() {
        return item;
    }

    public int getType() {
        return type;
    }
}
