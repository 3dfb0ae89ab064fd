/*
 * Follows a photo upload started from the web page. uploadPhoto is called through the page's
 * "webview" bridge with a JSON config, "Choose from album" is picked in the dialog it shows, and a
 * picked image is fed back as the image picker's result. The test then waits for the WebView to
 * load a javascript:saveFile URL and checks its arguments in order: the file name and byte size,
 * then the config's boItemName, boId, groupValue, fileValue and repositoryName.
 */
package com.evvalio.byod.portal.modelkit.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modelkit.work.AppsPage;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;
import com.evvalio.byod.portal.util.PortalEnv;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A web app's page uploads a photo picked from the album, and is told its name, size and the page's values. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCordovaWebPhotoTest extends PortalCase {

    @Test
    public void photoUploadedFromThePageIsReportedWithItsGroupAndFileValues() throws Exception {
        Activity home = Host.home(server, "alice", "alice123");
        Host.click(home, R.id.action_home);
        assertTrue(AppsPage.tile(home, "Expenses").performClick());
        Activity web = Host.open(Host.nextStarted(home, ActivityCordovaWeb.class));
        WebView view = web.findViewById(R.id.webview);
        Object page = shadowOf(view).getJavascriptInterface("webview");
        Method uploadPhoto = page.getClass().getMethod("uploadPhoto", String.class);
        uploadPhoto.setAccessible(true);
        // SERVER points the upload at the stub portal's /r/uf endpoint with the current session id
        // as sid, so the upload is made as the logged-in user; numLimit is 2.
        uploadPhoto.invoke(page, "{\"SERVER\":\"" + server.getUrl() + "/r/uf?sid=" + PortalEnv.getInstance().getSid()
                + "\",\"numLimit\":2,\"boItemName\":\"CLAIM_ITEM\",\"boId\":\"claim-7\",\"groupValue\":\"G-receipts\","
                + "\"fileValue\":\"F-receipt\",\"repositoryName\":\"!receipts-\"}");
        // Idling lets the dialog the call posts appear before the latest dialog is read.
        Host.idle();
        Host.tappable(Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Choose from album")).performClick();

        Intent pick = Host.nextStarted(web, ImageGridActivity.class);
        File photo = folder.newFile("receipt.jpg");
        // Twenty-one zero bytes give the file a length of 21, which saveFile reports as '21'.
        Files.write(photo.toPath(), new byte[21]);
        ImageItem item = new ImageItem();
        item.name = photo.getName();
        item.path = photo.getPath();
        item.size = photo.length();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // receiveResult matches pick to the request it was started for, and delivers 1004 as the
        // result code with the picked items under extra_result_items.
        shadowOf(web).receiveResult(pick, 1004, new Intent().putExtra("extra_result_items", items));
        // The callback comes only once the upload has been answered, so the test polls instead of
        // reading the URL at once.
        Host.waitUntil("the page was told of the upload", () -> shadowOf(view).getLastLoadedUrl().startsWith("javascript:saveFile"));
        assertEquals("javascript:saveFile('receipt.jpg','21','CLAIM_ITEM','claim-7','G-receipts','F-receipt','!receipts-')",
                shadowOf(view).getLastLoadedUrl());
    }
}
