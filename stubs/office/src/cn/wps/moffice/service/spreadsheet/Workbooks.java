// Stand-in for the office app's set of open workbooks (cn.wps.moffice.service.spreadsheet.Workbooks).
package cn.wps.moffice.service.spreadsheet;

import android.content.Intent;
import android.os.RemoteException;

public interface Workbooks {

    Workbook openBookEx(String path, String password, Intent intent) throws RemoteException;
}
