/*
 * Runs ASLPPluginHttp the way a hybrid web runtime would call it, after logging into a local
 * PortalServer through the app's real screens, and prints each script the plugin sends back.
 * Parameters come from system properties with defaults, so one run can target another service
 * name, app id, params or file. The plugin is started on the home screen, and then requestASLP,
 * getSid and showFile are called in that order, each with a callback id as the first entry of its
 * argument array.
 */
package com.evvalio.byod.portal.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.evvalio.byod.portal.modelkit.common.http.ASLPPluginHttp;
import com.evvalio.stubs.portalserver.PortalServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The H5+ plugin ASLPPluginHttp as the H5+ runtime (not had here) calls it for a page: from the
 * app's start, logged in (-Daccount, -Dpassword), the plugin is created and started, then a page's
 * requestASLP (-DaslpName, -DsourceAppId, -DjsonParams), getSid and showFile (-Dfile) are called,
 * and each script the plugin sends the page is printed.
 *
 * mvn -o -q test -Dtest=ASLPPluginStart -Dsurefire.failIfNoSpecifiedTests=false -DjsonParams='{"uid":"bob"}' -Dfile=gone.docx
 */
@RunWith(RobolectricTestRunner.class)
public class ASLPPluginStart {

    @Test
    public void start() throws Exception {
        // The true argument makes fastjson keep insertion order, so the request string lists its
        // keys in the order they are put here.
        JSONObject aslp = new JSONObject(true);
        aslp.put("aslpName", System.getProperty("aslpName", "aslp://platform/queryUserInfo"));
        aslp.put("sourceAppId", System.getProperty("sourceAppId", "com.evvalio.demo.survey"));
        aslp.put("jsonParams", System.getProperty("jsonParams", "{\"uid\":\"bob\"}"));
        String file = System.getProperty("file", "gone.docx");
        PortalServer server = Host.startServer();
        try {
            // The device id and permissions are set before the app launches, because the login
            // flow runs on them.
            Host.device();
            Activity home = Host.homePastPrompt(server, System.getProperty("account", "alice"),
                    System.getProperty("password", "alice123"));
            say("logged in, screen " + home.getClass().getName());
            List<String> sent = new ArrayList<>();
            // Each script is both recorded and printed; the count lets the run wait for
            // requestASLP's asynchronous answer.
            H5Page page = new H5Page(home, js -> {
                sent.add(js);
                say("   page gets: " + js);
            });
            ASLPPluginHttp plugin = new ASLPPluginHttp();
            plugin.onStart(home, null, new String[0]);

            say("requestASLP " + aslp);
            // The first array entry is a callback id and the second is the request as a JSON
            // string; getSid and showFile follow the same layout with their own ids.
            plugin.requestASLP(page, new JSONArray().put("requestASLP1").put(aslp.toJSONString()));
            // Only requestASLP is awaited. getSid's script may print later or not at all, and
            // showFile's effect is read from the next activity home started, which can be none.
            Host.waitUntil("the page's callback", () -> sent.size() == 1);
            say("getSid");
            plugin.getSid(page, new JSONArray().put("getSid2"));
            say("showFile " + file);
            plugin.showFile(page, new JSONArray().put("showFile3").put(file));
            Intent viewer = shadowOf(home).getNextStartedActivity();
            if (viewer != null) {
                say("   started: " + viewer);
            }
        } finally {
            server.stop();
        }
    }

    private static void say(String line) {
        System.out.println("[h5+] " + line);
    }
}
