package com.evvalio.byod.portal.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvalio.byod.portal.ActivitySplash;
import com.evvalio.byod.portal.R;
import com.evvalio.byod.portal.modelkit.other.ActivityWeb;
import com.evvalio.stubs.portalserver.PortalServer;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What the start and the tests share: the portal server stand-in, the device the app runs on, the
 * main looper and the background work (the app's HTTP runs in AsyncTasks against the stand-in), and
 * the screens the app starts.
 */
public final class Host {

    public static final long TIMEOUT_MILLIS = 20000;

    private Host() {
    }

    /** The portal server stand-in on a free port of 127.0.0.1 (bundled data, in memory). */
    public static PortalServer startServer() throws Exception {
        PortalServer server = new PortalServer();
        server.start(0);
        return server;
    }

    /** The stand-in on a copy of its bundled data in the file, which it writes each change to. */
    public static PortalServer startServer(File data) throws Exception {
        return startServer(data, portal -> { });
    }

    /** ... the copy changed first as the test needs. */
    public static PortalServer startServer(File data, Consumer<JSONObject> change) throws Exception {
        JSONObject portal;
        try (InputStream in = PortalServer.class.getClassLoader().getResourceAsStream("portal-data.json")) {
            portal = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        change.accept(portal);
        Files.write(data.toPath(), portal.toJSONString().getBytes(StandardCharsets.UTF_8));
        PortalServer server = new PortalServer(data);
        server.start(0);
        return server;
    }

    /**
     * Stops the servers once the app's queued requests (AsyncTask's serial queue, which the next
     * test's app shares) are answered: a request reaching a stopping server can be left unanswered
     * and would hold that queue up to its read timeout.
     */
    public static void stop(PortalServer... servers) throws InterruptedException {
        CountDownLatch answered = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown);
        answered.await(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        for (PortalServer server : servers) {
            server.stop();
        }
    }

    /** What the stand-in started on the file now holds. */
    public static JSONObject data(File data) throws Exception {
        return JSON.parseObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
    }

    /** The device: an ANDROID_ID as every device has, and the permissions the user grants when asked. */
    public static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a9e8b7d6c40");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        return app;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, so delayed posts (the splash's) come due. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, while the background threads do their work. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next screen the activity starts (waiting for it), or fails. */
    public static Intent nextStarted(Activity activity) {
        waitUntil("a screen started by " + activity.getClass().getSimpleName(),
                () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next screen of that class the activity starts, passing over others (home's prompt page). */
    public static Intent nextStarted(Activity activity, Class<? extends Activity> screen) {
        while (true) {
            Intent next = nextStarted(activity);
            if (next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
    }

    /** Creates, starts and resumes the activity the intent names, as the host does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            // a user takes longer than the screen's own short delays (home picks its tab after 50 ms)
            idleFor(100);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher intent the host starts the app with. */
    public static Intent launcher(Class<? extends Activity> launcher) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(RuntimeEnvironment.getApplication(), launcher.getName());
        return intent;
    }

    /** Types into a field as a user does: focus, then the text. */
    public static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (!view.performClick()) {
            throw new AssertionError("nothing listens to clicks on " + activity.getResources().getResourceEntryName(id));
        }
        idle();
    }

    /** Taps the back arrow of the screen's toolbar (R.id.toolbar). */
    public static void clickBackIcon(Activity activity) {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
    }

    /** The view itself or the first view inside it that listens to clicks, or null. */
    public static View tappable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tappable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first visible TextView in the view showing exactly the text, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts the screen shows: each visible TextView or Button with text, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (((TextView) view).getTransformationMethod() instanceof PasswordTransformationMethod) {
                text = text.toString().replaceAll(".", "*");
            }
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Launches the app from the launcher and returns the screen the splash opens after its delay. */
    public static Activity launch(Consumer<Activity> shown) {
        // a new launch: what the screens started before is behind us
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        Activity splash = open(launcher(ActivitySplash.class));
        shown.accept(splash);
        idleFor(3000);
        Activity next = open(nextStarted(splash));
        shown.accept(next);
        return next;
    }

    /** On login: opens the server screen, types the address and saves it, as a user does. */
    public static void setServer(Activity login, String url, Consumer<Activity> shown) {
        click(login, R.id.server_title);
        Intent intent = nextStarted(login);
        Activity serverScreen = open(intent);
        shown.accept(serverScreen);
        type(serverScreen, R.id.edit_server, url);
        click(serverScreen, R.id.right_btn);
        if (!serverScreen.isFinishing()) {
            throw new AssertionError("the server screen stayed open: " + toast());
        }
        shadowOf(login).receiveResult(intent, shadowOf(serverScreen).getResultCode(),
                shadowOf(serverScreen).getResultIntent());
        idle();
    }

    /**
     * On login: types the account and password and taps login, then waits for the app's answer: the
     * screen it starts (returned), or an error shown on login or in a toast (null).
     */
    public static Activity logIn(Activity login, String account, String password) {
        type(login, R.id.txtAccount, account);
        type(login, R.id.txtPwd, password);
        ShadowToast.reset();
        click(login, R.id.btnlogin);
        TextView error = login.findViewById(R.id.error_message);
        waitUntil("the login's answer", () -> shadowOf(login).peekNextStartedActivity() != null
                || (error.getVisibility() == View.VISIBLE && error.getText().length() > 0)
                || toast() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        return next == null ? null : open(next);
    }

    /** Launches the app, sets the server and logs in: the home screen, or fails. */
    public static Activity home(PortalServer server, String account, String password) {
        Activity login = launch(a -> { });
        setServer(login, server.getUrl(), a -> { });
        Activity home = logIn(login, account, password);
        if (home == null) {
            throw new AssertionError("login failed: " + toast());
        }
        return home;
    }

    /**
     * Home once it has opened the server's prompt page, which it does at its own time after each
     * login, so that the next screen started is the one the test taps to.
     */
    public static Activity homePastPrompt(PortalServer server, String account, String password) {
        Activity home = home(server, account, password);
        nextStarted(home, ActivityWeb.class);
        return home;
    }

    /** The text of the latest toast, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
