/*
 * Writes a fixed authorization code into slot 0 of the caller's array and returns 0; an empty
 * array throws.
 */
package com.evvalio.byod.portal.modelkit.common.util.wps;

import android.os.RemoteException;

import cn.wps.moffice.client.OfficeAuthorization;

public class Authorization extends OfficeAuthorization.Stub {
	@Override
	public int getAuthorization(String[] auth_code) throws RemoteException {
		auth_code[0] = "YOUR_WPS_AUTHORIZATION_CODE";
		return 0;
	}
}
