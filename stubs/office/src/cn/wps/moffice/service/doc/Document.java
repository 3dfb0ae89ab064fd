// Stand-in for an office document the office app has open (cn.wps.moffice.service.doc.Document).
package cn.wps.moffice.service.doc;

import android.os.RemoteException;

public interface Document {

    void close() throws RemoteException;
}
