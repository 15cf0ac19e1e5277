/*
 * Shared setup for the real-name package. It starts the example game with username/password login
 * and player1 registered, signs player1 in, and lets a player submit a name and ID number. shown()
 * gives the count of dialogs so far, and callers take it before an action and then wait for the
 * count to grow. passwordLogin starts the game itself when a test has not.
 */
package com.game.sdk.realname;

import android.app.Activity;

import com.game.sdk.SdkTestCase;
import com.game.sdk.example.ExampleActivity;
import com.game.sdk.ui.activities.LoginActivity;

import org.robolectric.shadows.ShadowDialog;

/** The example game and the ways its player logs in, for the tests of this package. */
abstract class GameCase extends SdkTestCase {

    protected ExampleActivity game;

    protected String string(String name) {
        // Looks up a string resource by name in the game's own package at runtime, so tests can
        // compare shown text with the resource value.
        return game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()));
    }

    protected static int shown() {
        // Counts every dialog shown so far in the test, dismissed ones included, so it only ever
        // grows and can serve as a baseline.
        return ShadowDialog.getShownDialogs().size();
    }

    /** The player enters a name and the ID number on the real-name screen; the screen closes. */
    protected void verify(Activity screen, String idCard) {
        type(screen, "ug_real_name", "张三");
        type(screen, "ug_real_name_card", idCard);
        // The baseline makes the wait need a new verify request, not one sent by an earlier step.
        int before = server.requests("/user/idCardVerify").size();
        click(screen, "ug_real_name_ok");
        // Both must hold: the request went out and the screen is finishing. A failed verification
        // that leaves the screen open keeps this waiting.
        waitFor(() -> server.requests("/user/idCardVerify").size() > before && screen.isFinishing());
    }

    /** The game with username/password login, and player1 registered. */
    protected void startPasswordGame() {
        server.settings().put("loginEntryType", "3");
        server.addUser("player1", "secret1");
        game = startGame();
        awaitEvent(game, "onInitSuccess");
    }

    /** player1 signs in (the game is started first if it is not yet). */
    protected LoginActivity passwordLogin() {
        // Starts the game only when it is not running yet, so a test that started it with its own
        // settings keeps that instance.
        if (game == null) {
            startPasswordGame();
        }
        LoginActivity login = waitScreen(game, LoginActivity.class);
        namePasswordLogin(login, "player1", "secret1");
        return login;
    }
}
