/*
 * Drives the pay screen end to end against the test server, using the login and pay moves from
 * PayTestCase. Each test first puts its server settings, then has the game pay so that PayActivity
 * opens. It then works views found by resource name and checks their text and icons, the
 * method-list dialog, the server requests and the game's single pay callback. The analytics test
 * clears the recorded-call lists first, because they are static and keep calls across tests.
 */
package com.game.sdk.pay;

import android.widget.ImageView;
import android.widget.ListView;

import com.bytedance.ads.convert.BDConvert;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.service.pay.qrcode.QRCodePayActivity;
import com.game.sdk.ui.activities.PayActivity;
import com.qq.gdt.action.GDTAction;
import com.taptap.sdk.core.TapTapEvent;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import cn.gravity.android.GravityEngineSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pay screen: pay info, methods, close, help; and the purchase analytics. */
public class PayScreenTest extends PayTestCase {

    /**
     * The expected id is built from "ug_icon_" plus the method, so "wx" gives
     * R.drawable.ug_icon_wx. It is compared with the resource the icon's drawable was created
     * from, so the check passes only if the view was set from that resource and not from some
     * other drawable.
     */
    private static void assertIcon(PayActivity pay, String method) {
        ImageView icon = view(pay, "ug_pay_icon");
        assertEquals(ResourceUtils.getResourceID(pay, "R.drawable.ug_icon_" + method),
                shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void showsTheFirstMethodChangesMethodInTheListAndCloseCancels() {
        // The settings come as key/value pairs. "wx,alipay" makes two methods with wx first, which
        // is why wx is the one shown. The expected 15.99 equals 1999 × 8 / 10 = 1599.2 in
        // hundredths, with the fraction dropped.
        login(null, "pay.methods", "wx,alipay", "pay.discount", "8");
        PayActivity pay = openPay(1999);
        // The pay-info request must carry the uid of the player logged in by login().
        assertEquals(uid, server.lastParams("/order/payInfo").get("uid"));
        assertEquals("微信支付", text(pay, "ug_pay_curr_method"));
        assertIcon(pay, "wx");
        assertEquals("15.99", text(pay, "ug_pay_price"));

        click(pay, "ug_pay_method_switch");
        // The list is a framework DialogFragment under the tag "PayListDialog", so it is looked up
        // in the activity's framework fragment manager.
        android.app.DialogFragment dialog = (android.app.DialogFragment) pay.getFragmentManager()
                .findFragmentByTag("PayListDialog");
        ListView list = dialog.getDialog().findViewById(id(pay, "ug_pay_list"));
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second method, alipay. The row view comes from the adapter itself, so
        // the item-click listener gets a real row.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The dialog is dismissed after the click and not at once, so the test waits until it is
        // no longer added before it reads the new method.
        waitFor(() -> !dialog.isAdded());
        assertEquals("支付宝", text(pay, "ug_pay_curr_method"));
        assertIcon(pay, "alipay");

        click(pay, "ug_btn_close");
        // awaitResult requires the event list to be exactly this one callback, so closing must
        // report nothing besides onPayCanceled.
        awaitResult("onPayCanceled");
        assertTrue(pay.isFinishing());
    }

    /** The method list open when the pay screen is recreated (as on rotation) closes instead of crashing. */
    @Test
    public void methodListOpenAcrossARecreateCloses() {
        login(null, "pay.methods", "wx,alipay");
        game.pay(order(600));
        // A controller, unlike a plain activity, can recreate the screen below the way a
        // configuration change would.
        ActivityController<PayActivity> screen = waitController(game, PayActivity.class);
        // The method text appears only once pay info has loaded, and the switch is clicked only
        // after that.
        waitFor(() -> text(screen.get(), "ug_pay_curr_method").length() > 0);
        click(screen.get(), "ug_pay_method_switch");
        assertNotNull(screen.get().getFragmentManager().findFragmentByTag("PayListDialog"));
        // recreate() builds a new PayActivity. The dialog fragment restored into it must be
        // removed by the new instance rather than left showing.
        PayActivity again = screen.recreate().get();
        waitFor(() -> again.getFragmentManager().findFragmentByTag("PayListDialog") == null);
    }

    @Test
    public void helpShowsCustomerServiceAndBackReturns() {
        login(null);
        PayActivity pay = openPay(600);
        click(pay, "ug_pay_help");
        // Waits for the help view to exist and for the server's customer-service data to fill it
        // in, since the view can appear before the text arrives.
        waitFor(() -> pay.findViewById(id(pay, "ug_help_wx")) != null && text(pay, "ug_help_wx").equals("ug_kefu"));
        assertEquals("400-000-0000", text(pay, "ug_help_phone"));
        assertEquals("10001000", text(pay, "ug_help_qq"));
        // Exactly one request shows that the help page fetched the customer-service data once.
        assertEquals(1, server.requests("/user/kefu").size());
        click(pay, "ug_btn_back");
        // Back must bring the pay view back, and its pay button is the sign that it did.
        waitFor(() -> pay.findViewById(id(pay, "ug_pay_ok")) != null);
    }

    @Test
    public void beginAndSuccessReachTheAnalyticsPlugins() {
        // These lists are static, so calls kept from earlier tests would satisfy has() unless they
        // are cleared here.
        List<?>[] kept = {GravityEngineSDK.sent, GDTAction.sent, BDConvert.sent, TapTapEvent.sent};
        for (List<?> l : kept) {
            l.clear();
        }
        login(null, "pay.methods", "alipay");
        PayActivity pay = payWith(600);
        // With alipay as the only method, pressing pay leads to QRCodePayActivity. The begin
        // events are checked once that page is open.
        QRCodePayActivity page = waitScreen(pay, QRCodePayActivity.class);
        assertTrue(has(GravityEngineSDK.sent, "track", "ug_event_pay_begin"));
        assertTrue(has(GDTAction.sent, "onCheckout", "game_pay"));
        assertTrue(has(BDConvert.sent, "onEventV3", "ug_event_pay_begin"));
        // The order is marked paid on the server first. Leaving the page then makes the code ask
        // the server, which gives success for product gem60.
        server.markPaid();
        leavePage(page);
        awaitResult("onPaySuccess gem60");
        assertTrue(has(GravityEngineSDK.sent, "trackPayEvent", 600));
        assertTrue(has(GDTAction.sent, "onPurchase", "game_pay"));
        assertTrue(has(BDConvert.sent, "onEventPurchase", "game_pay"));
        // The TapTap purchase event is keyed by the server's last order id, not by the product.
        assertTrue(has(TapTapEvent.sent, "logPurchasedEvent", server.lastOrderID()));
    }

    /**
     * Each kept call is an array of the call name followed by its arguments. Only the name and the
     * first argument are compared, with equals, so 600 matches only an Integer 600. The list is
     * read under its own lock so that calls added meanwhile do not break the stream.
     */
    private static boolean has(List<Object[]> sent, String call, Object first) {
        synchronized (sent) {
            return sent.stream().anyMatch(e -> call.equals(e[0]) && (first.equals(e[1])));
        }
    }
}
