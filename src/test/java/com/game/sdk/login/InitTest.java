/*
 * Covers init beyond the plain success path: the server notice shown after init, rejected params,
 * a failed init, and a login requested before init has finished. Some tests call XPlatform.init
 * with their own listener, which appends to initEvents. Others start the example game and wait for
 * its recorded events. The last two tests hold init back, one by holding the server's lock and one
 * with an OAID source that never answers.
 */
package com.game.sdk.login;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.game.sdk.SdkTestCase;
import com.game.sdk.XPlatform;
import com.game.sdk.data.UInitParams;
import com.game.sdk.example.ExampleActivity;
import com.game.sdk.service.IInitListener;
import com.game.sdk.support.oaid.IOAIDResultListener;
import com.game.sdk.support.oaid.OAIDHelper;
import com.game.sdk.support.oaid.OAIDInterface;
import com.game.sdk.ui.activities.LoginActivity;
import com.game.sdk.ui.activities.fragments.PhoneLoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start's jobs beside the plain init (that one is in StartTest). */
public class InitTest extends SdkTestCase {

    /**
     * Records the listener's callbacks in order. Tests that pass this listener to init themselves
     * wait on this list, not on the game's events.
     */
    private final List<String> initEvents = new ArrayList<>();

    private final IInitListener initListener = new IInitListener() {
        @Override
        public void onInitSuccess() {
            initEvents.add("onInitSuccess");
        }

        @Override
        public void onInitFailed(int code, String msg) {
            initEvents.add("onInitFailed");
        }
    };

    /**
     * Builds init params with the given app ID and the example's app key, so a test can change
     * only the ID.
     */
    private static UInitParams params(String appID) {
        return new UInitParams(appID, ExampleActivity.APP_KEY, UInitParams.ORIENTATION_PORTRAIT);
    }

    @Test
    public void theServersNoticeIsShownAfterInitWhenNoUpdateIsDue() {
        // Version code 0 means no update is due, which is the condition for showing the notice
        // after init.
        server.settings().put("version.versionCode", "0");
        server.settings().put("notice.posTypes", "1");
        ExampleActivity game = startGame();
        awaitEvent(game, "onInitSuccess");
        // The notice dialog shows only after the message request returns, so the test waits until
        // the latest dialog contains the title view.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(id(game, "ug_notice_title")) != null);
        TextView title = ShadowDialog.getLatestDialog().findViewById(id(game, "ug_notice_title"));
        assertEquals("系统公告", title.getText().toString());
        assertEquals("1", server.lastParams("/user/message").get("posType"));
    }

    @Test
    public void initWithAnEmptyAppIdThrows() {
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // The empty app ID is rejected synchronously: init throws, and the server never receives a
        // device init.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> XPlatform.getInstance().init(game, params(""), initListener));
        assertEquals("init params not valid.", e.getMessage());
        assertTrue(server.requests("/user/device/init").isEmpty());
    }

    @Test
    public void initWithTheServerDownReportsInitFailed() {
        server.stop();
        ExampleActivity game = startGame();
        awaitEvent(game, "onInitFailed");
        // The failure reaches the game with code 1 and the request layer's network-error message,
        // and no login starts afterwards.
        assertEquals("onInitFailed 1 api request failed. network error", game.events.get(game.events.size() - 1));
        assertFalse(LoginTest.startedLogin(game));
    }

    @Test
    public void loginCalledBeforeInitFinishesRunsOnceInitSucceeds() {
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // The stand-in server answers under its own lock: holding it keeps the init pending.
        synchronized (server) {
            XPlatform.getInstance().init(game, params(ExampleActivity.APP_ID), initListener);
            game.login();
            // Idling the main looper runs everything the login call posted. The check below
            // therefore shows the login was deferred, not merely not yet run.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(LoginTest.startedLogin(game));
        }
        // Leaving the synchronized block lets the server answer. Init then succeeds, and the
        // deferred login opens LoginActivity on the phone-login fragment.
        waitFor(() -> initEvents.contains("onInitSuccess"));
        LoginActivity login = nextScreen(game, LoginActivity.class);
        assertTrue(login.getSupportFragmentManager().getFragments().get(0) instanceof PhoneLoginFragment);
        assertFalse(LoginTest.startedLogin(game));
    }

    /** Login right after init, while the device's OAID answer has not come: login starts the init. */
    @Test
    public void loginBeforeTheOaidAnswerStartsTheInitAndThenTheLogin() {
        // This fetchOAID never calls its listener, so the OAID answer never arrives and only the
        // login call moves init forward.
        ReflectionHelpers.setStaticField(OAIDHelper.class, "oaidInterface", new OAIDInterface() {
            public void init() {
            }

            public void fetchOAID(Context ctx, String certName, IOAIDResultListener listener) {
            }

            public String getOAID() {
                return "";
            }

            public String getVersion() {
                return "";
            }
        });
        try {
            ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            XPlatform.getInstance().init(game, params(ExampleActivity.APP_ID), initListener);
            game.login();
            waitFor(() -> initEvents.contains("onInitSuccess"));
            LoginActivity login = nextScreen(game, LoginActivity.class);
            assertTrue(login.getSupportFragmentManager().getFragments().get(0) instanceof PhoneLoginFragment);
        } finally {
            // Reset in finally so this OAID source does not reach later tests in the same JVM.
            ReflectionHelpers.setStaticField(OAIDHelper.class, "oaidInterface", null);
        }
    }
}
