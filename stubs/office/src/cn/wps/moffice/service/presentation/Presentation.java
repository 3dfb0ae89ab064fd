// Stand-in for an office document the office app has open (cn.wps.moffice.service.presentation.Presentation).
package cn.wps.moffice.service.presentation;

import android.os.RemoteException;

public interface Presentation {

    void close() throws RemoteException;
}
