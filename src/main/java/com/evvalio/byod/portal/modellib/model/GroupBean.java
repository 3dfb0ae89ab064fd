/*
 * Holds the group count shown in the row; it reads 0 until setGroupCount is called.
 */
package com.evvalio.byod.portal.modellib.model;

/**
 * The "my groups" row of the address book, with the number of groups.
 */
public class GroupBean {
    private int groupCount;

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }
}
