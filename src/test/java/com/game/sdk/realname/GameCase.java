package com.game.sdk.realname;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.game.sdk.SdkTestCase;
import com.game.sdk.example.ExampleActivity;
import com.game.sdk.ui.activities.LoginActivity;

import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The example game and the ways its player logs in, for the tests of this package. */
abstract class GameCase extends SdkTestCase {

    protected ExampleActivity game;

    protected String string(String name) {
        return game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()));
    }

    protected static int shown() {
        return ShadowDialog.getShownDialogs().size();
    }

    /** The next activity the game started, past GDT's permission request; null if none. */
    protected Intent started() {
        Intent next = shadowOf(game).getNextStartedActivity();
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            next = shadowOf(game).getNextStartedActivity();
        }
        return next;
    }

    /** Waits for the game to start the screen, then shows it. */
    protected <T extends Activity> T screen(Class<T> type) {
        waitFor(() -> {
            Intent next = shadowOf(game).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                started();
                return false;
            }
            return next != null;
        });
        return nextScreen(game, type);
    }

    /** The player enters a name and the ID number on the real-name screen; the screen closes. */
    protected void verify(Activity screen, String idCard) {
        type(screen, "ug_real_name", "张三");
        type(screen, "ug_real_name_card", idCard);
        int before = server.requests("/user/idCardVerify").size();
        click(screen, "ug_real_name_ok");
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
        if (game == null) {
            startPasswordGame();
        }
        LoginActivity login = screen(LoginActivity.class);
        type(login, "ug_login_username", "player1");
        type(login, "ug_login_password", "secret1");
        ((CheckBox) view(login, "ug_protocol_check")).setChecked(true);
        click(login, "ug_login_ok");
        return login;
    }
}
