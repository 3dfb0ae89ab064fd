/*
 * Declares an empty class with no fields or methods, so an instance carries no state.
 */
package com.evvalio.byod.portal.modellib.policy.model;

public class VPNConfig {
	
}
