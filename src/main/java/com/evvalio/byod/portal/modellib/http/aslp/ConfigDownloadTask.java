/*
 * Downloads one configuration profile in the background and then applies policies. execute takes
 * the request URL and a download key, and downloadConfig POSTs the query string and streams the
 * reply into the cache. On the main thread, handleDownloaded loads that file, reports it
 * installed, encrypts it with a device-bound key and marks the key finished in the
 * ProfileDownloadManager. ConfigUtil then applies the policies once the manager's
 * checkDownloadStatus returns true.
 */
package com.evvalio.byod.portal.modellib.http.aslp;

import android.content.Context;
import android.os.AsyncTask;

import com.evvalio.apps.tools.crypto.Crypto;
import com.evvalio.apps.tools.crypto.MD5;
import com.evvalio.byod.portal.modellib.http.PortalApi;
import com.evvalio.byod.portal.modellib.policy.ConfigUtil;
import com.evvalio.byod.portal.modellib.policy.FileUtils;
import com.evvalio.byod.portal.modellib.policy.MobileConfigGenerator;
import com.evvalio.byod.portal.modellib.policy.download.ProfileDownloadManager;
import com.evvalio.byod.portal.modellib.policy.model.Policy;
import com.evvalio.byod.portal.util.PortalEnv;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.crypto.SecretKey;

import xmlwise.XmlParseException;

public class ConfigDownloadTask extends AsyncTask<String, Void, String> {

    private Context context;
    private String localPath;
    private String requestUrl;
    private String fileName;
    private ProfileDownloadManager downloadManager;
    private List<Policy> policies;
    private boolean policyFlag = false;
    private int profileId;
    /**
     * Set from urls[1] on the background thread and read in handleDownloaded, which AsyncTask runs
     * after doInBackground completes.
     */
    private String downloadKey;

    public ConfigDownloadTask(Context context, String localPath, ProfileDownloadManager downloadManager, List<Policy> policies, int profileId) {
        this.context = context;
        this.localPath = localPath;
        this.fileName = FileUtils.getFileName(localPath);
        this.downloadManager = downloadManager;
        this.policies = policies;
        this.profileId = profileId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void handleDownloaded(String path) {
        if (path != null) {
            // Same cache path that downloadConfig writes to when fileName is non-null, because
            // java.io.File collapses the doubled separator.
            File file = new File(context.getCacheDir().getAbsolutePath() + "//" + fileName);
            if (file.exists()) {
                MobileConfigGenerator mobileConfigGenerator = new MobileConfigGenerator();
                try {
                    // The installed report is sent only if loadConfig finishes without an
                    // exception, since both calls sit in one try.
                    mobileConfigGenerator.loadConfig(file);
                    PortalApi.reportPolicyInstalled(context, downloadKey, profileId);
                } catch (XmlParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    // The plaintext copy is deleted only when EncodeFile returns true. An
                    // exception keeps the file, but the status update below still runs.
                    SecretKey key = FileUtils.generateKey(encryptPackageName(context.getApplicationContext().getPackageName()));

                    boolean flag =  FileUtils.EncodeFile(context, file, key);
                    if(flag && file.exists()) file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The key is marked finished only when the cached file existed.
                if (downloadManager != null)
                    downloadManager.setDownloadStatus(this.downloadKey, ProfileDownloadManager.PROFILE_DOWNLOAD_OVER);
            }
        }
        // This check also runs when path is null, so after a failed download the policy step can
        // still fire if the manager reports completion.
        if (downloadManager != null && downloadManager.checkDownloadStatus()) {
            if (policyFlag) {
                ConfigUtil.configPolicy(context, policies, false);
            } else {
                ConfigUtil.configPolicy(context, policies, true);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected String doInBackground(String... urls) {
        return downloadConfig(urls);
    }

    @Override
    protected void onPostExecute(String s) {
        handleDownloaded(s);
    }

    protected String downloadConfig(String... urls) {
        String result = null;
        try {
            requestUrl = urls[0];
            this.downloadKey = urls[1];

            int split = requestUrl.indexOf("?");
            String roomUrl = requestUrl.substring(0, split);
            String bodyParams = requestUrl.substring(split + 1, requestUrl.length());
            HttpURLConnection connection = (HttpURLConnection) new URL(roomUrl).openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(50 * 1000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.connect();
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.write(bodyParams.getBytes("utf-8"));
            out.flush();
            out.close();

            // The status is not checked here; for error statuses getInputStream throws, which
            // makes the result null.
            connection.getResponseCode();
            InputStream input = connection.getInputStream();
            FileOutputStream output = null;
            // Without a file name, the bytes go straight to localPath instead of the cache.
            if (fileName != null) {
                output = new FileOutputStream(context.getCacheDir().getAbsolutePath() + "//" + fileName);
            } else {
                output = new FileOutputStream(localPath);
            }
            int count;
            byte[] data = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            input.close();
            output.close();
            // localPath is returned whichever target was written, and handleDownloaded only tests
            // it for null.
            result = localPath;

        } catch (IOException e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the key material for generateKey by passing the package name to Crypto.encrypt, keyed
     * by MD5.MD5_32 of the package name joined with the device ID from PortalEnv.
     */
    private String encryptPackageName(String str) {
        String deviceUID = PortalEnv.getInstance().getDevice().getDeviceId();
        return Crypto.encrypt(context, str, MD5.MD5_32(str + deviceUID));
    }

}
