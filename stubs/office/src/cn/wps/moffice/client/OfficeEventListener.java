// Stand-in for the office app's document event interface (cn.wps.moffice.client.OfficeEventListener),
// an AIDL-style binder the app implements: the office app asks it to fill a document it opens, to
// take one it saves, and what may be shown or done.
package cn.wps.moffice.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OfficeEventListener extends IInterface {

    int onOpenFile(String doc, OfficeOutputStream output) throws RemoteException;

    int onSaveFile(OfficeInputStream input, String doc) throws RemoteException;

    int onCloseFile() throws RemoteException;

    boolean isActionAllowed(String doc, ActionType type) throws RemoteException;

    boolean isViewForbidden(String doc, ViewType type) throws RemoteException;

    boolean isViewInVisible(String doc, ViewType type) throws RemoteException;

    boolean isValidPackage(String original, String test) throws RemoteException;

    void setAllowChangeCallBack(AllowChangeCallBack callBack) throws RemoteException;

    String getMenuText(String doc, String menuName) throws RemoteException;

    void onMenuAtion(String cmd, String id) throws RemoteException;

    int invoke(String msg, String detail) throws RemoteException;

    /**
     * Unlike a generated AIDL Stub, this one has no onTransact, so calls from other processes are
     * never decoded into these methods.
     */
    abstract class Stub extends Binder implements OfficeEventListener {
        private static final String DESCRIPTOR = "cn.wps.moffice.client.OfficeEventListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
