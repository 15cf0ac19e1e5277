/*
 * Checks what comes before the pay screen for players of given ages. A configured notice shows
 * first, then the age tip. AgeLimitManager refuses players under eight and caps each order and
 * each month's total for ages eight to seventeen. Prices are in hundredths, so 5000 is the 50 in a
 * test name.
 */
package com.game.sdk.pay;

import android.app.Dialog;

import com.game.sdk.service.idcard.AgeLimitManager;
import com.game.sdk.ui.activities.PayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The notice and the minors' limits before a payment. */
public class PayLimitsTest extends PayTestCase {

    /** AgeLimitManager's answer for an order of this price, after the player read the tip. */
    private void assertLimit(int price, String tip, boolean canPay) {
        // The callback runs only after the tip is confirmed, so its answer is polled for after
        // okTip.
        AtomicReference<Boolean> pass = new AtomicReference<>();
        AgeLimitManager.getInstance().checkAgeLimitBeforePay(order(price), pass::set);
        assertEquals(string(tip), okTip());
        waitFor(() -> pass.get() != null);
        // The message names the price and tip, so a failing case can be told apart.
        assertEquals(price + " " + tip, canPay, pass.get());
    }

    @Test
    public void theNoticeAndTheMinorsRuleComeBeforeThePayScreen() {
        // Age 16, with the notice configured for posType 3.
        login(16, "notice.posTypes", "3");
        game.pay(order(10000));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id(game, "ug_notice_title")) != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        // Nothing has been started yet: the notice and the age tip must both come before
        // PayActivity.
        assertEquals("系统公告", ((android.widget.TextView) notice.findViewById(id(game, "ug_notice_title"))).getText());
        assertNull(nextIntent(game));
        click(notice.findViewById(id(game, "ug_btn_close")));
        assertEquals(string("ug_rn_tip_rule6"), okTip());
        waitScreen(game, PayActivity.class);
    }

    @Test
    public void underEightIsRefused() {
        login(7);
        // Even a small order is refused for age 7, ending in a cancel and no pay screen.
        game.pay(order(100));
        assertEquals(string("ug_rn_tip_rule4"), okTip());
        awaitResult("onPayCanceled");
        assertNull(nextIntent(game));
    }

    @Test
    public void eightToFifteenPayUpTo50PerOrderAnd200AMonth() {
        login(8);
        assertLimit(5000, "ug_rn_tip_rule5", true);
        assertLimit(5001, "ug_rn_tip_rule5_over", false);
        // 15000 paid plus a 5000 order makes 20000, exactly the monthly cap, and is still allowed;
        // one more paid unit makes 20001, so the same order is refused.
        server.addPaidOrder(uid, 15000);
        assertLimit(5000, "ug_rn_tip_rule5", true);
        server.addPaidOrder(uid, 1);
        assertLimit(5000, "ug_rn_tip_rule5_over", false);
    }

    @Test
    public void sixteenToSeventeenPayUpTo100PerOrderAnd400AMonth() {
        login(17);
        assertLimit(10000, "ug_rn_tip_rule6", true);
        assertLimit(10001, "ug_rn_tip_rule6_over", false);
        // 30000 paid plus a 10000 order reaches the 40000 cap exactly; one more paid unit puts the
        // same order over it.
        server.addPaidOrder(uid, 30000);
        assertLimit(10000, "ug_rn_tip_rule6", true);
        server.addPaidOrder(uid, 1);
        assertLimit(10000, "ug_rn_tip_rule6_over", false);
    }
}
