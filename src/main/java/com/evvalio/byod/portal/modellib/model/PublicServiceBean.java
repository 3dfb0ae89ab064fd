/*
 * Holds the service count for the row; it is 0 until setCount is called.
 */
package com.evvalio.byod.portal.modellib.model;

/**
 * The "public services" row of the address book, with the number of services.
 */
public class PublicServiceBean {
    private int count;

    public void setCount(int count) {
        this.count = count;
    }
}
