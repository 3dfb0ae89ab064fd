/*
 * Holds one process-wide static slot for a RongIM location callback, which any code may set or
 * read.
 */
package com.evvalio.byod.portal.modelkit.common.util;

import io.rong.imkit.RongIM;

public class Tool {
    public static RongIM.LocationProvider.LocationCallback mLastLocationCallback;
}
