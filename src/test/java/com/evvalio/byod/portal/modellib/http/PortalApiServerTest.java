/*
 * Exercises PortalApi against a PortalServer on a free local port, with no activity involved:
 * setUp gives AwsClient the application context, points the stored domain at the server and
 * registers a device in PortalEnv. Each test passes anonymous callbacks that only record what they
 * receive in volatile fields, and waitFor runs the main looper until one of those fields is set.
 * The tests cover a login with its session, reading and marking notifications, a session renewed
 * after the server refuses it, and a refused login reported through AwsClient's static listener.
 */
package com.evvalio.byod.portal.modellib.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.http.aslp.AslpCallback;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.listener.AwsBackLoginListener;
import com.evvalio.byod.portal.modellib.model.Device;
import com.evvalio.byod.portal.start.Host;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.stubs.portalserver.PortalServer;
import com.finddreams.languagelib.MultiLanguageUtil;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Signing in and reading notifications through the app's own PortalApi and LoginTask, against the
 * portal server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PortalApiServerTest {
    private Context context;
    private PortalServer server;
    private Device device;

    /**
     * Callbacks write these fields and waitFor's loop reads them; null means no answer yet, and
     * volatile makes a write from another thread visible to that loop.
     */
    private volatile JSONObject loggedIn;
    private volatile String failure;
    private volatile JSONArray unread;
    /**
     * Three states: null while unanswered, true on success, false on either kind of failure.
     */
    private volatile Boolean marked;
    private volatile String refusedLogin;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The test runs with the plain Application, so AwsClient's private context is set on its
        // singleton through reflection.
        Field field = AwsClient.class.getDeclaredField("mContext");
        field.setAccessible(true);
        field.set(AwsClient.getInstance(), context);
        MultiLanguageUtil.init(context);
        server = new PortalServer();
        // Port 0 lets the system choose a free port, which getUrl then includes.
        server.start(0);
        // Requests built from the stored domain now reach this server.
        PreferenceHelper.setDomain(context, server.getUrl());
        device = new Device();
        device.setDeviceId("robo-device-1");
        device.setDeviceBrand("robo");
        device.setDeviceModel("robo phone");
        device.setOsName("android");
        device.setDeviceType(1);
        PortalEnv.getInstance().setDevice(device);
    }

    @After
    public void tearDown() throws Exception {
        // The listener is static and would otherwise stay set for later tests in the same process.
        AwsClient.setAwsBackLoginListener(null);
        Host.stop(server);
    }

    @Test
    public void aSignedInUserReadsAndMarksNotificationsWithTheSessionTheServerGave() throws Exception {
        logIn("alice123");
        waitFor(() -> loggedIn != null || failure != null);
        assertNull(failure);
        // The name comes from the server's data for alice, which shows that the login stored its
        // user in PortalEnv.
        assertEquals("Alice Wang", PortalEnv.getInstance().getUser().getUserName());
        assertFalse(PortalEnv.getInstance().getSid() == null || PortalEnv.getInstance().getSid().isEmpty());

        // Alice starts with four unread messages; marking m2 must bring the count to three and
        // remove m2 from the list.
        assertEquals(4, queryUnread().size());

        PortalApi.markMessageRead(context, "m2", new ApiCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                marked = true;
            }

            @Override
            public void onFailer(int errorCode, String msg) {
                marked = false;
            }

            @Override
            public void onError(AslpError error) {
                marked = false;
            }
        });
        waitFor(() -> marked != null);
        assertTrue(marked);

        JSONArray after = queryUnread();
        assertEquals(3, after.size());
        assertFalse(after.toJSONString().contains("\"m2\""));
    }

    @Test
    public void anExpiredSessionIsRenewedWithoutThePhoneNumberAndTheRequestRepeated() throws Exception {
        logIn("alice123");
        waitFor(() -> loggedIn != null || failure != null);
        // the server has ended the session; the phone number is not the app's to read (Android 11 on)
        PortalEnv.getInstance().setSid("expired");
        // Renewal must then succeed without the phone-state permission.
        shadowOf(context.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);

        PortalApi.markMessageRead(context, "m2", new ApiCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                marked = true;
            }

            // Left empty: only success sets marked, so a failure shows up as waitFor running to
            // its deadline and the assertion below failing on null.
            @Override
            public void onFailer(int errorCode, String msg) {
            }

            @Override
            public void onError(AslpError error) {
            }
        });
        waitFor(() -> marked != null);
        // assertEquals instead of assertTrue reports a null marked as a failed comparison instead
        // of an unboxing error.
        assertEquals(Boolean.TRUE, marked);
        // Three unread shows that the repeated request marked m2 under the renewed session.
        assertEquals(3, queryUnread().size());
    }

    @Test
    public void aWrongPasswordReachesTheAppAsARefusedLoginWithTheServersMessage() throws Exception {
        AwsClient.setAwsBackLoginListener(new AwsBackLoginListener() {
            @Override
            public boolean isNeedExecuteErrorLogin(Context context) {
                return false;
            }

            @Override
            public void onErrorLogin(Context context, String message) {
                refusedLogin = message;
            }

            @Override
            public void onNeedBackLogin(Context context) {
            }

            @Override
            public void onCancelLogin(Context context) {
            }

            @Override
            public void onHome(Context context, String message) {
            }
        });
        logIn("wrong");
        // Any of the three outcomes ends the wait, so a login that succeeds fails the test at once
        // instead of after the deadline.
        waitFor(() -> refusedLogin != null || loggedIn != null || failure != null);
        assertNull(loggedIn);
        assertNotNull(refusedLogin);
        assertFalse(refusedLogin.isEmpty());
    }

    /** Logs alice in through PortalApi, keeping what the callback is given. */
    private void logIn(String password) {
        PortalApi.login(context, server.getUrl(), "alice", password, device, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                loggedIn = json;
            }

            @Override
            public void onFailer(int errorCode, String msg) {
                failure = errorCode + " " + msg;
            }

            @Override
            public void onError(AslpError error) {
                failure = "error " + error.getErrorCode();
            }
        });
    }

    private JSONArray queryUnread() throws Exception {
        // Cleared first so a list from an earlier call cannot satisfy the wait.
        unread = null;
        PortalApi.queryUnreadMessages(context, "", 0, 20, new AslpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                // The unread items sit under data.list in the server's answer.
                unread = JSONObject.parseObject(result).getJSONObject("data").getJSONArray("list");
            }

            @Override
            public void onFailer(int errorCode, String msg) {
                failure = errorCode + " " + msg;
            }

            @Override
            public void onError(AslpError error) {
                failure = "error " + error.getErrorCode();
            }
        });
        waitFor(() -> unread != null || failure != null);
        // failure is shared with logIn, so this also fails on a login error recorded earlier.
        assertNull(failure);
        return unread;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Unlike Host.waitUntil, this returns quietly after 15 seconds, leaving the assertions
        // that follow to judge whether the wait succeeded.
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            // Idling runs callbacks posted to the main thread, and the sleep gives the background
            // request threads time to work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
