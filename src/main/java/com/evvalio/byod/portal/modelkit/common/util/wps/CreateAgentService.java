/*
 * Bound service that logs each bind and returns one CreateAgent binder, built with the service
 * instance, so all clients of that instance share it.
 */
package com.evvalio.byod.portal.modelkit.common.util.wps;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.wps.moffice.agent.OfficeServiceAgent;

public class CreateAgentService extends Service {

	protected final OfficeServiceAgent.Stub mBinder = new CreateAgent();

	@Override
	public boolean onUnbind(Intent intent) {
		super.onUnbind(intent);
		return true; // 使得下次bind时能够调用onRebind
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.e("evvalio","onAgentServiceBind");
		return mBinder;
	}
}
