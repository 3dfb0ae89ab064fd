package com.evvalio.byod.portal.modelkit.common.util.wps;

import android.os.RemoteException;

import cn.wps.moffice.client.OfficeAuthorization;
import cn.wps.moffice.client.OfficeEventListener;
import cn.wps.moffice.client.OfficeServiceClient;

/**
 * The client binder MOfficeClientService serves to the office app: the app's authorization and
 * the listener that loads and saves the documents (EventListener).
 */
public class Client extends OfficeServiceClient.Stub {

	private final OfficeAuthorization authorization = new Authorization();
	private final OfficeEventListener eventListener = new EventListener();

	@Override
	public OfficeAuthorization getAuthorization() throws RemoteException {
		return authorization;
	}

	@Override
	public OfficeEventListener getEventListener() throws RemoteException {
		return eventListener;
	}
}
