/*
 * Base for the pay tests. It registers player1 on the test server, applies key/value settings,
 * starts the example game and logs in through the username/password screen, then clears the game's
 * events. After that, openPay and payWith start a payment and wait for the pay screen to load, and
 * awaitResult checks the one pay callback. login must run before the pay helpers, because they use
 * the game and the uid it sets.
 */
package com.game.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.game.sdk.SdkTestCase;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UOrder;
import com.game.sdk.example.ExampleActivity;
import com.game.sdk.ui.activities.LoginActivity;
import com.game.sdk.ui.activities.PayActivity;

import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** A logged-in player of the example game, and the moves of a payment. */
public abstract class PayTestCase extends SdkTestCase {

    /**
     * Set by login() and used by every pay helper, so it is null until a test logs in.
     */
    protected ExampleActivity game;
    /**
     * The id addUser returns for player1. Tests compare it with the uid the server receives.
     */
    protected String uid;

    /**
     * Logs a registered player in on the username/password screen. With an age the player is
     * verified and real-name rules are on (as the settings file has them), else rnState=0.
     */
    protected void login(Integer age, String... settings) {
        // Makes the login screen the username/password one that namePasswordLogin below drives.
        server.settings().put("loginEntryType", "3");
        if (age == null) {
            server.settings().put("rnState", "0");
        }
        // Settings are read as key then value, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < settings.length; i += 2) {
            server.settings().put(settings[i], settings[i + 1]);
        }
        uid = server.addUser("player1", "secret1");
        if (age != null) {
            server.verify(uid, age);
        }
        // The settings and the user are in place before the game starts, so init and login already
        // see them.
        game = startGame();
        awaitEvent(game, "onInitSuccess");
        namePasswordLogin(nextScreen(game, LoginActivity.class), "player1", "secret1");
        // Only a minor gets the play-time tip. Adults and players without an age go straight to
        // login success.
        if (age != null && age < 18) {
            okTip(); // the minors' play-time rule
        }
        awaitEvent(game, "onLoginSuccess");
        // Cleared so that later checks see only events from the payment onwards.
        game.events.clear();
    }

    protected static UOrder order(int price) {
        UOrder order = new UOrder();
        order.setPrice(price);
        order.setProductID("gem60");
        order.setProductName("60 gems");
        order.setServerID("s1");
        order.setRoleID("r1");
        return order;
    }

    /** The game pays; the pay screen opens with its first method shown. */
    protected PayActivity openPay(int price) {
        // Clears events again so a callback from an earlier payment in the same test cannot
        // satisfy awaitResult.
        game.events.clear();
        game.pay(order(price));
        PayActivity pay = waitScreen(game, PayActivity.class);
        // The current-method text fills in only after pay info has loaded, so returning before
        // that would let tests read empty views.
        waitFor(() -> text(pay, "ug_pay_curr_method").length() > 0);
        return pay;
    }

    /** The pay screen with the method of this pay type chosen and the pay button pressed. */
    protected PayActivity payWith(int price, String... settings) {
        // These settings are put before openPay so that the pay-info request made when the screen
        // opens already sees them.
        for (int i = 0; i < settings.length; i += 2) {
            server.settings().put(settings[i], settings[i + 1]);
        }
        PayActivity pay = openPay(price);
        click(pay, "ug_pay_ok");
        return pay;
    }

    /** The player leaves the pay page with back; the code then asks the server. */
    protected static void leavePage(Activity page) {
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Waits for the game's one pay callback since the pay call. */
    protected void awaitResult(String event) {
        // Waits for the first event, then requires the whole list to equal that one event. For
        // example, "onPayCanceled" must give exactly "[onPayCanceled]", and any second event
        // recorded by then fails the check.
        waitFor(() -> !game.events.isEmpty());
        assertEquals("[" + event + "]", game.events.toString());
    }

    protected static String text(Activity a, String name) {
        return ((TextView) view(a, name)).getText().toString();
    }

    /** Waits for a RealNameTipDialog and presses its button; returns the tip shown. */
    protected static String okTip() {
        // The dialog must be showing and hold the tip content view, so an older or unrelated
        // dialog is not taken for the tip.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(tipId("ug_rn_tip_content")) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        String tip = ((TextView) d.findViewById(tipId("ug_rn_tip_content"))).getText().toString();
        click(d.findViewById(tipId("ug_rn_ok")));
        return tip;
    }

    private static int tipId(String name) {
        // Resolved against the application, since the dialog is reached through the shadow and no
        // activity is passed in.
        return ResourceUtils.getResourceID(org.robolectric.RuntimeEnvironment.getApplication(), "R.id." + name);
    }

    protected String string(String name) {
        return ResourceUtils.getString(game, "R.string." + name);
    }
}
