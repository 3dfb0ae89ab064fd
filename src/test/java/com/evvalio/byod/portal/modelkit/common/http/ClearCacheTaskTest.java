/*
 * Runs ClearCacheTask from home after logging in, once a webview cache folder holding a file has
 * been created under external storage. The test waits for the cache_clear toast that reports the
 * task is done, then checks that the folder itself is gone and not just emptied.
 */
package com.evvalio.byod.portal.modelkit.common.http;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Environment;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Clearing the cache, run from home once logged in. */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheTaskTest extends PortalCase {

    @Test
    public void theWebviewFolderGoesWithItsFiles() throws Exception {
        Activity home = Host.home(server, "alice", "alice123");
        File webview = new File(Environment.getExternalStorageDirectory(), "EvvaLio/webview");
        Files.createDirectories(webview.toPath().resolve("Cache"));
        // A single one-byte file under Cache, so the folder being removed is not empty.
        Files.write(webview.toPath().resolve("Cache/page"), new byte[] {1});

        new ClearCacheTask(home).execute();
        // The toast is the only completion signal used here, so the existence check only runs
        // after the task has reported back.
        Host.waitUntil("the task's report", () -> home.getString(R.string.cache_clear).equals(Host.toast()));
        // Checks the webview folder itself, not only its Cache subfolder.
        assertFalse(webview.exists());
    }
}
