/*
 * Agent binder that, when asked for its clients, hands back one JSON description of a single
 * client package with full access and an expiry count of 1, and rejects every package check.
 */
package com.evvalio.byod.portal.modelkit.common.util.wps;

import android.os.RemoteException;
import android.util.Log;

import cn.wps.moffice.agent.OfficeServiceAgent;

/**
 * 客户端 包名	com.evvalio.byod.portal.modelkit.common.util.wps.other.client
 * 服务端 包名	com.evvalio.byod.portal.modelkit.common.util.wps.other.ClientService
 *
 */

public class CreateAgent extends OfficeServiceAgent.Stub {

	/**
	 * JSON array holding one object with the client's name, type, id, security level and
	 * authorization code.
	 */
	private static final String JSON_DATA = "[{ \"name\" : \"com.evvalio.byod.portal.modelkit.common.util.wps.other.ClientService\", \"type\" : \"Package-ID\",\"id\" : \"com.evvalio.byod.portal.modelkit.common.util.wps.other.client\", \"Security-Level\" : \"Full-access\", \"Authorization\"  : \"YOUR_WPS_AUTHORIZATION_CODE\" },]";

	@Override
	public int getClients(String[] clients,int[] expiredDays) throws RemoteException {
		Log.e("evvalio","getClients");
		// Only slot 0 of each out array is filled, so both arrays need length one or more.
		clients[0] = JSON_DATA;
		expiredDays[0] = 1;
		return 0;
	}

	@Override
	public boolean isValidPackage(String originalPackage, String realThirdPackage) throws RemoteException {
		return false;
	}
}
