/*
 * Drives ASLPPluginHttp as the H5+ runtime would, with an H5Page whose scripts are collected in
 * the sent list. The ASLP call is answered asynchronously, so the test waits for the first script
 * before reading it. showFile answers at once, so the second script is checked straight after the
 * call. result pulls the JSON argument out of the callback script for a given id.
 */
package com.evvalio.byod.portal.modelkit.common.http;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.start.H5Page;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.start.PortalCase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The H5+ plugin called as the runtime calls it for a page: an ASLP call answered by the portal, a missing file told back. */
@RunWith(RobolectricTestRunner.class)
public class ASLPPluginHttpTest extends PortalCase {

    @Test
    public void thePageIsCalledBack() throws Exception {
        Activity home = Host.home(server, "alice", "alice123");
        List<String> sent = new ArrayList<>();
        H5Page page = new H5Page(home, sent::add);
        ASLPPluginHttp plugin = new ASLPPluginHttp();
        // The plugin is started with the home activity before any request reaches it.
        plugin.onStart(home, null, new String[0]);

        // The arguments come as a JSON array: the callback id first, then the request as a JSON
        // string with aslpName, sourceAppId and jsonParams.
        plugin.requestASLP(page, new JSONArray().put("a1").put(new JSONObject().put("aslpName", "aslp://platform/queryUserInfo")
                .put("sourceAppId", "com.evvalio.demo.survey").put("jsonParams", "{\"uid\":\"bob\"}").toString()));
        Host.waitUntil("the ASLP call's answer", () -> sent.size() == 1);
        JSONObject answer = result(sent.get(0), "a1");
        // A status of 1 marks success, and the server's reply sits under message.
        assertEquals(1, answer.getInt("status"));
        assertEquals("Bob Li", answer.getJSONObject("message").getJSONObject("data").getJSONObject("userInfo").getString("userName"));

        // The path points into the test folder at a file that is never created, so the plugin
        // takes its missing-file branch.
        plugin.showFile(page, new JSONArray().put("f2").put(new File(folder.getRoot(), "gone.docx").getPath()));
        assertEquals(2, sent.size());
        JSONObject missing = result(sent.get(1), "f2");
        // A status of 2 marks the failure, and its message is the portal_openfile_del string.
        assertEquals(2, missing.getInt("status"));
        assertEquals(home.getString(R.string.portal_openfile_del), missing.getString("message"));
    }

    /** The result the script hands the page's callback of that id. */
    private static JSONObject result(String js, String callbackId) throws Exception {
        // Takes the last call made for this id. For window.__h5pCallback("a1", {"status":1}), the
        // text between the prefix and the final ')' is {"status":1}.
        String call = "window.__h5pCallback(\"" + callbackId + "\", ";
        // Relies on the script ending its JSON argument right before the last ')' of the string.
        return new JSONObject(js.substring(js.lastIndexOf(call) + call.length(), js.lastIndexOf(')')));
    }
}
