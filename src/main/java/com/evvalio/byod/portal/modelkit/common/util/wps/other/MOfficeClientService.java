/*
 * Runs an Android service that binds to the external office app's OfficeService and, once
 * connected, creates or opens the document at a static path on worker threads. Callers set the
 * path with setDocPath before the service starts, because the connection callback reads it at once
 * to choose a create thread by file type. Opened documents land in static handles shared by all
 * instances, and closeFile, called on stop or destroy, closes one of them. Binding state lives in
 * the static fields isBound, connection and mService, which the callback, the threads and the stop
 * paths all read and write.
 */
package com.evvalio.byod.portal.modelkit.common.util.wps.other;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import cn.wps.moffice.client.OfficeServiceClient;
import cn.wps.moffice.service.OfficeService;
import cn.wps.moffice.service.doc.Document;
import cn.wps.moffice.service.pdf.PDFReader;
import cn.wps.moffice.service.presentation.Presentation;
import cn.wps.moffice.service.spreadsheet.Workbook;

import com.evvalio.byod.portal.modelkit.common.util.WpsUtils;
import com.evvalio.byod.portal.modelkit.common.util.wps.Client;
import com.evvalio.byod.portal.modelkit.common.util.wps.WpsUtil;

public class MOfficeClientService extends Service {
    /**
     * Binder returned to clients that bind to this service; every bind gets this same Client
     * instance.
     */
    protected final OfficeServiceClient.Stub mBinder = new Client();
    /**
     * Static handles filled by the load threads; closeFile checks them in this order and closes
     * only the first non-null one.
     */
    private static Presentation mPresentation = null;
    private static Workbook mWorkBook = null;
    private static PDFReader mPdfReader = null;
    private static Document mDoc = null;
    /**
     * Set in onCreate to the most recently created instance and returned by getInstance.
     */
    private static MOfficeClientService mOfficeClientService;
    private static Context mContext;
    /**
     * True from onServiceConnected until a disconnect, a refused bind or a stop; openFile and
     * createFile start no work while it is false.
     */
    public static boolean isBound = false;
    private static ServiceConnection connection;
    /**
     * Remote office interface, non-null only while connected; the worker threads make their remote
     * calls through this field, not through their own service field.
     */
    public static OfficeService mService;
    /**
     * Path of the file to create or open; it must be set through setDocPath before the connection
     * callback fires, because createFile reads it then.
     */
    private static String docPath;

    @Override
    public void onCreate() {
        mOfficeClientService = this;
        mContext = this;
        // The connection object must exist before bindOfficeService runs, since bindService and
        // every later unbindService use it.
        connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = OfficeService.Stub.asInterface(service);
                isBound = true;
                if (mService != null) {
                    // On connect, a new file is created at docPath rather than opened; opening
                    // goes through the separate openFile call.
                    createFile(mService);
                } else {
                    Toast.makeText(MOfficeClientService.this, "wps服务开启失败，请重试！", Toast.LENGTH_SHORT).show();
                }
            }
            // Clearing the interface here makes openFile and createFile show a toast instead of
            // starting a thread.
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
                isBound = false;
            }
        };
        bindOfficeService();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        bindOfficeService();
    }

    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public boolean onUnbind(Intent intent) {
        if (connection != null) {
            try {
                unbindService(connection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onUnbind(intent);
        // Returning true asks the system to call onRebind for the next client bind.
        return true;
    }

    /**
     * Start commands do nothing; all work is driven by binding and the connection callback.
     */
    @Override
    public void onStart(Intent intent, int startId) {
    }


    /**
     * Binds to the office service by action with a DisplayView extra and returns true only when
     * bindService accepted the request. Each worker thread calls it again before its remote call.
     */
    private boolean bindOfficeService() {
        boolean bining = false;
        Intent intent = new Intent();
        intent.putExtra("DisplayView", true);
        intent.setAction("cn.wps.moffice.service.OfficeService");
        // From API level 21 upward the intent is pinned to one package; implicit service intents
        // are rejected by newer Android versions.
        if (Build.VERSION.SDK_INT >= 21) {
            intent.setPackage("com.kingsoft.moffice_pro");
        }

        boolean bindService = bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // A refused bind still unbinds the connection and clears isBound, so callers see the
        // office service as unavailable.
        if (!bindService) {
            unbindService(connection);
            isBound = false;
        } else {
            bining = true;
        }
        return bining;
    }

    @Override
    public void onDestroy() {
        isBound = false;
        if (connection != null) {
            try {
                unbindService(connection);
                connection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.stopSelf();
        try {
            closeFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mService = null;
        super.onDestroy();
    }

    /**
     * Opens a presentation off the main thread. Every load thread has this shape: return if the
     * given service is null or a fresh bind is refused, open through mService with extras from
     * WpsUtil.getOpenFileBundle, and store the handle, or null on a RemoteException.
     */
    class LoadPresentationThread extends Thread {
        String path;
        OfficeService service;

        public LoadPresentationThread(String path, OfficeService service) {
            this.path = path;
            this.service = service;
        }

        public void run() {
            if (service == null)
                return;
            if (!bindOfficeService())
                return;
            try {
                Intent intent = new Intent();
                Bundle bundle = WpsUtil.getOpenFileBundle(MOfficeClientService.this);
                intent.putExtras(bundle);
                mPresentation = mService.openPresentation(path, "", intent);

            } catch (RemoteException e) {
                e.printStackTrace();
                mPresentation = null;
            }
        }
    }

    /**
     * Create threads ask the office app for a new file at path. The intent from
     * WpsUtils.getWpsAidlIntent gets new-task and URI read and write grant flags, and no handle is
     * kept from the call.
     */
    class PresentationCreateThread extends Thread {
        String path;
        OfficeService service;

        public PresentationCreateThread(String path, OfficeService service) {
            this.path = path;
            this.service = service;
        }

        public void run() {
            if (service == null)
                return;
            if (!bindOfficeService())
                return;
            try {
                Intent intent = WpsUtils.getWpsAidlIntent(true, this.path);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                mService.newPresentation(path, intent);
            } catch (RemoteException e) {
                e.printStackTrace();
                mPresentation = null;
            }
        }
    }

    class WorkBookCreateThread extends Thread {
        String path;
        OfficeService service;

        public WorkBookCreateThread(String path, OfficeService service) {
            this.path = path;
            this.service = service;
        }

        public void run() {
            if (service == null)
                return;
            if (!bindOfficeService())
                return;
            try {
                Intent intent = WpsUtils.getWpsAidlIntent(true, this.path);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                mService.newWorkbook(path, intent);
            } catch (RemoteException e) {
                e.printStackTrace();
                mPresentation = null;
            }
        }
    }

    class LoadWorkBookThread extends Thread {
        String path;
        OfficeService service;

        public LoadWorkBookThread(String path, OfficeService service) {
            this.path = path;
            this.service = service;
        }

        public void run() {
            if (service == null)
                return;
            if (!bindOfficeService())
                return;
            try {
                Intent intent = new Intent();
                Bundle bundle = WpsUtil.getOpenFileBundle(MOfficeClientService.this);
                intent.putExtras(bundle);
                // Workbooks are opened through the workbooks collection rather than through a
                // direct open call on the service.
                mWorkBook = mService.getWorkbooks().openBookEx(path, "", intent);
            } catch (RemoteException e) {
                e.printStackTrace();
                mWorkBook = null;
            }
        }
    }

    class LoadPDFDocThread extends Thread {
        String path;
        OfficeService service;

        public LoadPDFDocThread(String path, OfficeService service) {
            this.path = path;
            this.service = service;
        }

        public void run() {
            if (service == null)
                return;
            if (!bindOfficeService())
                return;
            try {
                Intent intent = new Intent();
                Bundle bundle = WpsUtil.getOpenFileBundle(MOfficeClientService.this);
                intent.putExtras(bundle);
                mPdfReader = mService.openPDFReader(path, "", intent);
            } catch (RemoteException e) {
                e.printStackTrace();
                mPdfReader = null;
            }
        }
    }

    class DocCreateThread extends Thread {
        String path;
        OfficeService service;

        public DocCreateThread(String path, OfficeService service) {
            this.path = path;
            this.service = service;
        }

        public void run() {
            if (service == null)
                return;
            if (!bindOfficeService())
                return;
            try {
                Intent intent = WpsUtils.getWpsAidlIntent(true, this.path);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                mService.newDocument(path, intent);
            } catch (RemoteException e) {
                e.printStackTrace();
                mPresentation = null;
            }
        }
    }

    class LoadDocThread extends Thread {
        String path;
        OfficeService service;

        public LoadDocThread(String path, OfficeService service) {
            this.path = path;
            this.service = service;
        }

        public void run() {
            if (service == null)
                return;
            if (!bindOfficeService())
                return;
            try {
                Intent intent = new Intent();
                Bundle bundle = WpsUtil.getOpenFileBundle(MOfficeClientService.this);
                intent.putExtras(bundle);
                mDoc = mService.openWordDocument(path, "", intent);
            } catch (Exception e) {
                e.printStackTrace();
                mDoc = null;
            }
        }
    }

    /**
     * Chooses a load thread from the type of docPath: presentation first, then spreadsheet, then
     * PDF, and anything else is opened as a word document.
     */
    public void openFile(OfficeService service) {
        if (isBound && mService != null) {
            if (WpsUtil.isPptFile(docPath)) {
                LoadPresentationThread loadThread = new LoadPresentationThread(docPath, mService);
                loadThread.start();
            } else if (WpsUtil.isExcelFile(docPath)) {
                LoadWorkBookThread loadThread = new LoadWorkBookThread(docPath, mService);
                loadThread.start();
            } else if (WpsUtil.isPDFFile(docPath)) {
                LoadPDFDocThread loadPDFDocThread = new LoadPDFDocThread(docPath, mService);
                loadPDFDocThread.start();
            } else {
                LoadDocThread loadDocThread = new LoadDocThread(docPath, mService);
                loadDocThread.start();
            }
        } else {
            // Without a live binding, only a short toast is shown and nothing is loaded.
            Toast.makeText(this, "wps服务绑定失败，请手动开启wps自启动权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same dispatch as openFile but has no PDF branch, so a PDF path reaches
     * DocCreateThread.
     */
    public void createFile(OfficeService service) {
        if (isBound && mService != null) {
            if (WpsUtil.isPptFile(docPath)) {
                PresentationCreateThread loadThread = new PresentationCreateThread(docPath, mService);
                loadThread.start();
            } else if (WpsUtil.isExcelFile(docPath)) {
                WorkBookCreateThread loadThread = new WorkBookCreateThread(docPath, mService);
                loadThread.start();
            } else {
                DocCreateThread loadDocThread = new DocCreateThread(docPath, mService);
                loadDocThread.start();
            }
        } else {
            Toast.makeText(this, "wps服务绑定失败，请手动开启wps自启动权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static, so a caller can set the path before the service exists; the value is shared by all
     * instances.
     */
    public static void setDocPath(String docPath1) {
        docPath = docPath1;
    }

    /**
     * Same teardown as onDestroy without the super call, except that an exception from
     * unbindService is not caught here and connection keeps its value.
     */
    public void stopService() {
        isBound = false;
        if (connection != null) {
            unbindService(connection);
        }
        this.stopSelf();
        try {
            closeFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mService = null;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static MOfficeClientService getInstance() {
        return mOfficeClientService;
    }

    /**
     * Closes at most one handle, checking presentation, workbook, PDF reader and then document,
     * and sets it to null; a RemoteException from close propagates and leaves that handle set.
     */
    public static void closeFile() throws RemoteException {
        if (mPresentation != null) {
            mPresentation.close();
            mPresentation = null;
        } else if (mWorkBook != null) {
            mWorkBook.close();
            mWorkBook = null;
        } else if (mPdfReader != null) {
            mPdfReader.close();
            mPdfReader = null;
        } else if (mDoc != null) {
            mDoc.close();
            mDoc = null;
        }

    }

}
