/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.evvalio.byod.portal.modellib.model;

public class TranNewConversion {
}
