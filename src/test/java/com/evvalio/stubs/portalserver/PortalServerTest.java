/*
 * Runs a real PortalServer over HTTP on a fresh copy of the bundled portal-data.json for each
 * test. The tests check login, session loss, per-user read state of notifications, and that a
 * password change persists. Every request goes through post, which sends a form to /r/jd and
 * parses the JSON reply. login builds the CLIENT_MOBILE_USER_LOGIN command, and aslp builds
 * API_CALL_ASLP, which carries the session id as authentication. Port 0 lets the server take any
 * free port, and getUrl reports which one.
 */
package com.evvalio.stubs.portalserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The portal server's rules that the app's sign-in, session and notification jobs rest on, asked the
 * way the app asks: the form posted to /r/jd with its values unencoded.
 */
public class PortalServerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File dataFile;
    private PortalServer server;

    @Before
    public void setUp() throws Exception {
        dataFile = temp.newFile("portal-data.json");
        // Copying the classpath data lets writes such as a changed password touch only this test's
        // file. A missing resource would make in null, and Files.copy would throw.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("portal-data.json")) {
            Files.copy(in, dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        server = new PortalServer(dataFile);
        server.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginAcceptsTheRightPasswordAndRefusesAWrongOneOrAnUnknownAccount() throws Exception {
        JSONObject ok = login("alice", "alice123");
        // A wrong password and an unknown account both get the same 403, so the reply does not
        // tell which of the two was wrong.
        assertEquals("ok", ok.getString("result"));
        assertEquals("alice", ok.getJSONObject("data").getString("uid"));
        assertFalse(ok.getJSONObject("data").getString("sid").isEmpty());

        JSONObject wrong = login("alice", "nope");
        assertEquals("error", wrong.getString("result"));
        assertEquals(403, wrong.getIntValue("errorCode"));
        assertFalse(wrong.getString("msg").isEmpty());

        JSONObject unknown = login("mallory", "alice123");
        assertEquals("error", unknown.getString("result"));
        assertEquals(403, unknown.getIntValue("errorCode"));
    }

    @Test
    public void aCallWithoutAValidSidIsRefusedAsALostSession() throws Exception {
        String aslp = "aslp://com.evvalio.apps.notification/queryUnreadMessage";
        // An empty sid and a made-up one are both treated as a lost session (401), which is apart
        // from the 403 of a bad login.
        JSONObject none = aslp(aslp, "{}", "");
        assertEquals(401, none.getIntValue("errorCode"));
        JSONObject unknown = aslp(aslp, "{}", "0123456789");
        assertEquals(401, unknown.getIntValue("errorCode"));

        String sid = login("alice", "alice123").getJSONObject("data").getString("sid");
        assertEquals("ok", aslp(aslp, "{}", sid).getString("result"));

        // Logout's reply is not checked; what counts is that the same sid gets 401 afterwards.
        aslp("aslp://_bpm.platform/logout", "{}", sid);
        assertEquals(401, aslp(aslp, "{}", sid).getIntValue("errorCode"));
    }

    @Test
    public void markingANotificationReadTakesItOutOfTheUnreadOnesOfThatUserOnly() throws Exception {
        // m2 (bundled data) is addressed to everybody and unread by all.
        String sid = login("alice", "alice123").getJSONObject("data").getString("sid");
        String bobSid = login("bob", "bob123").getJSONObject("data").getString("sid");
        String unread = "aslp://com.evvalio.apps.notification/queryUnreadMessage";
        // The same page query runs before and after the read, so the two list sizes compare like
        // with like.
        String page = "{\"start\":0,\"limit\":20,\"messageId\":\"\"}";
        JSONArray before = aslp(unread, page, sid).getJSONObject("data").getJSONArray("list");
        assertTrue(ids(before).contains("\"m2\""));

        JSONObject read = aslp("aslp://com.evvalio.apps.notification/readMessage", "{\"messageId\":\"m2\"}", sid);
        assertEquals("ok", read.getString("result"));

        JSONArray after = aslp(unread, page, sid).getJSONObject("data").getJSONArray("list");
        // Exactly one fewer, and the missing one is m2.
        assertEquals(before.size() - 1, after.size());
        assertFalse(ids(after).contains("\"m2\""));
        JSONArray readOnes = aslp("aslp://com.evvalio.apps.notification/queryReadedMessage", page, sid)
                .getJSONObject("data").getJSONArray("list");
        assertTrue(ids(readOnes).contains("\"m2\""));
        // The other account still sees m2 as unread, so read state is kept per user.
        JSONArray bobs = aslp(unread, page, bobSid).getJSONObject("data").getJSONArray("list");
        assertTrue(ids(bobs).contains("\"m2\""));
    }

    /**
     * Each id is wrapped in quotes, so contains("\"m2\"") cannot match a longer id such as m20 or
     * am2.
     */
    private static String ids(JSONArray messages) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < messages.size(); i++) {
            sb.append('"').append(messages.getJSONObject(i).getString("id")).append('"');
        }
        return sb.toString();
    }

    @Test
    public void aChangedPasswordIsWrittenToTheDataFileAndHoldsAfterARestart() throws Exception {
        String sid = login("bob", "bob123").getJSONObject("data").getString("sid");
        // A wrong old password is refused, and the real change follows in the next call.
        JSONObject wrongOld = aslp("aslp://_bpm.platform/changePwd", "{\"oldPwd\":\"bad\",\"newPwd\":\"n3w\"}", sid);
        assertEquals("error", wrongOld.getString("result"));
        assertEquals("ok", aslp("aslp://_bpm.platform/changePwd", "{\"oldPwd\":\"bob123\",\"newPwd\":\"n3w\"}", sid).getString("result"));

        // A new server on the same file has to see the new password, which holds only if the
        // change was written to disk and not just kept in memory.
        server.stop();
        server = new PortalServer(dataFile);
        server.start(0);
        // The old password now gets the bad-login 403.
        assertEquals(403, login("bob", "bob123").getIntValue("errorCode"));
        assertNotNull(login("bob", "n3w").getJSONObject("data").getString("sid"));
    }

    private JSONObject login(String uid, String pwd) throws Exception {
        // Values go in unencoded, as the app sends them, so a value holding &, = or + would be
        // split or changed when the form is decoded; none of the tests' values hold these
        // characters.
        return post("cmd=CLIENT_MOBILE_USER_LOGIN&userid=" + uid + "&pwd=" + pwd
                + "&deviceType=1&deviceId=test-device&deviceBrand=robo&deviceModel=robo&osName=android&phoneNumber=&root=false&lang=en");
    }

    private JSONObject aslp(String aslp, String params, String sid) throws Exception {
        String app = aslp.substring("aslp://".length(), aslp.indexOf('/', "aslp://".length()));
        return post("cmd=API_CALL_ASLP&sourceAppId=" + app + "&aslp=" + aslp + "&params=" + params + "&authentication=" + sid);
    }

    private JSONObject post(String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.getUrl() + "/r/jd").openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Refusals still come back as HTTP 200; errors travel in the JSON's result and errorCode,
        // which is what the login and session tests read.
        assertEquals(200, conn.getResponseCode());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 only at end of stream, so the whole body is collected before
            // parsing.
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
        }
        return JSON.parseObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
    }
}
