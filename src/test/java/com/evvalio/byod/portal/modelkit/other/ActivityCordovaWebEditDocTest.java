/*
 * Drives the editDoc bridge method of the Cordova web screen for a .docx and a .pptx address. For
 * each, it checks the intent the screen starts for the office package, the download URL it
 * records, and the blank document it writes into the external cache. A loopback HttpServer stands
 * in for the document host: it answers every path with an empty 200 whose Content-disposition
 * filename is the path without its leading slash, so /claim.docx is named claim.docx. The test
 * logs in past the prompt, opens the Expenses tile, then calls editDoc by reflection on the page's
 * "webview" JavaScript interface.
 */
package com.evvalio.byod.portal.modelkit.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modelkit.common.util.wps.EditdocEnv;
import com.evvalio.byod.portal.modelkit.work.AppsPage;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A web app's page asks to edit a document (editDoc): the office app gets the blank of the
 * document's kind from the app's assets, and fetches the real one through the agent service.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityCordovaWebEditDocTest extends PortalCase {

    @Test
    public void editRequestHandsTheOfficeAppTheBlankOfTheDocumentsKind() throws Exception {
        // the office app is installed; the web app's documents are named by their Content-disposition
        PackageInfo office = new PackageInfo();
        office.packageName = "com.kingsoft.moffice_pro";
        // Registers the package with the shadow package manager, so the office app counts as
        // installed before editDoc runs.
        shadowOf(app.getPackageManager()).installPackage(office);
        // Port 0 lets the system pick a free port, which is read back with getAddress().getPort()
        // when the addresses are built; backlog 0 takes the default.
        HttpServer docs = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        docs.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-disposition",
                    "attachment; filename=\"" + exchange.getRequestURI().getPath().substring(1) + "\"");
            // A length of -1 means no response body, so the filename header is all the client
            // gets.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        docs.start();
        Activity home = Host.homePastPrompt(server, "alice", "alice123");
        Host.click(home, R.id.action_home);
        assertTrue(AppsPage.tile(home, "Expenses").performClick());
        Activity web = Host.open(Host.nextStarted(home, ActivityCordovaWeb.class));
        // The bridge object is the one the screen added to its WebView under the name "webview",
        // the name page scripts call it by.
        Object page = shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("webview");
        Method editDoc = page.getClass().getMethod("editDoc",
                String.class, String.class, String.class, String.class, String.class, String.class);
        // getMethod finds only public methods; setAccessible lets the reflective call go through
        // even when the declaring class is not public.
        editDoc.setAccessible(true);

        // Each row holds the name the server's header gives, the blank expected in the cache and
        // at the end of the intent's data path, and an entry every zip of that format contains.
        String[][] kinds = {{"claim.docx", "2.docx", "word/document.xml"},
                {"review.pptx", "3.pptx", "ppt/presentation.xml"}};
        for (String[] kind : kinds) {
            String address = "http://127.0.0.1:" + docs.getAddress().getPort() + "/" + kind[0];
            // Only the first argument, the address, varies; the other five are passed as three
            // empty strings, "0" and "false".
            editDoc.invoke(page, address, "", "", "", "0", "false");
            Intent intent = Host.nextStarted(web);
            assertEquals("com.kingsoft.moffice_pro", intent.getComponent().getPackageName());
            assertTrue(intent.getData().toString(), intent.getData().getPath().endsWith("/" + kind[1]));
            assertEquals("com.evvalio.byod.portal.modelkit.common.util.wps.AgentService",
                    intent.getStringExtra("agentClassName"));
            assertEquals("EditMode", intent.getStringExtra("OpenMode"));
            // EditdocEnv.downloadUrl is static state, so the second pass overwrites the first and
            // each check sees the latest call's address.
            assertEquals(address, EditdocEnv.downloadUrl);
            // Opening the cached file as a ZipFile throws if it is not a zip, so this also proves
            // the blank is a real package; try-with-resources closes it on each pass.
            try (ZipFile blank = new ZipFile(new File(web.getExternalCacheDir(), kind[1]))) {
                assertNotNull(blank.getEntry(kind[2]));
            }
        }
        // stop(0) closes the server at once, without waiting for exchanges in progress.
        docs.stop(0);
    }
}
