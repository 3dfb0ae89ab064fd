// Stand-in for the office app's agent interface (cn.wps.moffice.agent.OfficeServiceAgent), an
// AIDL-style binder the app serves (AgentService, CreateAgentService) so that the office app can
// ask which client packages it lets in.
package cn.wps.moffice.agent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OfficeServiceAgent extends IInterface {

    /** Puts the client list (JSON) in clients[0] and its validity in days in expiredDays[0]. */
    int getClients(String[] clients, int[] expiredDays) throws RemoteException;

    boolean isValidPackage(String originalPackage, String realThirdPackage) throws RemoteException;

    /**
     * No onTransact override: unlike a generated AIDL Stub, calls from other processes never reach
     * these methods.
     */
    abstract class Stub extends Binder implements OfficeServiceAgent {
        private static final String DESCRIPTOR = "cn.wps.moffice.agent.OfficeServiceAgent";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
