/*
 * Holds request codes: the message list uses 130, and the message detail is derived from it as
 * 131.
 */
package com.evvalio.byod.portal.modelkit.common.util;

public class Result {
	public static final int REQUEST_MESSAGE_LIST = 130;
	public static final int REQUEST_MESSAGE_DETAIL = REQUEST_MESSAGE_LIST + 1;
}
