/*
 * Holds the custom push-message permission name as a compile-time constant.
 */
package com.evvalio.byod.portal;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.evvalio.byod.portal.permission.JPUSH_MESSAGE";
  }
}
