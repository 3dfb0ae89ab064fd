/*
 * Declares no fields or methods; an instance carries only its type.
 */
package com.evvalio.byod.portal.modellib.model;

public class EmptyMember {
}
