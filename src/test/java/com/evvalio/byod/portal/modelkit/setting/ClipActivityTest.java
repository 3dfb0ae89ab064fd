/*
 * Drives the avatar change end to end. The settings page's photo row starts the image picker,
 * whose result carries an 800 by 600 PNG written to the cache, and home then starts ClipActivity.
 * Tapping OK there finishes it with RESULT_OK, and its result is handed back to home, which
 * uploads the crop. The test waits for the user's head icon to point at the server's photo
 * address, then downloads that image and checks it is square.
 */
package com.evvalio.byod.portal.modelkit.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modelkit.common.util.MultiImageSelectorActivity;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The avatar: a picked photo cropped on the clip screen becomes the user's photo on the portal. */
@RunWith(RobolectricTestRunner.class)
public class ClipActivityTest extends PortalCase {

    @Test
    public void croppedPhotoBecomesTheUsersPhoto() throws Exception {
        Activity home = Host.home(server, "alice", "alice123");
        Host.click(home, R.id.action_settings);

        // the photo on the settings page: the image picker hands back the picked file
        Host.click(home, R.id.head_lay);
        Intent picker = Host.nextStarted(home, MultiImageSelectorActivity.class);
        File photo = photo(home, 800, 600);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The picker never runs; its answer is a one-path list under select_result.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        Host.idle();

        Intent clipIntent = Host.nextStarted(home, ClipActivity.class);
        Activity clip = Host.open(clipIntent);
        Host.click(clip, R.id.screens_ok);
        assertTrue(clip.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        // The clip screen's result code and intent are passed to home by hand, and home's handling
        // of them starts the upload.
        shadowOf(home).receiveResult(clipIntent, Activity.RESULT_OK, shadowOf(clip).getResultIntent());

        // The head icon is polled until it carries the server's photo address; only then is the
        // image there to download.
        Host.waitUntil("the upload", () -> PortalEnv.getInstance().getUser().getHeadIcon().startsWith(server.getUrl() + "/r/df?photo=alice"));
        try (InputStream in = new URL(PortalEnv.getInstance().getUser().getHeadIcon()).openStream()) {
            Bitmap stored = BitmapFactory.decodeStream(in);
            // The picked photo is 800 by 600, so equal sides show the stored image is the crop and
            // not the original.
            assertEquals(stored.getWidth(), stored.getHeight());
        }
    }

    /** A picture in the device's files. */
    private static File photo(Activity activity, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Any content serves; only the width and height matter later.
        bitmap.eraseColor(Color.BLUE);
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
