/*
 * Runs the app end to end against a local PortalServer and prints every screen it reaches. If the
 * first launch lands on login, the test sets the server address, logs in and follows the screens
 * the app then starts by itself; a second launch is followed the same way. Nothing is asserted,
 * and the finally block stops the server even when a step throws.
 */
package com.evvalio.byod.portal.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evvalio.byod.portal.ActivityLogin;
import com.evvalio.stubs.portalserver.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the app as its host runs it. The portal server stand-in runs on 127.0.0.1; the
 * application class (the manifest's) and the launcher ActivitySplash are created by Robolectric,
 * and every screen the app's own routing reaches is printed with the texts it shows. The server
 * address is typed into the server screen, the account and password (-Daccount, -Dpassword) into
 * login; then the app is launched a second time, which with a stored session goes straight home.
 *
 * mvn -o -q test -Dtest=PortalStart -Dsurefire.failIfNoSpecifiedTests=false -Daccount=alice -Dpassword=alice123
 */
@RunWith(RobolectricTestRunner.class)
public class PortalStart {

    @Test
    public void start() throws Exception {
        String account = System.getProperty("account", "alice");
        String password = System.getProperty("password", "alice123");
        // Started before the device is set up, so its URL is known when it has to be typed into
        // the server screen.
        PortalServer server = Host.startServer();
        try {
            Host.device();
            say("portal server stand-in at " + server.getUrl());

            say("-- launch 1");
            Activity screen = Host.launch(PortalStart::show);
            // Only a login screen gets the server address and the credentials; any other first
            // screen is just followed.
            if (screen instanceof ActivityLogin) {
                Activity login = screen;
                say("   tap the server setting");
                Host.setServer(login, server.getUrl(), serverScreen -> {
                    show(serverScreen);
                    say("   type " + server.getUrl() + ", tap Save");
                });
                show(login);
                // replaceAll takes a regex in which . matches every character except line breaks,
                // so the password is printed as one asterisk per character, e.g. alice123 becomes
                // ********.
                say("   type " + account + " / " + password.replaceAll(".", "*") + ", tap login");
                screen = Host.logIn(login, account, password);
                // On null the login screen stays the one followed, and any toast Host reports is
                // printed first.
                if (screen == null) {
                    if (Host.toast() != null) {
                        say("   toast: " + Host.toast());
                    }
                    screen = login;
                }
                show(screen);
            }
            follow(screen);

            say("-- launch 2");
            follow(Host.launch(PortalStart::show));
        } finally {
            server.stop();
        }
    }

    /** Prints the screens a screen goes on to start by itself (a few at most). */
    private static void follow(Activity screen) {
        // At most three hops, so screens that keep starting each other cannot keep the loop going
        // forever.
        for (int i = 0; i < 3; i++) {
            // Runs pending main-thread work before each look, so a start the screen posts is seen.
            Host.idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // An intent with no component (an implicit one) names no screen of the app to open, so
            // following ends there.
            if (next == null || next.getComponent() == null) {
                return;
            }
            // The newly opened screen replaces the old one, so the next round reads what it
            // starts.
            screen = Host.open(next);
            show(screen);
        }
    }

    private static void show(Activity activity) {
        say("screen " + activity.getClass().getName());
        for (String text : Host.texts(activity)) {
            // Line breaks become spaces, so each text stays on one printed line behind its marker.
            say("   | " + text.replace('\n', ' '));
        }
    }

    private static void say(String line) {
        // The prefix lets these lines be picked out of the rest of the test output.
        System.out.println("[start] " + line);
    }
}
