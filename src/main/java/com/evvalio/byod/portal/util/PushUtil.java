/*
 * Empty utility class with no members, so it holds no state.
 */
package com.evvalio.byod.portal.util;

public class PushUtil {
}
