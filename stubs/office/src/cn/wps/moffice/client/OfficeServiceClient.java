// Stand-in for the office app's client interface (cn.wps.moffice.client.OfficeServiceClient), an
// AIDL-style binder the app serves from MOfficeClientService: through it the office app reaches
// the app's authorization and its document event listener.
package cn.wps.moffice.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OfficeServiceClient extends IInterface {

    OfficeAuthorization getAuthorization() throws RemoteException;

    OfficeEventListener getEventListener() throws RemoteException;

    /**
     * Without a generated AIDL Stub's onTransact, calls from other processes never reach
     * getAuthorization or getEventListener.
     */
    abstract class Stub extends Binder implements OfficeServiceClient {
        private static final String DESCRIPTOR = "cn.wps.moffice.client.OfficeServiceClient";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
