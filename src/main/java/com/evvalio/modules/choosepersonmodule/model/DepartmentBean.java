/*
 * Plain holder for one department row, set and read through getters and setters with no checks.
 */
package com.evvalio.modules.choosepersonmodule.model;

/**
 * A department row of the person picker (id, name, counts: its number of contacts); first marks
 * the first row of a list.
 */
public class DepartmentBean {
    private String id;
    private String name;
    /**
     * Kept as text rather than a number, so it shows as given and needs parsing before any
     * arithmetic; null until set.
     */
    private String counts;
    private boolean first;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCounts() {
        return counts;
    }

    public void setCounts(String counts) {
        this.counts = counts;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }
}
