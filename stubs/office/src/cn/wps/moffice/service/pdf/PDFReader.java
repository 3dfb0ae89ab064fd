// Stand-in for an office document the office app has open (cn.wps.moffice.service.pdf.PDFReader).
package cn.wps.moffice.service.pdf;

import android.os.RemoteException;

public interface PDFReader {

    void close() throws RemoteException;
}
