// Stand-in for an office document the office app has open (cn.wps.moffice.service.spreadsheet.Workbook).
package cn.wps.moffice.service.spreadsheet;

import android.os.RemoteException;

public interface Workbook {

    void close() throws RemoteException;
}
