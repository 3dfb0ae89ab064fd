/*
 * Base for a worker that fetches one byte range of a file; a subclass implements run() and sets
 * mIsFinished once its range is written. mThreadID tells the parts apart, and the int offsets
 * limit positions to the int range.
 */
package com.evvalio.byod.portal.modellib.download;

import java.net.URL;

/**
 * One part of a download: the bytes from mStartByte to mEndByte of mURL, written into
 * mOutputFile at the same place; mIsFinished once the part is all there.
 */
public abstract class DownloadThread implements Runnable {
    protected int mThreadID;
    protected URL mURL;
    protected String mOutputFile;
    protected int mStartByte;
    protected int mEndByte;
    protected boolean mIsFinished;

    public DownloadThread(int threadID, URL url, String outputFile, int startByte, int endByte) {
        this.mThreadID = threadID;
        this.mURL = url;
        this.mOutputFile = outputFile;
        this.mStartByte = startByte;
        this.mEndByte = endByte;
        this.mIsFinished = false;
    }
}
