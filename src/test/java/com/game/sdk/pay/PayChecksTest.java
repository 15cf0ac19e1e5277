/*
 * Checks what PayManager does before a payment reaches the pay screen. It refuses without a
 * logged-in user and rejects orders with a price of zero or less or a missing field. It ignores a
 * second call made within two seconds, and it completes sandbox orders right after creating them.
 * Refused payments must send no /user/message request with posType 3.
 */
package com.game.sdk.pay;

import com.game.sdk.data.UOrder;
import com.game.sdk.ui.activities.PayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** PayManager's checks before a payment, and the sandbox payment. */
public class PayChecksTest extends PayTestCase {

    @Test
    public void payBeforeLoginShowsTheLoginTip() {
        game = startGame();
        awaitEvent(game, "onInitSuccess");
        game.pay(order(600));
        waitFor(() -> string("ug_login_invalid").equals(ShadowToast.getTextOfLatestToast()));
        // The refusal comes before any message request of posType 3.
        assertTrue(server.requests("/user/message").stream().noneMatch(p -> "3".equals(p.get("posType"))));
    }

    @Test
    public void badOrdersFailWithTheParamsTip() {
        login(null);
        // Two bad prices, then four orders each lacking one field: an empty product id, an empty
        // product name, an empty server id and a null role id.
        UOrder[] bad = {order(0), order(-1), order(600), order(600), order(600), order(600)};
        bad[2].setProductID("");
        bad[3].setProductName("");
        bad[4].setServerID("");
        bad[5].setRoleID(null);
        for (UOrder o : bad) {
            // Events and toasts are reset each round, so each order's failure is checked on its
            // own.
            game.events.clear();
            ShadowToast.reset();
            game.pay(o);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(string("ug_params_invalid"), ShadowToast.getTextOfLatestToast());
            assertEquals("[onPayFailed params error]", game.events.toString());
        }
        assertTrue(server.requests("/user/message").stream().noneMatch(p -> "3".equals(p.get("posType"))));
    }

    @Test
    public void aRepeatWithinTwoSecondsIsIgnored() {
        login(null);
        game.pay(order(600));
        // The second call comes at once, inside the two-second window, so it must be dropped.
        game.pay(order(600));
        PayActivity pay = waitScreen(game, PayActivity.class);
        waitFor(() -> text(pay, "ug_pay_curr_method").length() > 0);
        // A single message request and no second started screen show that the repeat was ignored.
        assertEquals(1, server.requests("/user/message").stream().filter(p -> "3".equals(p.get("posType"))).count());
        assertNull(nextIntent(game));
        click(pay, "ug_btn_close");
        awaitResult("onPayCanceled");
        // The cancel ended that payment: the next call goes on at once.
        game.pay(order(600));
        waitScreen(game, PayActivity.class);
    }

    @Test
    public void sandboxPaySucceedsOnceTheOrderIsCreatedWithoutThePayScreen() {
        // With sandboxPay on, the order is created with payType 0 and completes without any pay
        // screen.
        login(null, "sandboxPay", "1");
        game.pay(order(600));
        awaitResult("onPaySuccess gem60");
        assertEquals("0", server.lastParams("/order/create").get("payType"));
        assertEquals(string("ug_rn_tip_for_sandbox_suc"), ShadowToast.getTextOfLatestToast());
        assertNull(nextIntent(game));
    }
}
