// Stand-in for the office app's stream of a document being opened (cn.wps.moffice.client.OfficeOutputStream).
package cn.wps.moffice.client;

import android.os.RemoteException;

public interface OfficeOutputStream {

    void write(byte[] buffer, int offset, int count) throws RemoteException;

    void close() throws RemoteException;
}
