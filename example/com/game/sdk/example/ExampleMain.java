package com.game.sdk.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (see README): the stand-in server, then the example game under Robolectric, which agrees
 * to the privacy consent and so inits the SDK and logs in. Prints the callbacks and the screen that
 * opened. Named so that the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        System.out.println("[start] stand-in platform server at " + server.url());
        XPlatform.getInstance().setCustomServerUrl(server.url());
        try {
            ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            Dialog privacy = ShadowDialog.getLatestDialog();
            privacy.findViewById(ResourceUtils.getResourceID(game, "R.id.xg_protocol_ok")).performClick();
            Intent next = null;
            for (int i = 0; i < 200 && next == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(game).getNextStartedActivity();
            }
            if (next == null) {
                System.out.println("[start] no SDK screen opened");
                return;
            }
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity opened = Robolectric.buildActivity(screen, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("[start] SDK screen opened: " + screen.getSimpleName());
            if (opened instanceof FragmentActivity) {
                for (Fragment f : ((FragmentActivity) opened).getSupportFragmentManager().getFragments()) {
                    System.out.println("[start]   showing " + f.getClass().getSimpleName());
                }
            }
        } finally {
            server.stop();
        }
    }
}
