/*
 * Drives the example game under Robolectric up to a logged-in player, for the user-center tests to
 * build on. loginScreen builds the game and reaches LoginActivity in one of two ways: in portrait
 * it accepts the consent dialog, and in landscape it inits the SDK itself and logs in from the
 * init callback. logIn sets up the test server first, then fills the chosen login form and waits
 * for onLoginSuccess. The controller and game fields are set by loginScreen and read by every
 * other helper, so loginScreen or logIn must run before userCenterPage, floatIcon or str.
 */
package com.game.sdk.center;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.game.sdk.SdkTestCase;
import com.game.sdk.XPlatform;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UInitParams;
import com.game.sdk.example.ExampleActivity;
import com.game.sdk.service.IInitListener;
import com.game.sdk.ui.activities.LoginActivity;
import com.game.sdk.ui.activities.dialog.UserCenterDrawerDialog;
import com.game.sdk.ui.utils.UserCenterHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The example game with a player logged in through the real login screen (no real-name step). */
abstract class CenterCase extends SdkTestCase {

    /**
     * The SMS login types this number and reads its code back from the server; UserCenterTest
     * compares stored account names against it.
     */
    static final String PHONE = "13800138000";

    /**
     * Kept so tests can drive pause, resume and destroy on the same activity that logIn started.
     */
    ActivityController<ExampleActivity> controller;
    ExampleActivity game;

    /** The example game up to the login screen (landscape: the SDK is inited so instead of by the example). */
    LoginActivity loginScreen(boolean landscape) {
        // setup() runs the activity through create, start and resume, so the example's consent
        // dialog is already showing when the portrait branch looks for it.
        controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        game = controller.get();
        if (landscape) {
            // Landscape skips the consent dialog: the SDK is inited here with
            // ORIENTATION_LANDSCAPE, and game.login() is called only from onInitSuccess, so a
            // failed init never starts a login.
            XPlatform.getInstance().init(game, new UInitParams(ExampleActivity.APP_ID, ExampleActivity.APP_KEY,
                    UInitParams.ORIENTATION_LANDSCAPE), new IInitListener() {
                public void onInitSuccess() {
                    game.login();
                }

                public void onInitFailed(int code, String msg) {
                }
            });
        } else {
            // Agreeing in the latest dialog, the consent dialog, lets the example init the SDK and
            // open the login itself.
            click(ShadowDialog.getLatestDialog().findViewById(id(game, "xg_protocol_ok")));
        }
        return waitScreen(game, LoginActivity.class);
    }

    /** player1 logs in by name and password, or by SMS code to {@link #PHONE}. */
    void logIn(boolean landscape, boolean byPhone) {
        // Set before loginScreen builds the game; loginEntryType "1" goes with the SMS path and
        // "3" with name and password.
        server.settings().put("rnState", "0");
        server.settings().put("loginEntryType", byPhone ? "1" : "3");
        // The account is added in both branches, although only the name-and-password branch signs
        // in with it.
        server.addUser("player1", "pass1234");
        LoginActivity login = loginScreen(landscape);
        if (byPhone) {
            ((CheckBox) view(login, "ug_protocol_check")).setChecked(true);
            // The protocol box has to be ticked before ug_login_ok asks for the SMS code.
            type(login, "ug_phone_num", PHONE);
            click(login, "ug_login_ok");
            // The code field only exists once the form has moved to the SMS step, so the test
            // waits for it before typing the code the server issued for PHONE.
            waitFor(() -> login.findViewById(id(login, "ug_sms_code")) != null);
            type(login, "ug_sms_code", server.smsCode(PHONE));
            click(login, "ug_sms_ok");
        } else {
            namePasswordLogin(login, "player1", "pass1234");
        }
        awaitEvent(game, "onLoginSuccess");
    }

    WebView userCenterPage() {
        // Returns the WebView that UserCenterHelper holds for this game; UserCenterTest asserts
        // that it is the same view the drawer embeds.
        return UserCenterHelper.getInstance().getWebView(game);
    }

    /** The user-center drawer on screen, or null. */
    static UserCenterDrawerDialog drawer() {
        // Only the most recent dialog is checked, so a drawer that is closed or covered by a newer
        // dialog reads as null.
        return ShadowDialog.getLatestDialog() instanceof UserCenterDrawerDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (UserCenterDrawerDialog) ShadowDialog.getLatestDialog() : null;
    }

    /** Calls the page's {@code platform} bridge as the page does: on the WebView's bridge thread. */
    void page(Consumer<UserCenterHelper.JsCallInterface> call) throws Exception {
        UserCenterHelper.JsCallInterface js =
                (UserCenterHelper.JsCallInterface) shadowOf(userCenterPage()).getJavascriptInterface("platform");
        // get() blocks until the bridge thread has finished and rethrows any failure wrapped in
        // ExecutionException; the main looper is then idled so that UI work posted back by the
        // bridge runs before the caller asserts.
        FutureTask<Void> task = new FutureTask<>(() -> call.accept(js), null);
        new Thread(task, "JavaBridge").start();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The floating icon if a window holds it now, else null. */
    View floatIcon() {
        // Idled first so that pending show or hide posts are applied before the windows are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the global list of root views added through WindowManager and looks for the icon
        // id in each; a view that is found but not attached counts as absent.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : roots) {
            View icon = root.findViewById(id(game, "ug_sdk_floating_icon"));
            if (icon != null && icon.isAttachedToWindow()) {
                return icon;
            }
        }
        return null;
    }

    String str(String name) {
        // Resolves the resource by name at run time, so str("ug_protocol_user") reads
        // R.string.ug_protocol_user.
        return game.getString(ResourceUtils.getResourceID(game, "R.string." + name));
    }

    /** Taps the link that covers the character at {@code at}. */
    static void clickLink(TextView text, int at) {
        // Only spans that touch the range [at, at+1) are taken, and exactly one must cover that
        // character; its onClick is called directly, then the looper is idled so the page it opens
        // is showing.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(at, at + 1, ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(text);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
