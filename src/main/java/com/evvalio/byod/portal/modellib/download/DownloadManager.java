/*
 * Process-wide registry of Downloader objects keyed by app id, guarded by the instance lock so
 * that lookups, adds and removals do not interleave. createDownload builds an HttpDownloader for a
 * URL checked by verifyURL, and initLocalDownload rebuilds entries from saved preferences; neither
 * starts them. getDefaultDownloadFolder and getFileName together give the path a package is
 * written to, folder + appId + ".apk".
 */
package com.evvalio.byod.portal.modellib.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the app downloads of this process, one per app id. Unfinished downloads are recorded by
 * HttpDownloader in the "downLoadInfo" preferences (url, name, total, downloadSize under the app
 * id); initLocalDownload brings them back, paused.
 */
public class DownloadManager {
    private static DownloadManager instance;
    /**
     * At most one Downloader per id: createDownload replaces an existing one and initLocalDownload
     * skips ids already present.
     */
    private final List<Downloader> downloaders = new ArrayList<>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * The folder packages are downloaded to, ending with a separator; made when missing.
     */
    public static String getDefaultDownloadFolder(Context context) {
        // External app storage can be unavailable, in which case null comes back and the internal
        // files folder is used instead.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File folder = new File(base, "download");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The trailing separator lets callers append getFileName directly, e.g. the folder path +
        // "app1.apk".
        return folder.getAbsolutePath() + File.separator;
    }

    /**
     * The package file name of an app.
     */
    public static String getFileName(String appId) {
        return appId + ".apk";
    }

    /**
     * The address as a URL when it is an http or https one, else null.
     */
    public static URL verifyURL(String url) {
        if (url == null) {
            return null;
        }
        String lower = url.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return null;
        }
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * A new download for the app (replacing and stopping one it had), not started yet.
     */
    public synchronized Downloader createDownload(Context context, String id, URL url, String outputFolder, String fileName,
                                                  long downloaded, AppItem item) {
        // Replacing first keeps one download per id; the old one is taken out of the list and
        // cancelled, so its thread ends at its next read.
        Downloader old = getDownload(id);
        if (old != null) {
            removeDownload(old);
        }
        // The size goes in as -1, not known yet, while downloaded carries the bytes already
        // counted.
        Downloader downloader = new HttpDownloader(id, url, outputFolder, fileName, -1, downloaded, item);
        downloaders.add(downloader);
        return downloader;
    }

    public synchronized Downloader getDownload(String id) {
        for (Downloader downloader : downloaders) {
            if (downloader.getId().equals(id)) {
                return downloader;
            }
        }
        return null;
    }

    public synchronized boolean containsDownloader(String id) {
        return getDownload(id) != null;
    }

    public synchronized List<Downloader> getDownloadList() {
        // A copy, so callers can iterate while downloads are added or removed.
        return new ArrayList<>(downloaders);
    }

    /**
     * Drops the download (null is let pass); one still running or paused is cancelled.
     */
    public synchronized void removeDownload(Downloader downloader) {
        if (downloader == null) {
            return;
        }
        // Taken out of the list before cancelling, so observers reacting to the CANCELLED state on
        // this thread no longer find it here.
        downloaders.remove(downloader);
        downloader.cancel();
    }

    /**
     * Brings back the downloads an earlier run left unfinished, paused, with the app they were
     * for when it is still on the desktop.
     */
    public synchronized void initLocalDownload(Context context) {
        SharedPreferences sp = context.getSharedPreferences("downLoadInfo", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            String id = entry.getKey();
            // A download already in memory wins over its saved record, and values that are not
            // strings are skipped.
            if (getDownload(id) != null || !(entry.getValue() instanceof String)) {
                continue;
            }
            try {
                // A malformed record makes fastjson throw a RuntimeException, caught below, so one
                // bad entry does not stop the rest.
                JSONObject info = JSONObject.parseObject((String) entry.getValue());
                URL url = verifyURL(info.getString("url"));
                if (url == null) {
                    continue;
                }
                AppItem item = LocalAppManager.getInstance().getAppById(id);
                // The saved name is joined to the current default folder, and total and
                // downloadSize become 0 when the record lacks them.
                downloaders.add(new HttpDownloader(id, url, getDefaultDownloadFolder(context), info.getString("name"),
                        info.getIntValue("total"), info.getLongValue("downloadSize"), item));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
