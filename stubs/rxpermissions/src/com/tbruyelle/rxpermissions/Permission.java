// Stand-in for RxPermissions' Permission: the outcome of asking for one permission.
package com.tbruyelle.rxpermissions;

/**
 * Has no name field, unlike RxPermissions' Permission.
 */
public class Permission {

    public final boolean granted;
    /** Denied, and the platform would still show its request dialog again (no "don't ask again"). */
    public final boolean shouldShowRequestPermissionRationale;

    Permission(boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
