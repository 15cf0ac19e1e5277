/*
 * Shared setup and screen helpers for the login tests. start configures the test server and runs
 * the game through init. loginScreen turns the next started login intent into a live
 * LoginActivity. The wait helpers poll until a fragment shows or a server request arrives.
 */
package com.game.sdk.login;

import android.app.Activity;
import android.content.Intent;


import com.game.sdk.SdkTestCase;
import com.game.sdk.example.ExampleActivity;
import com.game.sdk.ui.activities.LoginActivity;
import com.game.sdk.ui.activities.fragments.PhoneLoginFragment;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import org.junit.After;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The moves the login tests share. */
abstract class LoginCase extends SdkTestCase {

    @After
    public void noSim() {
        // simToken is static, so it is cleared after each test; otherwise one test's one-tap token
        // would carry into the next.
        PhoneNumberAuthHelper.simToken = null;
    }

    /** Real-name off, the given settings (key, value, ...), then the game starts and inits. */
    ExampleActivity start(String... settings) {
        // Set before the caller's pairs, so a test can still turn rnState back on.
        server.settings().put("rnState", "0");
        // Settings come as key, value pairs. An odd count makes settings[i + 1] read out of
        // bounds.
        for (int i = 0; i < settings.length; i += 2) {
            server.settings().put(settings[i], settings[i + 1]);
        }
        ExampleActivity game = startGame();
        awaitEvent(game, "onInitSuccess");
        return game;
    }

    /** The login screen the activity started, skipping other intents (it also asks for permissions); or null. */
    static LoginActivity loginScreen(Activity from) {
        // Drains the queue of started intents. Non-login intents are discarded for good, and the
        // first LoginActivity intent is built, set up and awaited until a fragment shows.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
                waitFor(() -> shown(screen) != null);
                return screen;
            }
        }
        return null;
    }

    static void await(Activity screen, Class<?> fragment) {
        waitFor(() -> fragment.isInstance(shown(screen)));
    }

    static void awaitRequest(BooleanSupplier cond, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the deadline, so one that is already true passes at
        // once. Otherwise it polls every 100 ms on the wall clock and fails after millis have
        // passed.
        while (!cond.getAsBoolean()) {
            assertTrue("not reached in " + millis + " ms", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /** The user panel of PhoneLoginFragment (login entry type 3): name, password, protocol box, login. */
    static void passwordLogin(LoginActivity login, String name, String password) {
        await(login, PhoneLoginFragment.class);
        namePasswordLogin(login, name, password);
    }

}
