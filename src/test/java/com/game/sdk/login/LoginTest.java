/*
 * Drives each login path of the example game end to end: phone with SMS code, username and
 * password, registration, guest auto-register, automatic login at the next start, quick login and
 * the saved-account list. Most tests open LoginActivity through openLogin and fill fields and
 * click views by resource name. They then wait for the game's onLoginSuccess and check what
 * AccountStore kept as the last account. Helpers poll with waitFor because screens and server
 * answers arrive later than the click that caused them.
 */
package com.game.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.game.sdk.SdkTestCase;
import com.game.sdk.common.utils.GlobalTimer;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.example.ExampleActivity;
import com.game.sdk.store.AccountStore;
import com.game.sdk.ui.activities.LoginActivity;
import com.game.sdk.ui.activities.dialog.AutoLoginDialog;
import com.game.sdk.ui.activities.dialog.UserListDialog;
import com.game.sdk.ui.activities.fragments.AutoRegisterTipFragment;
import com.game.sdk.ui.activities.fragments.LoginFragment;
import com.game.sdk.ui.activities.fragments.PhoneLoginFragment;
import com.game.sdk.ui.activities.fragments.PhoneSmsLoginFragment;
import com.game.sdk.ui.activities.fragments.QuickLoginFragment;
import com.game.sdk.ui.activities.fragments.SMSCodeFragment;
import com.game.sdk.ui.activities.fragments.UserRegisterFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the example's XPlatform.login through LoginActivity to onLoginSuccess. */
public class LoginTest extends SdkTestCase {

    /**
     * Fixed credentials; tests register USER and USER2 on the server with PASSWORD before logging
     * in with them.
     */
    private static final String PHONE = "13800001111";
    private static final String USER = "player01";
    private static final String USER2 = "player02";
    private static final String PASSWORD = "secret123";

    /**
     * Game activity of the current test, set by openLogin or startGame and read by assertTip and
     * awaitLogin.
     */
    private ExampleActivity game;

    @Before
    public void realNameOff() {
        // Set before every test, ahead of startGame, so the init of each test already sees it.
        server.settings().put("rnState", "0");
    }

    private LoginActivity openLogin() {
        game = startGame();
        // The login screen is looked up only after onInitSuccess, because the SDK opens it once
        // init has finished.
        awaitEvent(game, "onInitSuccess");
        return nextScreen(game, LoginActivity.class);
    }

    /** Whether the last activity the game started is LoginActivity (GDT's permission request comes too). */
    static boolean startedLogin(Activity game) {
        // Peeking leaves the intent queued, so a later nextScreen still finds it.
        Intent next = shadowOf(game).peekNextStartedActivity();
        // An intent without a component is not counted as LoginActivity.
        return next != null && next.getComponent() != null
                && LoginActivity.class.getName().equals(next.getComponent().getClassName());
    }

    private static void awaitScreen(LoginActivity login, Class<? extends Fragment> type) {
        waitFor(() -> type.isInstance(shown(login)));
    }

    private static String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    private void assertTip(String name) {
        // The expected tip is read by resource name from the game's resources, so the test follows
        // any translation of the string.
        assertEquals(ResourceUtils.getString(game, "R.string." + name), ShadowToast.getTextOfLatestToast());
    }

    private static void awaitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the game's onLoginSuccess of that user, then forgets the game's events. */
    private void awaitLogin(String name) {
        awaitEvent(game, "onLoginSuccess");
        // Only the last event must name the user; the list is then cleared so the next awaitLogin
        // cannot match a stale success.
        assertEquals("onLoginSuccess " + name, game.events.get(game.events.size() - 1));
        game.events.clear();
    }

    private static void assertSaved(String name, int loginType) {
        // Every successful login must be stored as the last account, with its login type and a
        // non-empty token.
        AccountStore.UserAccountItem last = AccountStore.getInstance().getLastAccount();
        assertEquals(name, last.getName());
        assertEquals(loginType, last.getLoginType());
        assertFalse(last.getToken().isEmpty());
    }

    /** From the phone-login screen: "password login", then LoginFragment's form. */
    private static void passwordLogin(LoginActivity login, String username, String password) {
        // The phone-login screen comes first; LoginFragment must be shown before typing, or its
        // fields would not be found.
        click(login, "ug_password_login");
        awaitScreen(login, LoginFragment.class);
        type(login, "ug_login_username", username);
        type(login, "ug_login_password", password);
        click(login, "ug_login_ok");
    }

    private LoginActivity loginAgainAfterLogout() {
        // The login after logout starts a new LoginActivity, which nextScreen returns.
        game.logout();
        game.login();
        return nextScreen(game, LoginActivity.class);
    }

    /** An account saved by an earlier start. */
    private static void saveAccount(String name, String token, int loginType) {
        UUser saved = new UUser();
        // The uid is arbitrary; the tests read back only the name, token and login type.
        saved.setUid("100999");
        saved.setLoginName(name);
        saved.setToken(token);
        saved.setLoginType(loginType);
        AccountStore.getInstance().saveAccount(saved);
    }

    private AutoLoginDialog awaitAutoLoginDialog() {
        // The latest dialog is polled because the auto-login dialog appears only after the game
        // starts the SDK.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AutoLoginDialog);
        return (AutoLoginDialog) ShadowDialog.getLatestDialog();
    }

    private static UserListDialog openAccountList(LoginActivity login) {
        click(login, "btn_curr_account");
        // The list is a framework fragment on getFragmentManager, found by its tag, so the lookup
        // waits until it has been added.
        waitFor(() -> login.getFragmentManager().findFragmentByTag("UserListDialog") != null);
        return (UserListDialog) login.getFragmentManager().findFragmentByTag("UserListDialog");
    }

    // ---------------------------------------------------------------- 1. phone + SMS code

    @Test
    public void phoneNumberAndSmsCode() {
        LoginActivity login = openLogin();
        type(login, "ug_phone_num", PHONE);
        // Without the protocol box ticked, the first tap only shows the protocol tip.
        click(login, "ug_login_ok");
        assertTip("ug_protocol_toast");
        click(login, "ug_protocol_check");
        click(login, "ug_login_ok");
        awaitScreen(login, SMSCodeFragment.class);
        // The code the server issued for this phone is typed back.
        type(login, "ug_sms_code", server.smsCode(PHONE));
        click(login, "ug_sms_ok");
        awaitLogin(PHONE);
        // Phone logins are saved with login type 2, username logins with type 1.
        assertSaved(PHONE, 2);
    }

    /** The SMS cooldown's shared timer counts down again after it was destroyed. */
    @Test
    public void smsCooldownRunsOutAfterTheTimerWasDestroyed() throws Exception {
        // Destroying first puts the shared timer in its torn-down state, which a new cooldown must
        // survive.
        GlobalTimer.getInstance().destroy();
        CountDownLatch over = new CountDownLatch(1);
        // A one-second task under the SMS key; counting down the latch in onTimeOver is the only
        // sign that it ran.
        GlobalTimer.getInstance().delayRun("phone_sms_code", 1, new GlobalTimer.TTimerListener() {
            @Override
            public void onTimeOver() {
                over.countDown();
            }

            @Override
            public void onLeftTimeChanged(GlobalTimer.TDelayTask task) {
            }
        });
        // False here means onTimeOver never ran within five seconds.
        assertTrue(over.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void singleScreenPhoneSmsFormWhenTheConfigOpensIt() {
        // Entry type 3 shows the SMS entry on the phone-login screen.
        server.settings().put("loginEntryType", "3");
        LoginActivity login = openLogin();
        assertEquals(View.VISIBLE, view(login, "ug_sms_login").getVisibility());
        click(login, "ug_protocol_check");
        click(login, "ug_sms_login");
        awaitScreen(login, PhoneSmsLoginFragment.class);
        type(login, "ug_phone_num", PHONE);
        click(login, "ug_phone_send_sms");
        // Polls until the server has issued a code, since the send answers later than the click.
        waitFor(() -> server.smsCode(PHONE) != null);
        // Submitting with an empty code field must stop at the empty-code tip.
        click(login, "ug_login_ok");
        assertTip("ug_code_empty");
        type(login, "ug_phone_code", server.smsCode(PHONE));
        click(login, "ug_login_ok");
        awaitLogin(PHONE);
        assertSaved(PHONE, 2);
    }

    // ---------------------------------------------------------------- 2. username + password

    @Test
    public void usernameAndPassword() {
        server.addUser(USER, PASSWORD);
        passwordLogin(openLogin(), USER, PASSWORD);
        awaitLogin(USER);
        assertSaved(USER, 1);
    }

    /** Entry type 3: the user panel of PhoneLoginFragment, with its tips and the server's message. */
    @Test
    public void userPanelOfPhoneLoginShowsTipsAndTheServersMessage() {
        // Entry type 3 shows the username panel directly on PhoneLoginFragment, without going
        // through LoginFragment.
        server.settings().put("loginEntryType", "3");
        server.addUser(USER, PASSWORD);
        LoginActivity login = openLogin();
        assertEquals(View.VISIBLE, view(login, "ug_user_login_panel").getVisibility());
        click(login, "ug_protocol_check");
        // Empty fields are checked one at a time: the username first, then the password.
        click(login, "ug_login_ok");
        assertTip("ug_username_empty");
        type(login, "ug_login_username", USER);
        click(login, "ug_login_ok");
        assertTip("ug_password_empty");
        type(login, "ug_login_password", "wrong-password");
        click(login, "ug_login_ok");
        // A wrong password shows the server's own message text as the toast.
        awaitToast("用户名或密码错误");
        type(login, "ug_login_password", PASSWORD);
        click(login, "ug_login_ok");
        awaitLogin(USER);
        assertSaved(USER, 1);
    }

    // ---------------------------------------------------------------- 3. register, guest

    @Test
    public void registerWithUsernameAndPasswordAndItsChecks() {
        // USER2 exists already, so registering that name must show the server's duplicate-name
        // message.
        server.addUser(USER2, PASSWORD);
        LoginActivity login = openLogin();
        click(login, "ug_goto_register");
        awaitScreen(login, UserRegisterFragment.class);
        click(login, "ug_register_ok");
        assertTip("ug_username_empty");
        // Two letters fail the length check; the password is filled too, so only the name's length
        // is at fault.
        type(login, "ug_register_username", "ab");
        type(login, "ug_register_password", PASSWORD);
        click(login, "ug_register_ok");
        assertTip("ug_username_length_error");
        type(login, "ug_register_username", USER2);
        // Five characters fail the password length check, while PASSWORD passes it.
        type(login, "ug_register_password", "12345");
        click(login, "ug_register_ok");
        assertTip("ug_password_length_error");
        type(login, "ug_register_password", PASSWORD);
        click(login, "ug_register_ok");
        // Field checks come before the protocol check: only valid input reaches the protocol tip.
        assertTip("ug_protocol_toast");
        click(login, "ug_protocol_check");
        click(login, "ug_register_ok");
        awaitToast("该用户名已被注册");
        // Changing only the name to a free one lets registration go on and log the new user in.
        type(login, "ug_register_username", USER);
        click(login, "ug_register_ok");
        awaitLogin(USER);
        assertSaved(USER, 1);
    }

    @Test
    public void guestAutoRegisterShowsTheMadeUpNameAndPassword() {
        LoginActivity login = openLogin();
        click(login, "ug_protocol_check");
        click(login, "ug_auto_register");
        awaitScreen(login, AutoRegisterTipFragment.class);
        // The name shown on the tip screen is the one the login must report after the tip is
        // closed.
        String name = text(login, "ug_username");
        assertTrue(name.matches("ug\\d{8}"));
        assertTrue(text(login, "ug_password").matches("[a-z2-9]{8}"));
        // Closing the tip screen finishes the guest login.
        click(login, "ug_close");
        awaitLogin(name);
        assertSaved(name, 1);
    }

    // ---------------------------------------------------------------- 4. auto login at the next start

    @Test
    public void nextStartWithASavedTokenLogsInByItself() throws Exception {
        server.addUser(USER, PASSWORD);
        passwordLogin(openLogin(), USER, PASSWORD);
        awaitLogin(USER);

        // The saved account survives the SDK restart, so the next start finds its token.
        restartSdk();
        game = startGame();
        AutoLoginDialog dialog = awaitAutoLoginDialog();
        assertEquals(USER, ((TextView) dialog.findViewById(id(game, "ug_auto_login_username"))).getText().toString());
        // Advancing the main looper two seconds runs out the dialog's wait, after which the single
        // autoLogin request is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitLogin(USER);
        assertEquals(1, server.requests("/user/autoLogin").size());
        // No LoginActivity was started: the saved token alone logged the player in.
        assertFalse(startedLogin(game));
    }

    /** A saved phone account: its switch button opens quick login; a refused token, phone login. */
    @Test
    public void autoLoginSwitchAndFailureLeadToLoginActivity() throws Exception {
        // Type 2 marks a phone account, and its token is one the server does not accept.
        saveAccount(PHONE, "stale-token", 2);

        game = startGame();
        // Switching from the dialog opens quick login for the saved account instead of logging in.
        click(awaitAutoLoginDialog().findViewById(id(game, "ug_login_switch")));
        LoginActivity login = nextScreen(game, LoginActivity.class);
        awaitScreen(login, QuickLoginFragment.class);
        // The phone number is masked: the first three and last four digits are kept.
        assertEquals("138****1111", text(login, "ug_selected_account"));

        restartSdk();
        game = startGame();
        awaitAutoLoginDialog();
        // Letting the wait run out sends the stale token, which the server refuses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitToast(ResourceUtils.getString(game, "R.string.ug_auto_login_failed"));
        login = nextScreen(game, LoginActivity.class);
        awaitScreen(login, PhoneLoginFragment.class);
        assertEquals(PHONE, text(login, "ug_phone_num"));
        // After the refusal the saved token is emptied, while the account and its phone number
        // stay for the phone form.
        assertEquals("", AccountStore.getInstance().getLastAccount().getToken());
    }

    /** A dialog built without an account shows and closes by itself after its wait. */
    @Test
    public void autoLoginDialogWithoutAnAccountClosesByItself() {
        // Built on a plain Activity, with no account passed in.
        AutoLoginDialog dialog = new AutoLoginDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.show();
        assertTrue(dialog.isShowing());
        // Two seconds cover its wait, and it dismisses itself without any action by the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(dialog.isShowing());
    }

    // ---------------------------------------------------------------- 5. quick login, account list

    @Test
    public void quickLoginWithTheLastAccountAndSwitchingInTheList() {
        server.addUser(USER, PASSWORD);
        server.addUser(USER2, PASSWORD);
        passwordLogin(openLogin(), USER, PASSWORD);
        awaitLogin(USER);

        // With a saved account, the next login opens QuickLoginFragment on the last account.
        LoginActivity login = loginAgainAfterLogout();
        awaitScreen(login, QuickLoginFragment.class);
        assertEquals(USER, text(login, "ug_selected_account"));
        // Other login leads back to phone login, from where the password form is reached again.
        click(login, "ug_other_login");
        awaitScreen(login, PhoneLoginFragment.class);
        passwordLogin(login, USER2, PASSWORD);
        awaitLogin(USER2);

        LoginActivity quick = loginAgainAfterLogout();
        awaitScreen(quick, QuickLoginFragment.class);
        assertEquals(USER2, text(quick, "ug_selected_account"));
        // Both accounts were saved, and the newer one is shown as selected.
        ListView rows = openAccountList(quick).getView().findViewById(id(quick, "ug_account_list"));
        assertEquals(2, rows.getAdapter().getCount());
        // Row position 1 holds the older account, USER; clicking it selects that account on the
        // quick-login screen.
        rows.performItemClick(null, 1, 1);
        waitFor(() -> USER.equals(text(quick, "ug_selected_account")));
        click(quick, "ug_login_ok");
        awaitLogin(USER);
        assertSaved(USER, 1);
    }

    /** The account list open when the screen is recreated (as on rotation) closes instead of crashing. */
    @Test
    public void accountListOpenAcrossARecreateCloses() {
        // An account with an empty token still leads the start to quick login.
        saveAccount(USER, "", 1);
        game = startGame();
        awaitEvent(game, "onInitSuccess");
        ActivityController<LoginActivity> screen = nextController(game, LoginActivity.class);
        awaitScreen(screen.get(), QuickLoginFragment.class);
        openAccountList(screen.get());
        // recreate destroys and rebuilds the activity, as a configuration change would; the list
        // dialog must not come back with it.
        LoginActivity again = screen.recreate().get();
        waitFor(() -> again.getFragmentManager().findFragmentByTag("UserListDialog") == null);
        awaitScreen(again, QuickLoginFragment.class);
    }

    /** Removing the only account leads to phone login; back to quick login, its button must not crash. */
    @Test
    public void removingTheOnlyAccountInTheListLeadsToPhoneLogin() {
        server.addUser(USER, PASSWORD);
        passwordLogin(openLogin(), USER, PASSWORD);
        awaitLogin(USER);

        LoginActivity login = loginAgainAfterLogout();
        awaitScreen(login, QuickLoginFragment.class);
        UserListDialog list = openAccountList(login);
        // The remove button puts the rows into delete mode, showing each row's delete button.
        click(list.getView().findViewById(id(login, "ug_btn_remove")));
        ListView rows = list.getView().findViewById(id(login, "ug_account_list"));
        // The row view is built straight from the adapter, so the test does not depend on the
        // ListView having laid out its rows.
        View del = rows.getAdapter().getView(0, null, rows).findViewById(id(login, "ug_del_button"));
        assertEquals(View.VISIBLE, del.getVisibility());
        click(del);
        assertEquals(0, AccountStore.getInstance().getAccountSize());
        // With no account left, the screen falls back to phone login and the list dialog is
        // dismissed.
        awaitScreen(login, PhoneLoginFragment.class);
        assertFalse(list.isAdded());

        // Back returns to the quick-login fragment, whose account is gone; its login button must
        // show the failure tip and go to phone login again.
        login.onBackPressed();
        awaitScreen(login, QuickLoginFragment.class);
        click(login, "ug_login_ok");
        assertTip("ug_auto_login_failed");
        awaitScreen(login, PhoneLoginFragment.class);
    }
}
