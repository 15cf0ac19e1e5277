/*
 * Tests real-name verification after login and the minors' play-time rules that follow it. Players
 * verify either in LoginActivity or, for a silent guest, in IDCardActivity, and each tip dialog is
 * matched by its content and button text. The private Timer and leftLimitTime of the
 * AgeLimitManager singleton are read by reflection, and its private updateLeftTime is called
 * directly so the countdown runs without real time passing. The timer is cancelled after each test
 * so its thread does not tick into the next one.
 */
package com.game.sdk.realname;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.game.sdk.data.UUser;
import com.game.sdk.service.idcard.AgeLimitManager;
import com.game.sdk.service.idcard.IDCardManager;
import com.game.sdk.service.idcard.IIDCardListener;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.ui.activities.IDCardActivity;
import com.game.sdk.ui.activities.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Real-name verification after login and the minors' play time that follows it. No test clicks a
 * tip whose button exits the game (System.exit).
 */
public class RealNameTest extends GameCase {

    /**
     * The AgeLimitManager singleton holds a java.util.Timer with its own thread. It is cancelled
     * so no tick runs after the test, and it is skipped when the singleton or the timer was never
     * made.
     */
    @After
    public void stopClock() throws Exception {
        Object limits = field(null, "instance");
        Timer timer = limits == null ? null : (Timer) field(limits, "timer");
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Reads a private field of AgeLimitManager by reflection. A null target reads a static field
     * such as "instance".
     */
    private static Object field(Object limits, String name) throws Exception {
        Field f = AgeLimitManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(limits);
    }

    /** Waits for a real-name tip dialog newer than the {@code shown} dialogs; asserts its text. */
    private Dialog tip(int shown, String tipName, String buttonName) {
        // The count must grow past the baseline and the latest dialog must be a real-name tip, so
        // a tip left from an earlier step is not taken.
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shown
                && ShadowDialog.getLatestDialog().findViewById(id(game, "ug_rn_tip_content")) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(string(tipName), ((TextView) d.findViewById(id(game, "ug_rn_tip_content"))).getText());
        assertEquals(string(buttonName), ((TextView) d.findViewById(id(game, "ug_rn_ok"))).getText());
        return d;
    }

    /** Username/password login; LoginActivity then asks for the real name. */
    private LoginActivity loginAskingRealName() {
        LoginActivity login = passwordLogin();
        // After sign-in, LoginActivity shows the real-name form. Its name field appearing is the
        // sign that the form is up.
        waitFor(() -> login.findViewById(id(login, "ug_real_name")) != null);
        return login;
    }

    /** Silent login of a new guest; the SDK opens IDCardActivity over the game. */
    private IDCardActivity silentLogin() {
        // Silent login creates a guest without the login screen, and verification then takes place
        // in IDCardActivity over the game.
        server.settings().put("loginType", "silent");
        game = startGame();
        return waitScreen(game, IDCardActivity.class);
    }

    /** A minor (17, 18-digit number) verified in LoginActivity, who then clicks the age tip. */
    private Dialog minorLogsIn() {
        LoginActivity login = loginAskingRealName();
        int before = shown();
        verify(login, id18(17, -10));
        // A 17-year-old gets the over-16 tip first, and the play-time rule tip follows once it is
        // clicked.
        Dialog ageTip = tip(before, "ug_rn_tip_over_16", "ug_rn_tip_ok");
        before = shown();
        click(ageTip.findViewById(id(game, "ug_rn_ok")));
        return tip(before, "ug_rn_tip_rule", "ug_rn_tip_ok");
    }

    @Test
    public void adultVerifiesInLoginAndLoginSucceeds() {
        LoginActivity login = loginAskingRealName();

        click(login, "ug_real_name_ok");
        // An empty name is checked first and an empty ID number second. Neither sends a verify
        // request, as the next assertion confirms.
        assertEquals(string("ug_real_name_empty"), ShadowToast.getTextOfLatestToast());
        type(login, "ug_real_name", "张三");
        click(login, "ug_real_name_ok");
        assertEquals(string("ug_id_card_empty"), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/user/idCardVerify").isEmpty());

        // 15 digits: born 1990-05-01.
        verify(login, "110101900501001");
        // The verify request must carry the name and the ID number exactly as typed.
        Map<String, String> sent = server.lastParams("/user/idCardVerify");
        assertEquals("张三", sent.get("name"));
        assertEquals("110101900501001", sent.get("idCard"));
        awaitEvent(game, "onLoginSuccess player1");
        assertTrue(LoginManager.getInstance().getCurrLoginUser().getAge() >= 18);
        // An adult never makes the limit query.
        assertTrue(server.requests("/user/limit/query").isEmpty());
    }

    @Test
    public void minorSeesAgeTipThenPlayTimeRuleAndTheCountdownStarts() throws Exception {
        Dialog rule = minorLogsIn();
        // A minor queries the limits once, and login success waits until the rule tip is
        // acknowledged.
        assertEquals(1, server.requests("/user/limit/query").size());
        assertFalse(game.events.stream().anyMatch(e -> e.startsWith("onLoginSuccess")));

        Object limits = field(null, "instance");
        // The timer is kept from before the click so the replacement can be told apart from it.
        Object idleTimer = field(limits, "timer");
        click(rule.findViewById(id(game, "ug_rn_ok")));
        awaitEvent(game, "onLoginSuccess player1");
        // startLeftTimeClock replaces the timer with one that counts down.
        assertNotNull(field(limits, "timer"));
        assertNotSame(idleTimer, field(limits, "timer"));
        // No minorSecsPerDay is set in this test, and the countdown starts at 3600 seconds.
        assertEquals(3600, ((AtomicLong) field(limits, "leftLimitTime")).get());
    }

    @Test
    public void minorWithNoPlayTimeLeftIsStoppedBeforeTheGame() {
        IDCardActivity screen = silentLogin();
        int before = shown();
        verify(screen, id18(10, 0));
        Dialog ageTip = tip(before, "ug_rn_tip_over_8", "ug_rn_tip_ok");

        // Set after verification but before the age tip is clicked, so the limit query that
        // follows sees zero seconds and ends at the limit tip instead of the game.
        server.settings().put("limit.minorSecsPerDay", "0");
        before = shown();
        click(ageTip.findViewById(id(game, "ug_rn_ok")));
        // The exit button (System.exit) is left alone.
        tip(before, "ug_rn_tip_limit_after_realname", "ug_rn_tip_exit");
        assertFalse(game.events.stream().anyMatch(e -> e.startsWith("onLoginSuccess")));
        // The player stays logged out, since login success is never reached.
        assertFalse(LoginManager.getInstance().isLogin());
    }

    @Test
    public void ageTipFollowsTheAgeInTheIdNumber() {
        silentLogin();
        List<UUser> passed = new ArrayList<>();
        IIDCardListener listener = new IIDCardListener() {
            @Override
            public void onIDCardVerifySuccess(UUser user) {
                passed.add(user);
            }

            @Override
            public void onIDCardVerifyCanceled(UUser user) {
            }
        };
        // The rows come in pairs at each boundary age: with 1 as the second argument the number
        // falls into the tip of the band below that age, and with 0 into the band that starts at
        // that age. For example, 16 with 1 gives over_8, while 16 with 0 gives over_16.
        String[][] cases = {
                {id18(18, 1), "ug_rn_tip_over_16"}, {id18(16, 0), "ug_rn_tip_over_16"},
                {id18(16, 1), "ug_rn_tip_over_8"}, {id18(8, 0), "ug_rn_tip_over_8"},
                {id18(8, 1), "ug_rn_tip_below_8"}};
        for (String[] c : cases) {
            // Each round opens a fresh IDCardActivity with the same listener, and the listener
            // collects the users that passed.
            IDCardManager.getInstance().startIDCardActivity(game, listener);
            int before = shown();
            verify(nextScreen(game, IDCardActivity.class), c[0]);
            click(tip(before, c[1], "ug_rn_tip_ok").findViewById(id(game, "ug_rn_ok")));
            // The ID is the failure message, so a failing row names its own case.
            assertEquals(c[0], 1, passed.size());
            passed.clear();
        }
        // Turning 18 today: an adult, no tip.
        IDCardManager.getInstance().startIDCardActivity(game, listener);
        verify(nextScreen(game, IDCardActivity.class), id18(18, 0));
        // No new tip appears, so the latest dialog is the one dismissed in the last round.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(18, passed.get(0).getAge());

        // A limit now: the limit tip, whose only button exits.
        server.settings().put("limit.state", "1");
        IDCardManager.getInstance().startIDCardActivity(game, listener);
        int before = shown();
        verify(nextScreen(game, IDCardActivity.class), id18(17, 0));
        tip(before, "ug_rn_tip_limit_after_realname", "ug_rn_tip_exit");
    }

    @Test
    public void countdownEndsPlayWhenTheTimeLeftRunsOut() throws Exception {
        // 120 seconds a day leaves room for exactly two ticks of the countdown.
        server.settings().put("limit.minorSecsPerDay", "120");
        click(minorLogsIn().findViewById(id(game, "ug_rn_ok")));
        awaitEvent(game, "onLoginSuccess");
        Object limits = field(null, "instance");
        // The private tick is called directly instead of waiting for the Timer to fire.
        Method tick = AgeLimitManager.class.getDeclaredMethod("updateLeftTime");
        tick.setAccessible(true);

        int before = shown();
        tick.invoke(limits);
        // Runs the work the tick posted to the main thread, so any dialog it would show is shown
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // One tick takes 120 down to 60, so the assertions expect each call to remove 60 seconds.
        // With time still left, no tip appears and the timer keeps running.
        assertEquals(60, ((AtomicLong) field(limits, "leftLimitTime")).get());
        assertEquals(before, shown());
        assertNotNull(field(limits, "timer"));

        // The second tick reaches zero. It shows the limit tip with only the exit button and
        // clears the timer.
        tick.invoke(limits);
        tip(before, "ug_rn_tip_limit_after_realname", "ug_rn_tip_exit");
        assertNull(field(limits, "timer"));
    }
}
