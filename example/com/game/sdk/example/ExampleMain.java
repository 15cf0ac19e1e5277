/*
 * Drives the example from start to finish under Robolectric, against a StubServer. start points
 * XPlatform at the server's URL, and run builds ExampleActivity, clicks the consent button, then
 * pumps the main looper until the SDK starts an Activity. Permission requests also appear as
 * started Intents; they are answered through allowPermissions and never taken as the result. The
 * first other Intent is built into a real Activity and returned, and start prints it and its
 * fragments. The finally block always stops the server.
 */
package com.game.sdk.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.game.sdk.XPlatform;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (see README): the stand-in server, then the example game under Robolectric, which agrees
 * to the privacy consent and so inits the SDK and logs in; the device allows the permissions that init
 * asks for. Prints the callbacks and the screen that opened. Named so that the normal test run leaves it
 * out; StartTest takes the same steps ({@link #run}).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        System.out.println("[start] stand-in platform server at " + server.url());
        // This must come before run(), because init and login use whatever server URL is set when
        // ExampleActivity starts.
        XPlatform.getInstance().setCustomServerUrl(server.url());
        try {
            Activity opened = run();
            if (opened == null) {
                System.out.println("[start] no SDK screen opened");
                return;
            }
            System.out.println("[start] SDK screen opened: " + opened.getClass().getSimpleName());
            if (opened instanceof FragmentActivity) {
                for (Fragment f : ((FragmentActivity) opened).getSupportFragmentManager().getFragments()) {
                    System.out.println("[start]   showing " + f.getClass().getSimpleName());
                }
            }
        } finally {
            server.stop();
        }
    }

    /**
     * The start's steps, with the SDK pointed at a server: the example game, the player's consent, the
     * system's permission request allowed, then the SDK screen that the game started is shown. Returns
     * that screen, or null if none opened.
     */
    public static Activity run() throws Exception {
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // setup() runs onCreate, which shows the consent dialog, so it is the latest dialog. Its
        // OK button is looked up by resource name through ResourceUtils.
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(ResourceUtils.getResourceID(game, "R.id.xg_protocol_ok")).performClick();
        Intent next = null;
        // Waits at most 200 × 50 ms = 10 s. The sleep gives background work time to finish, and
        // idle() then runs whatever was posted to the main thread.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // Drains every Intent started so far, because several can pile up during one idle.
            for (Intent started; (started = shadowOf(game).getNextStartedActivity()) != null; ) {
                // Robolectric records requestPermissions as a started Intent with this action. It
                // is answered here and the loop keeps waiting for a real screen.
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction())) {
                    allowPermissions(game);
                } else {
                    next = started;
                }
            }
        }
        if (next == null) {
            return null;
        }
        // The Intent's component names the screen class. Building the screen with the same Intent
        // gives it the extras the SDK set.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity opened = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    /** The device's part in a permission request: the player allows all, and the game gets the result. */
    private static void allowPermissions(Activity game) {
        // Grants every permission of the latest request at the application level, so later
        // checkSelfPermission calls pass too. It then sends the game an all-PERMISSION_GRANTED
        // result, which the game forwards to XPlatform.
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        shadowOf(game.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}
