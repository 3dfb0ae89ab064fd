/*
 * Plain mutable holder whose public fields IdSource fills and updates in place; available defaults
 * to false.
 */
package com.mob.commons.settings;

/**
 * The ids one IdSource collected; any of them may be null. available tells whether the source
 * itself could be reached.
 */
public class IdInfo {
    public String primaryId;
    public String secondaryId;
    public String tertiaryId;
    public String extraId;
    public boolean available;
}
