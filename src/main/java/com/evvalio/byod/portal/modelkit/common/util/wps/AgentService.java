/*
 * Bound service whose onBind logs and returns one OfficeServiceAgent binder, built with the
 * service instance, so every client bound to that instance shares the same object.
 */
package com.evvalio.byod.portal.modelkit.common.util.wps;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.wps.moffice.agent.OfficeServiceAgent;

public class AgentService extends Service {

	protected final OfficeServiceAgent.Stub mBinder = new Agent();

	@Override
	public IBinder onBind(Intent intent) {
		Log.e("evvalio","onAgentServiceBind");
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		super.onUnbind(intent);
		return true; // 使得下次bind时能够调用onRebind
	}
}
