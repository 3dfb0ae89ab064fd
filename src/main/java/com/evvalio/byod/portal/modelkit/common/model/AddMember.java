/*
 * Declares an empty public class with no fields or methods.
 */
package com.evvalio.byod.portal.modelkit.common.model;

public class AddMember {
}
