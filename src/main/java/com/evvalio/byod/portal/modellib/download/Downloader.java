/*
 * Holds the shared state and controls of one app download; a subclass does the network work in
 * run() and reports bytes through downloaded(). download, pause, resume and cancel change mState,
 * and download and cancel also call notifyAll under the object's monitor, so a run() waiting on
 * this object while PAUSED is woken. Every state or progress change calls setChanged then
 * notifyObservers, so observers run on whichever thread made the change.
 */
package com.evvalio.byod.portal.modellib.download;

import com.evvalio.byod.portal.modellib.model.AppItem;

import java.io.File;
import java.net.URL;
import java.util.Observable;

/**
 * One download of an app package into outputFolder + fileName, run on a thread of its own by the
 * subclass's run(). Observers are told of every change of state and of progress. States:
 * 0 downloading, 1 paused, 2 complete, 3 cancelled, 4 failed. A file size of -1 means not known
 * yet (the download learns it from the server).
 */
public abstract class Downloader extends Observable implements Runnable {
    public static final int DOWNLOADING = 0;
    public static final int PAUSED = 1;
    public static final int COMPLETE = 2;
    public static final int CANCELLED = 3;
    public static final int ERROR = 4;

    private final String mId;
    protected URL mURL;
    protected String mOutputFolder;
    protected String mFileName;
    protected int mFileSize;
    protected long mDownloaded;
    /**
     * volatile so the download thread sees pause and cancel set from another thread without taking
     * the lock.
     */
    protected volatile int mState;
    private final AppItem mAppItem;
    private Thread mThread;

    protected Downloader(String id, URL url, String outputFolder, String fileName, int fileSize, AppItem item) {
        this.mId = id;
        this.mURL = url;
        this.mOutputFolder = outputFolder;
        this.mFileName = fileName;
        this.mFileSize = fileSize;
        this.mAppItem = item;
        // A new download starts PAUSED, so cancel works on it before it ever runs.
        this.mState = PAUSED;
    }

    public String getId() {
        return mId;
    }

    public String getURL() {
        return mURL.toString();
    }

    public String getOutputFolder() {
        return mOutputFolder;
    }

    public String getFileName() {
        return mFileName;
    }

    public AppItem getAppItem() {
        return mAppItem;
    }

    public int getState() {
        return mState;
    }

    /**
     * A size of 0 or less leaves the size unknown, for the download to learn.
     */
    public void setFileSize(int fileSize) {
        if (fileSize > 0) {
            this.mFileSize = fileSize;
        }
    }

    /**
     * Percent done, 0 to 100; 0 while the size is not known.
     */
    public float getProgress() {
        if (mFileSize <= 0) {
            return 0;
        }
        // Capped at 100 in case more bytes arrive than the size says; e.g. 512 of 2048 bytes gives
        // 25.0.
        return Math.min(100f, mDownloaded * 100f / mFileSize);
    }

    /**
     * Starts the download from the beginning of the file on a new thread, or lets a paused one
     * go on when its thread still runs.
     */
    public synchronized void download() {
        // A live thread means a paused download: only the state changes and the thread is woken,
        // and the byte count is kept.
        if (mThread != null && mThread.isAlive()) {
            mState = DOWNLOADING;
            notifyAll();
            stateChanged();
            return;
        }
        // No live thread: the count restarts at 0 even if bytes were recorded before, and a new
        // thread runs run() from the start.
        mDownloaded = 0;
        mState = DOWNLOADING;
        stateChanged();
        mThread = new Thread(this, "download-" + mId);
        mThread.start();
    }

    /**
     * Holds the download at its next read; resume() lets it go on.
     */
    public void pause() {
        if (mState == DOWNLOADING) {
            setState(PAUSED);
        }
    }

    /**
     * Starts the download again when no thread of it runs any more (after a failure, or when it
     * was restored paused from an earlier run).
     */
    public void resume() {
        // Checked under the lock so that a second thread is not started; download() takes the lock
        // again.
        synchronized (this) {
            if (mThread != null && mThread.isAlive()) {
                return;
            }
        }
        download();
    }

    /**
     * Stops a download that is running or paused; its thread ends at its next read.
     */
    public void cancel() {
        // A COMPLETE, CANCELLED or ERROR download is left unchanged, and observers hear nothing.
        if (mState == DOWNLOADING || mState == PAUSED) {
            synchronized (this) {
                mState = CANCELLED;
                notifyAll();
            }
            // Observers are told after the monitor is released, so they run without holding this
            // object's lock.
            stateChanged();
        }
    }

    /**
     * The app the package was for is installed now: the package file goes and observers are told.
     */
    public void apkInstalled() {
        removePhysicalFile();
        stateChanged();
    }

    public void removePhysicalFile() {
        File file = new File(mOutputFolder + mFileName);
        if (file.exists()) {
            file.delete();
        }
    }

    protected void setState(int state) {
        mState = state;
        stateChanged();
    }

    protected void stateChanged() {
        setChanged();
        notifyObservers();
    }

    protected synchronized void downloaded(int delta) {
        mDownloaded += delta;
        stateChanged();
    }
}
