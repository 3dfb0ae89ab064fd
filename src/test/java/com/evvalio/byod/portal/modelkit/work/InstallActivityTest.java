package com.evvalio.byod.portal.modelkit.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.evvalio.byod.portal.modellib.download.DownloadManager;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;
import com.evvalio.byod.portal.util.UriUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The downloaded portal update's notification: tapped, it hands the package to the system installer. */
@RunWith(RobolectricTestRunner.class)
public class InstallActivityTest extends PortalCase {

    @Test
    public void downloadedPackageHandedToTheInstaller() throws Exception {
        Activity home = Host.home(server, "alice", "alice123");
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(DownloadManager.getDefaultDownloadFolder(app) + "portal.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] {'P', 'K'});
        // as the update download's notification opens it
        Uri uri = UriUtils.getFileUri(home, apk);
        Intent intent = new Intent(home, InstallActivity.class);
        intent.addFlags(0x10000000);
        intent.setData(uri);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens home opened before
        }

        Activity install = Host.open(intent);

        assertTrue(install.isFinishing());
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(uri, installer.getData());
    }
}
