// Stand-in for the office app's document service (cn.wps.moffice.service.OfficeService), an
// AIDL-style interface the office app serves. No office app runs here: the service is only there
// when something serves a local OfficeService.Stub for the bind intent.
package cn.wps.moffice.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import cn.wps.moffice.service.doc.Document;
import cn.wps.moffice.service.pdf.PDFReader;
import cn.wps.moffice.service.presentation.Presentation;
import cn.wps.moffice.service.spreadsheet.Workbook;
import cn.wps.moffice.service.spreadsheet.Workbooks;

public interface OfficeService extends IInterface {

    Document openWordDocument(String path, String password, Intent intent) throws RemoteException;

    Document newDocument(String path, Intent intent) throws RemoteException;

    Workbooks getWorkbooks() throws RemoteException;

    Workbook newWorkbook(String path, Intent intent) throws RemoteException;

    Presentation openPresentation(String path, String password, Intent intent) throws RemoteException;

    Presentation newPresentation(String path, Intent intent) throws RemoteException;

    PDFReader openPDFReader(String path, String password, Intent intent) throws RemoteException;

    abstract class Stub extends Binder implements OfficeService {
        private static final String DESCRIPTOR = "cn.wps.moffice.service.OfficeService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind binder, or null when binder is null or serves no OfficeService here. */
        public static OfficeService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, while a generated AIDL asInterface
            // wraps it in a proxy, so only a Stub in this process is ever found.
            return local instanceof OfficeService ? (OfficeService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
