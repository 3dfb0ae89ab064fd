// Stand-in for the office app's client authorization interface
// (cn.wps.moffice.client.OfficeAuthorization), an AIDL-style binder the app implements.
package cn.wps.moffice.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OfficeAuthorization extends IInterface {

    /** Puts the authorization code in authCode[0]; 0 means authorized. */
    int getAuthorization(String[] authCode) throws RemoteException;

    /**
     * Lacks a generated AIDL Stub's onTransact, so calls from other processes never reach
     * getAuthorization.
     */
    abstract class Stub extends Binder implements OfficeAuthorization {
        private static final String DESCRIPTOR = "cn.wps.moffice.client.OfficeAuthorization";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
