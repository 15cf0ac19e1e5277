/*
 * Runs whole login journeys through the example game and the SDK's real screens against the test
 * server. The journeys are silent and one-tap login, password login followed by a phone bind,
 * password reset, logout from the game and from the user center, and online-time reports. Each
 * test configures the server through start, drives views by their IDs, and waits for the game's
 * recorded callback events or the server's recorded requests.
 */
package com.game.sdk.login;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.game.sdk.data.URoleData;
import com.game.sdk.example.ExampleActivity;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.store.AccountStore;
import com.game.sdk.ui.activities.FindPasswordActivity;
import com.game.sdk.ui.activities.LoginActivity;
import com.game.sdk.ui.activities.fragments.PhoneBindFragment;
import com.game.sdk.ui.activities.fragments.PhoneLoginFragment;
import com.game.sdk.ui.activities.fragments.QuickLoginFragment;
import com.game.sdk.ui.activities.fragments.ResetPasswordFragment;
import com.game.sdk.ui.activities.fragments.UserHelpFragment;
import com.game.sdk.ui.utils.UserCenterHelper;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the example's XPlatform calls through the real screens to the game's callback. */
public class LoginJobsTest extends LoginCase {

    @Test
    public void silentLoginLogsInByDeviceWithoutAnyScreen() {
        // With the silent login type the SDK logs in by device alone. The test checks that no
        // login screen was started and exactly one silentLogin request was sent.
        ExampleActivity game = start("loginType", "silent");
        awaitEvent(game, "onLoginSuccess");
        assertNull(loginScreen(game));
        assertEquals(1, server.requests("/user/silentLogin").size());
        assertEquals(game.user.getUid(), AccountStore.getInstance().getLastAccount().getUid());
        assertTrue(LoginManager.getInstance().isLogin());
    }

    @Test
    public void oneTapUnavailableOpensLoginScreenWithoutTheOneTapEntry() {
        // One-tap is switched on but no carrier token is set. The SDK falls back to the login
        // screen, hides the one-tap entry and never calls oneLogin.
        ExampleActivity game = start("oneLoginState", "1");
        LoginActivity login = loginScreen(game);
        await(login, PhoneLoginFragment.class);
        assertEquals(View.GONE, view(login, "ug_one_login").getVisibility());
        assertTrue(server.requests("/user/oneLogin").isEmpty());
    }

    @Test
    public void oneTapWithCarrierTokenLogsInByPhone() {
        PhoneNumberAuthHelper.simToken = "carrier-token-1";
        // The server maps the carrier token to a phone number, which then shows up as the user
        // name in the success event.
        server.putOneLoginToken("carrier-token-1", "13900001111");
        ExampleActivity game = start("oneLoginState", "1");
        awaitEvent(game, "onLoginSuccess 13900001111");
        assertEquals("carrier-token-1", server.lastParams("/user/oneLogin").get("token"));
        assertNull(loginScreen(game));
        assertTrue(AccountStore.getInstance().getLastAccount().isPhone());
        // With an account saved, the next login offers it instead of one-tap.
        game.logout();
        game.login();
        await(loginScreen(game), QuickLoginFragment.class);
        // The second login used the saved account, so oneLogin has still been called only once.
        assertEquals(1, server.requests("/user/oneLogin").size());
    }

    @Test
    public void bindPhoneAfterPasswordLogin() {
        String uid = server.addUser("bob", "secret1");
        // With bindState 1, the bind screen follows the password login. loginEntryType 3 is the
        // entry that opens PhoneLoginFragment's password panel.
        ExampleActivity game = start("bindState", "1", "loginEntryType", "3");
        LoginActivity login = loginScreen(game);
        passwordLogin(login, "bob", "secret1");
        await(login, PhoneBindFragment.class);
        type(login, "ug_phone_num", "13800002222");
        click(login, "ug_sms_send");
        // The code is read back from the server once the SMS request has arrived, the way a player
        // would read it from the message.
        waitFor(() -> server.smsCode("13800002222") != null);
        type(login, "ug_sms_code", server.smsCode("13800002222"));
        click(login, "ug_bind_ok");
        awaitEvent(game, "onLoginSuccess bob");
        // The bind request carries the logged-in uid and the typed number, and the user handed to
        // the game no longer needs a bind.
        Map<String, String> bind = server.lastParams("/user/bind");
        assertEquals(uid, bind.get("uid"));
        assertEquals("13800002222", bind.get("phoneNum"));
        assertFalse(game.user.isNeedBind());
    }

    /** The player closes the bind screen while its code and bind requests wait; their answers come after. */
    @Test
    public void answersAfterLeavingTheBindScreenCrashNothing() throws Exception {
        server.addUser("bob", "secret1");
        ExampleActivity game = start("bindState", "1", "loginEntryType", "3");
        ActivityController<LoginActivity> screen = nextController(game, LoginActivity.class);
        LoginActivity login = screen.get();
        passwordLogin(login, "bob", "secret1");
        await(login, PhoneBindFragment.class);
        type(login, "ug_phone_num", "13800002222");
        type(login, "ug_sms_code", "000000");
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on any thread, including ones from late callbacks, are collected instead of
        // ending the run. The previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The stand-in server answers under its own lock: holding it keeps both requests waiting.
            synchronized (server) {
                // Both requests are sent and the screen is closed while the server is blocked.
                // Closing the bind screen still reports the login to the game, and the activity is
                // destroyed before any answer comes.
                click(login, "ug_sms_send");
                click(login, "ug_bind_ok");
                click(login, "ug_btn_close");
                awaitEvent(game, "onLoginSuccess bob");
                screen.pause().stop().destroy();
            }
            // Once the lock is released, the wait for the bind request, the half-second sleep and
            // the looper idle give late answers time to arrive and run their main-thread callbacks
            // against the destroyed screen.
            waitFor(() -> !server.requests("/user/bind").isEmpty());
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, server.requests("/user/smsCode").size());
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void findPasswordByPhoneThenLoginWithTheNewOne() {
        server.addPhoneUser("13800003333", "oldpass1");
        ExampleActivity game = start("loginEntryType", "3");
        LoginActivity login = loginScreen(game);
        await(login, PhoneLoginFragment.class);
        click(login, "ug_login_forget_password");
        FindPasswordActivity find = nextScreen(login, FindPasswordActivity.class);
        click(find, "ug_find_pwd_by_other");
        await(find, UserHelpFragment.class);
        // The help phone number fills in after the fragment opens, so the test waits for the text
        // instead of reading it once.
        waitFor(() -> "400-000-0000".equals(((TextView) view(find, "ug_help_phone")).getText().toString()));
        click(find, "ug_btn_back");
        click(find, "ug_find_pwd_by_phone");
        type(find, "ug_phone_num", "13800003333");
        click(find, "ug_phone_ok");
        await(find, ResetPasswordFragment.class);
        type(find, "ug_sms_code", server.smsCode("13800003333"));
        type(find, "ug_new_password", "newpass1");
        click(find, "ug_reset_ok");
        LoginActivity[] again = {null};
        // The reset ends by starting a new login screen from FindPasswordActivity, so this keeps
        // polling that activity until the intent appears.
        waitFor(() -> (again[0] = loginScreen(find)) != null);
        passwordLogin(again[0], "13800003333", "oldpass1");
        // The old password is refused, with the server's message shown in a toast, before the new
        // one is typed on the same screen.
        waitFor(() -> "用户名或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        type(again[0], "ug_login_password", "newpass1");
        click(again[0], "ug_login_ok");
        awaitEvent(game, "onLoginSuccess 13800003333");
    }

    @Test
    public void logoutFromGameAndFromUserCenterThenLoginAgain() {
        server.addUser("bob", "secret1");
        ExampleActivity game = start("loginEntryType", "3");
        passwordLogin(loginScreen(game), "bob", "secret1");
        awaitEvent(game, "onLoginSuccess bob");

        game.logout();
        assertFalse(LoginManager.getInstance().isLogin());
        game.login();
        // A saved token and auto login on, but after logout the login screen comes, not the auto-login dialog.
        LoginActivity login = loginScreen(game);
        await(login, QuickLoginFragment.class);
        // The quick-login panel offers the saved account, so one click logs it in again and
        // produces the second success event.
        click(login, "ug_login_ok");
        waitFor(() -> game.events.stream().filter(e -> e.equals("onLoginSuccess bob")).count() == 2);

        game.showUserCenter();
        // The user center's WebView exposes a JavaScript interface named platform. Calling
        // switchAccount on it directly does what the page would do.
        UserCenterHelper.JsCallInterface page = (UserCenterHelper.JsCallInterface) shadowOf(
                UserCenterHelper.getInstance().getWebView(game)).getJavascriptInterface("platform");
        page.switchAccount();
        awaitEvent(game, "onLogout");
        assertNull(LoginManager.getInstance().getCurrLoginUser());
        game.login();
        await(loginScreen(game), QuickLoginFragment.class);
    }

    @Test
    public void onlineTimeStartsOnEnteringTheGameIsUpdatedByTheTimerAndStopsOnLogout() throws Exception {
        // A report interval of 1 minute lets the timer's first update fall inside the 75 s wait
        // below.
        ExampleActivity game = start("loginType", "silent", "onlineReportIntervalMinutes", "1");
        awaitEvent(game, "onLoginSuccess");
        String uid = game.user.getUid();
        URoleData role = new URoleData();
        // Submitting a role with type 2 starts the online session. It shows up as one roles entry
        // and one online/start request.
        role.setType(2);
        role.setServerID("s1");
        role.setRoleID("r1");
        role.setRoleName("hero");
        game.submit(role);
        awaitRequest(() -> server.roles().size() == 1 && server.requests("/user/online/start").size() == 1, 5000);
        assertEquals(uid, server.roles().get(0).get("uid"));

        awaitRequest(() -> !server.requests("/user/online/update").isEmpty(), 75000);
        // The first update must credit the uid with at least 59 of the roughly 60 elapsed seconds.
        assertTrue(server.onlineSeconds(uid) >= 59);
        String session = server.lastParams("/user/online/update").get("sessionID");

        game.logout();
        awaitRequest(() -> !server.requests("/user/online/stop").isEmpty(), 5000);
        // Logout stops the session with the same sessionID the timer's update used.
        assertEquals(session, server.lastParams("/user/online/stop").get("sessionID"));
    }
}
