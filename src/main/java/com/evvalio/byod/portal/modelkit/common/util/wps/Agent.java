package com.evvalio.byod.portal.modelkit.common.util.wps;

import android.os.RemoteException;

import com.evvalio.byod.portal.modelkit.application.MyApplication;

import cn.wps.moffice.agent.OfficeServiceAgent;

/**
 * The agent the office app binds through AgentService (named as "agentClassName" when a document
 * is opened): it names this app's client service, MOfficeClientService, as the one client let in
 * with full access, and accepts documents opened on behalf of this app's package.
 */
public class Agent extends OfficeServiceAgent.Stub {

	private static final String CLIENT_SERVICE = "com.evvalio.byod.portal.modelkit.common.util.wps.other.MOfficeClientService";

	@Override
	public int getClients(String[] clients, int[] expiredDays) throws RemoteException {
		String packageName = MyApplication.getInstance().getPackageName();
		clients[0] = "[{ \"name\" : \"" + CLIENT_SERVICE + "\", \"type\" : \"Package-ID\", \"id\" : \"" + packageName
				+ "\", \"Security-Level\" : \"Full-access\", \"Authorization\" : \"YOUR_WPS_AUTHORIZATION_CODE\" }]";
		expiredDays[0] = 1;
		return 0;
	}

	@Override
	public boolean isValidPackage(String originalPackage, String realThirdPackage) throws RemoteException {
		return MyApplication.getInstance().getPackageName().equals(realThirdPackage);
	}
}
