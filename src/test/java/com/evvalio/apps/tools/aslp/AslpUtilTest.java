/*
 * Posts ASLP requests through AslpUtil.requestAslp to a local HttpServer and checks what the
 * server receives and which callback fires. The handler runs on the server's thread. It records
 * the method and body of each request and answers with the JSON the test put in reply, or in
 * renewed. Every answer sets a JSESSIONID cookie. The callback from callBack() stores its
 * arguments in fields, and waitForReply polls those fields while it drains the main looper.
 * tearDown clears the static cookie listener and stops the server, so nothing set by one test
 * reaches the next.
 */
package com.evvalio.apps.tools.aslp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.evvalio.byod.portal.modelkit.common.data.SessionProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An ASLP request as the portal's pages make it: posted as a form to the server, its reply handed
 * to the callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AslpUtilTest {
    private HttpServer server;
    private String domain;
    /**
     * Volatile because the test thread writes it and the server's handler thread reads it.
     */
    private volatile String reply;
    /** The reply to a request sent with the renewed sid "sid2". */
    private volatile String renewed;
    /**
     * Holds only the last request's body, so after a renewal it is the body of the repeated
     * request.
     */
    private volatile String receivedBody;
    private volatile String receivedMethod;

    private String success;
    private int failCode;
    /**
     * Counts onStart calls; the renewal test expects one, so repeating the request after a renewal
     * does not start it again.
     */
    private int starts;
    private String failMsg;
    private AslpError error;
    private String cookie;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/r/jd", exchange -> {
            receivedMethod = exchange.getRequestMethod();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Reads the whole form body in 1 KB chunks until end of stream.
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            receivedBody = body.toString("UTF-8");
            // In the renewal test the first body ends with sid1 and gets the 401 reply, and the
            // repeat ends with sid2 and gets renewed; with renewed null every request gets reply.
            byte[] out = (renewed != null && receivedBody.endsWith("authentication=sid2") ? renewed : reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=abc; Path=/");
            // The length is the UTF-8 byte count, not the string's length.
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        domain = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // The listener is static, so a listener left set would see later tests' replies.
        AslpUtil.setCookieListener(null);
        server.stop(0);
    }

    private AslpCallBack callBack() {
        return new AslpCallBack() {
            @Override
            public void onStart() {
                starts++;
            }

            @Override
            public void onSuccess(String result) {
                success = result;
            }

            @Override
            public void onFailer(int code, String failerMsg) {
                failCode = code;
                failMsg = failerMsg;
            }

            @Override
            public void onError(AslpError e) {
                error = e;
            }

            @Override
            public void onUpdateLoadProgressChanged(int value) {
            }

            @Override
            public void onCancelled() {
            }
        };
    }

    /**
     * Returns once success, failMsg or error is set, or after 10 seconds; it does not fail on
     * timeout, so the test's asserts report the missing result.
     */
    private void waitForReply() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (success == null && failMsg == null && error == null && System.currentTimeMillis() < deadline) {
            // Runs the callbacks posted to the main looper, then sleeps 10 ms so the request on
            // other threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void requestIsPostedAsFormAndOkReplyReachesOnSuccess() throws Exception {
        reply = "{\"result\":\"ok\",\"data\":{\"n\":1}}";
        AslpUtil.setCookieListener(new AslpCookieUpdateListener() {
            @Override
            public void onUpdate(String c) {
                cookie = c;
            }
        });

        AslpUtil.requestAslp(RuntimeEnvironment.getApplication(), domain, "app.id", "aslp://app.id/query", "{}", "sid1", callBack());
        waitForReply();

        // onSuccess gets the raw reply text, not only its data part.
        assertEquals(reply, success);
        assertNull(error);
        assertEquals("POST", receivedMethod);
        // The form fields start with cmd, sourceAppId and aslp in that order, and authentication
        // comes last.
        assertTrue(receivedBody, receivedBody.startsWith("cmd=API_CALL_ASLP&sourceAppId=app.id&aslp=aslp://app.id/query"));
        assertTrue(receivedBody, receivedBody.endsWith("&authentication=sid1"));
        assertTrue(cookie, cookie.contains("JSESSIONID=abc"));
    }

    @Test
    public void anExpiredSessionIsRenewedAndTheRequestRepeatedWithTheNewSid() throws Exception {
        reply = "{\"result\":\"error\",\"errorCode\":401,\"msg\":\"expired\"}";
        renewed = "{\"result\":\"ok\",\"data\":{\"n\":2}}";
        // Registers Sessions under the portal's provider authority, so the relogin that a 401
        // triggers reads sid2 from it.
        Robolectric.setupContentProvider(Sessions.class, "com.evvalio.byod.portal.SessionProvider");

        AslpUtil.requestAslp(RuntimeEnvironment.getApplication(), domain, "app.id", "aslp://app.id/query", "{}", "sid1", callBack());
        waitForReply();

        assertEquals(renewed, success);
        assertTrue(receivedBody, receivedBody.endsWith("&authentication=sid2"));
        assertEquals(1, starts);
    }

    /** The portal's session provider, as the relogin reaches it, with a fresh session: sid2. */
    public static class Sessions extends SessionProvider {
        /**
         * Answers every call the same way: a Bundle with an ok result carrying sid2 and code 200,
         * whatever the method or arguments.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle session = new Bundle();
            session.putString("result", "{\"result\":\"ok\",\"data\":{\"sid\":\"sid2\"}}");
            session.putInt("code", 200);
            return session;
        }
    }

    @Test
    public void forbiddenReplyFailsAndSendsTheUserBackToLogin() throws Exception {
        // A 403 goes to onFailer with the server's code and msg and is not retried.
        reply = "{\"result\":\"error\",\"errorCode\":403,\"msg\":\"denied\"}";

        AslpUtil.requestAslp(RuntimeEnvironment.getApplication(), domain, "app.id", "aslp://app.id/query", "{}", "sid1", callBack());
        waitForReply();

        assertEquals(403, failCode);
        assertEquals("denied", failMsg);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the latest broadcast is checked, so broadcasts sent earlier do not matter.
        assertEquals("com.evvalio.byod.portal.backlogin", broadcasts.get(broadcasts.size() - 1).getAction());
    }
}
