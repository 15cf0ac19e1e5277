/*
 * Checks the rules that gate a login call. A login before init throws, and a failed init is
 * retried by the next login. Repeated calls open only one screen, and an open update dialog makes
 * login fail until it is closed. With entry type 3 the login screen is shown before any one-tap
 * request. Each test sets the server's settings before the game starts so that the init request
 * sees them.
 */
package com.game.sdk.login;

import android.app.Dialog;
import android.view.View;

import com.game.sdk.example.ExampleActivity;
import com.game.sdk.ui.activities.LoginActivity;
import com.game.sdk.ui.activities.fragments.PhoneLoginFragment;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** SDKManager's state machine around login, and LoginManager's choice of flow. */
public class LoginRulesTest extends LoginCase {

    @Test
    public void loginBeforeInitThrowsAndAfterAFailedInitRetriesItThenLogsIn() {
        server.settings().put("rnState", "0");
        ExampleActivity fresh = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // This activity is only set up, never started through startGame, so login is reached
        // before any init and must throw.
        assertThrows(RuntimeException.class, fresh::login);

        // An app id the server does not accept makes the first init fail.
        server.settings().put("app.id", "20002");
        ExampleActivity game = startGame();
        awaitEvent(game, "onInitFailed");
        server.settings().put("app.id", ExampleActivity.APP_ID);
        // With the accepted id back, login runs init again itself; the two init requests counted
        // below show it was a fresh request.
        game.login();
        awaitEvent(game, "onInitSuccess");
        assertNotNull(loginScreen(game));
        assertEquals(2, server.requests("/user/device/init").size());
    }

    @Test
    public void repeatedLoginOpensOneLoginScreen() {
        ExampleActivity game = start();
        game.login();
        game.login();
        assertNotNull(loginScreen(game));
        // A second lookup finding nothing shows that the repeated call started no second screen.
        assertNull(loginScreen(game));
    }

    @Test
    public void loginWhileTheUpdateDialogIsOpenFailsUntilItIsClosed() {
        server.settings().put("rnState", "0");
        // A high server version code makes init offer an update, and the automatic login meanwhile
        // fails with code -1.
        server.settings().put("version.versionCode", "999");
        ExampleActivity game = startGame();
        awaitEvent(game, "onLoginFailed -1 sdk is checking update");
        assertNull(loginScreen(game));
        Dialog update = ShadowDialog.getLatestDialog();
        click(update.findViewById(id(game, "ug_update_cancel")));
        // After the dialog is cancelled the same call succeeds, so the failure was tied only to
        // the open dialog.
        game.login();
        assertNotNull(loginScreen(game));
    }

    @Test
    public void withUsernameEntryTheLoginScreenComesFirstAndOffersOneTap() {
        // The server maps the carrier token that the one-tap helper returns to the number this
        // login must report.
        PhoneNumberAuthHelper.simToken = "carrier-token-2";
        server.putOneLoginToken("carrier-token-2", "13900002222");
        ExampleActivity game = start("oneLoginState", "1", "loginEntryType", "3");
        // Entry type 3: the login screen, whose one-tap entry then logs in.
        LoginActivity login = loginScreen(game);
        await(login, PhoneLoginFragment.class);
        // No one-tap request has gone out yet: with entry type 3 the screen waits for the player's
        // tap.
        assertTrue(server.requests("/user/oneLogin").isEmpty());
        assertEquals(View.VISIBLE, view(login, "ug_local_phone_login").getVisibility());
        click(login, "ug_local_phone_login");
        awaitEvent(game, "onLoginSuccess 13900002222");
    }
}
