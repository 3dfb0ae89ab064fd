/*
 * Downloads one HTTP resource to a local file and records progress so an unfinished download can
 * be picked up later. run streams the response in 40 KB chunks into a RandomAccessFile, and after
 * each chunk downloaded persists a JSON record of url, name, total and bytes so far under the task
 * id in the "downLoadInfo" SharedPreferences, dropping that record once the byte count reaches the
 * file size. The copy loops watch mState, which other threads change: they wait while it is 1 and
 * stop when it is 3, and resume clears 1 and notifies the waiter. The inner HttpDownloadThread
 * does the same work for one part, requested with an open-ended Range header.
 */
package com.evvalio.byod.portal.modellib.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.util.AwsLogUtil;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Observer;

public class HttpDownloader extends Downloader {
    private final String TAG = "DOWNlOADER";

    /**
     * Constructor for <code>HttpDownloader</code>
     *
     * @param id           - download ID
     * @param url          - download URL
     * @param outputFolder - output dir
     * @param fileName     - output file name
     * @param fileSize     - total file size
     * @param downloadedB  - downloaded bytes
     * @param item         - app item being downloaded
     */
    public HttpDownloader(String id, URL url, String outputFolder, String fileName, int fileSize, long downloadedB, AppItem item) {
        super(id, url, outputFolder, fileName, fileSize, item);
        // Seeds the byte count so the completion checks in downloaded and run compare existing
        // progress plus new bytes against the file size.
        this.mDownloaded = downloadedB;
    }

    /**
     * Flags the current download as failed: removes it from the download manager and updates its state.
     */
    private void error() {
        // Drops the task from the DownloadManager and then sets state 4; called from both the
        // status-code check and the IOException handlers.
        DownloadManager.getInstance().removeDownload(this);
        this.setState(4);
    }

    /**
     * Method to resume the current download, using the feature of resume.
     */
    public void resume() {
        super.resume();
        // A value of 1 means a copy loop may be blocked in wait on this object, so the value is
        // cleared to 0 and the waiter woken under the same monitor; any other state starts a fresh
        // download.
        if (this.mState == 1) {
            synchronized (this) {
                this.mState = 0;
                this.notify();
            }
        } else {
            this.download();
        }
    }


    public void addObserver(Observer observer) {
        super.addObserver(observer);
    }

    /**
     * 信息，归档
     */

    SharedPreferences spPreferences;
    JSONObject savedJsonObject;


    /**
     * Synchronized so the preferences handle and the cached JSON record are built and written by
     * one thread at a time. Every chunk triggers a commit: if the superclass call has brought
     * mDownloaded to 400 of a 1000-byte file, the stored record holds downloadSize 400, and at
     * 1000 the key is removed.
     */
    protected synchronized void downloaded(int delta) {
        super.downloaded(delta);
        if (spPreferences == null) {
            spPreferences = AwsClient.getInstance().getmContext().getSharedPreferences("downLoadInfo", Context.MODE_PRIVATE);
        }
        if (mDownloaded >= mFileSize) {
            spPreferences.edit().remove(getId()).commit();
        } else {
            if (savedJsonObject == null) {
                savedJsonObject = new JSONObject();
                savedJsonObject.put("url", getURL());
                savedJsonObject.put("name", getFileName());
                savedJsonObject.put("total", mFileSize);
            } else {
                // The record is built once with its fixed fields; later calls replace only the
                // byte count.
                savedJsonObject.remove("downloadSize");
            }
            savedJsonObject.put("downloadSize", mDownloaded);
            spPreferences.edit().putString(getId(), savedJsonObject.toJSONString()).commit();
        }
    }

    static {
        trustAllHosts();
    }

    /**
     * Method to implement <code>Runnable</code> interface.
     * <p/>
     * Over-ride the default one to handling the real download process.
     */
    public void run() {
        BufferedInputStream bis = null;
        RandomAccessFile raf = null;
        // The path is a plain concatenation, so mOutputFolder must already end with a separator.
        File outFile = new File(mOutputFolder + mFileName);
        try {
            HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
            conn.connect();
            if (conn.getResponseCode() / 100 != 2) {
                error();
            }
            int contentLength = conn.getContentLength();
            // A size of -1 means none was known at construction, so the server's Content-Length is
            // taken and stateChanged signalled.
            if (mFileSize == -1) {
                mFileSize = contentLength;
                stateChanged();
                System.out.println("File size: " + mFileSize);
            }

            bis = new BufferedInputStream(conn.getInputStream());

            File outputFile = new File(outFile.getAbsolutePath());
            raf = new RandomAccessFile(outputFile, "rw");
            // This path sends no Range header and writes from offset 0, so the whole resource is
            // copied from the start of the file.
            raf.seek(0);

            byte[] buffer = new byte[1024 * 40];
            int totalSize = 0;
            // Each pass reads up to 40960 bytes; end of stream breaks out, and state 3 ends the
            // loop before the next read.
            while (mState != 3) {
                int hasRead = 0;
                if ((hasRead = bis.read(buffer, 0, buffer.length)) == -1) {
                    break;
                }
                // A chunk already read is held while the state is 1 and written only after the
                // wait ends, so no bytes are dropped across the pause.
                while (mState == 1) {
                    AwsLogUtil.d(TAG, "====暂停====" + mDownloaded);
                    synchronized (this) {
                        try {
                            this.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            AwsLogUtil.d(TAG, "====恢复下载====" + mDownloaded);
                        }
                    }
                }
                raf.write(buffer, 0, hasRead);
                totalSize += hasRead;
                this.downloaded(hasRead);
            }

            // Repeats the removal done in downloaded, which also covers a body that ends before
            // any chunk is read.
            if (mDownloaded >= mFileSize) {
                SharedPreferences spPreferences = AwsClient.getInstance().getmContext().getSharedPreferences("downLoadInfo", Context.MODE_PRIVATE);
                spPreferences.edit().remove(getId()).commit();
            }
        } catch (IOException e) {
            this.error();
        } finally {
            // Close failures are ignored so that both streams are always attempted.
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                }
            }
        }
        // Only a state still at 0 after the loop becomes 2; a loop ended by state 3, or by an
        // IOException that set state 4, leaves the state as it is.
        if (mState == 0) {
            this.setState(2);
            AwsLogUtil.e(TAG, "==========下载完成===========");
        }
        AwsLogUtil.e(TAG, "==========下载线程退出===========");
    }

    private static void trustAllHosts() {
    }

    /**
     * This class to implements the download by multi-part download way.
     *
     */
    private class HttpDownloadThread extends DownloadThread {

        /**
         * Constructor for <code>HttpDownloadThread</code>
         *
         * @param threadID  - Download ID value(0,1,2...)
         * @param url       - Download url address
         * @param outFile   - Output file path
         * @param startByte - Start byte of the part to download
         * @param endByte   - Ending byte of the part to download
         */
        public HttpDownloadThread(int threadID, URL url, String outFile, int startByte, int endByte) {
            super(threadID, url, outFile, startByte, endByte);
        }

        /**
         * Downloads this part, starting at its start byte.
         */
        @Override
        public void run() {
            BufferedInputStream bis = null;
            RandomAccessFile raf = null;

            try {
                HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
                // The open-ended range "bytes=N-" asks for everything from mStartByte to the end,
                // e.g. bytes=5000- once 5000 bytes of this part are written.
                String sProperty = "" + mStartByte + "-";

                conn.setRequestProperty("Range", "bytes=" + sProperty);
                AwsLogUtil.d(TAG, "====开始下载====" + mStartByte);
                conn.connect();
                int responseCode = conn.getResponseCode();

                // error
                if (responseCode / 100 != 2) {
                    HttpDownloader.this.error();
                }

                bis = new BufferedInputStream(conn.getInputStream());

                File outputFile = new File(mOutputFile);
                raf = new RandomAccessFile(outputFile, "rw");
                // Seeks to the part's start so the bytes of the range land at matching file
                // offsets.
                raf.seek(mStartByte);

                byte[] buffer = new byte[1024 * 40];

                while (HttpDownloader.this.mState != 3) {
                    int hasRead = 0;
                    if ((hasRead = bis.read(buffer, 0, buffer.length)) == -1) {
                        break;
                    }
                    while (HttpDownloader.this.mState == 1) {
                        AwsLogUtil.d(TAG, "====暂停====" + HttpDownloader.this.mDownloaded);
                        synchronized (this) {
                            try {
                                this.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                AwsLogUtil.d(TAG, "====恢复下载====" + HttpDownloader.this.mDownloaded);
                            }
                        }
                    }
                    raf.write(buffer, 0, hasRead);
                    // Advancing mStartByte after each write keeps a later run of this part, and
                    // its Range header, at the first unwritten byte.
                    mStartByte += hasRead;
                    HttpDownloader.this.downloaded(hasRead);
                }
                // Completion is judged on the downloader's overall total rather than on mEndByte,
                // since the requested range has no upper bound.
                if (HttpDownloader.this.mDownloaded >= HttpDownloader.this.mFileSize) {
                    mIsFinished = true;
                    SharedPreferences spPreferences = AwsClient.getInstance().getmContext().getSharedPreferences("downLoadInfo", Context.MODE_PRIVATE);
                    spPreferences.edit().remove(HttpDownloader.this.getId()).commit();
                }
            } catch (IOException e) {
                HttpDownloader.this.error();
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                    }
                }

                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                    }
                }
            }
            System.out.println("End thread " + mThreadID);
        }
    }
}
