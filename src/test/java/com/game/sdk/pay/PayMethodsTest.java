/*
 * Runs each pay method the pay screen can route to and checks how its result reaches the game:
 * WeChat's own answer for the app, or an order query for the web pages once they are left. Each
 * method is chosen through the server's pay.methods setting, and the payType sent with
 * /order/create shows which route was taken. settles and paidRound run a page twice, first unpaid
 * and then after the server marks the order paid. The emulator fingerprint set for the QR test is
 * reset after every test.
 */
package com.game.sdk.pay;

import android.content.Intent;
import android.webkit.WebView;

import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.service.pay.qrcode.QRCodePayActivity;
import com.game.sdk.service.pay.weixin.h5.WXH5Activity;
import com.game.sdk.stub.server.StubServer;
import com.game.sdk.ui.activities.PayActivity;
import com.game.sdk.wxapi.WXPayEntryActivity;
import com.taptap.sdk.core.TapTapEvent;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each pay method the pay screen routes, settled as the code settles it. */
public class PayMethodsTest extends PayTestCase {

    /**
     * Result of leaving a page whose order the server still reports unpaid.
     */
    private static final String UNPAID = "onPayFailed order check result: not success";

    /** WeChat's pay answer, started as it starts the app's wxapi.WXPayEntryActivity. */
    private static void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // The answer arrives by starting the app's own pay entry activity with this response.
        weChatAnswers(WXPayEntryActivity.class, resp);
    }

    @After
    public void resetBuild() {
        // Restores the build fingerprint so the emulator case cannot affect later tests.
        ShadowBuild.reset();
    }

    /** The pay page of this type, left after the order was paid: success. */
    private <T extends android.app.Activity> void paidRound(Class<T> pageType) {
        T page = waitScreen(payWith(600), pageType);
        // The order is marked paid before the page is left, so the query made on leaving reports
        // success.
        server.markPaid();
        leavePage(page);
        awaitResult("onPaySuccess gem60");
    }

    /** The pay page shown after the pay button; unpaid it fails, paid it succeeds. */
    private <T extends android.app.Activity> void settles(Class<T> pageType, String... settings) {
        // The first round leaves without paying and must fail.
        leavePage(waitScreen(payWith(600, settings), pageType));
        awaitResult(UNPAID);
        paidRound(pageType);
    }

    private String payType() {
        return server.lastParams("/order/create").get("payType");
    }

    @Test
    public void weChatAppPayEndsWithWeChatsAnswer() throws Exception {
        login(null, "pay.methods", "wx", "wxAppID", "wx_stub_app");
        payWith(600);
        // Without WeChat installed, the payment fails at once.
        awaitResult("onPayFailed weixin not installed");

        installWeChat();
        // Codes and results pair by index: 0 succeeds, -2 cancels, -1 fails.
        int[] codes = {0, -2, -1};
        String[] results = {"onPaySuccess gem60", "onPayCanceled", "onPayFailed weixin pay failed"};
        for (int i = 0; i < codes.length; i++) {
            PayActivity pay = payWith(600);
            // The OpenSDK started WeChat's pay entry with the order's prepay id.
            waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
            Intent toWeChat = shadowOf(pay).getNextStartedActivity();
            assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
            assertEquals("3", payType());
            // The server's prepay id, wx plus the order id, must reach WeChat unchanged.
            assertEquals("wx" + server.lastOrderID(), toWeChat.getStringExtra("_wxapi_payreq_prepayid"));
            weChatAnswers(codes[i]);
            awaitResult(results[i]);
        }
    }

    @Test
    public void weChatH5PageSettlesByOrderQuery() throws Exception {
        installWeChat();
        login(null, "pay.methods", "wx:6");
        PayActivity pay = payWith(600);
        WXH5Activity page = waitScreen(pay, WXH5Activity.class);
        assertEquals("6", payType());
        WebView web = view(page, "ug_wx_web_client");
        // The page URL carries the order id, the wxh5 type and a URL-encoded return address.
        assertEquals(server.url() + "/pay/page?orderID=" + server.lastOrderID() + "&type=wxh5&redirect_url="
                + URLEncoder.encode(server.url() + "/pay/return?platform=android", "UTF-8"),
                shadowOf(web).getLastLoadedUrl());
        // The server URL is also sent as the Referer header of the page load.
        assertEquals(server.url(), shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        server.markPaid();
        ((WXH5Activity.JsCallInterface) shadowOf(web).getJavascriptInterface("platform")).payResult();
        awaitResult("onPaySuccess gem60");

        // Left without paying, the next H5 page ends unpaid.
        leavePage(waitScreen(payWith(600), WXH5Activity.class));
        awaitResult(UNPAID);
    }

    @Test
    public void qrCodeComesFirstOnAnEmulatorAndSettlesByOrderQuery() {
        // An emulator fingerprint makes the QR code the pay screen's default method.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11");
        login(null);
        PayActivity pay = openPay(600);
        assertEquals(ResourceUtils.getString(pay, "R.string.ug_pay_type_qrcode"), text(pay, "ug_pay_curr_method"));
        click(pay, "ug_pay_ok");
        QRCodePayActivity page = waitScreen(pay, QRCodePayActivity.class);
        assertEquals("8", payType());
        WebView web = view(page, "ug_qrcode_web_client");
        assertEquals(server.url() + "/pay/page?orderID=" + server.lastOrderID() + "&platform=android",
                shadowOf(web).getLastLoadedUrl());
        leavePage(page);
        awaitResult(UNPAID);
        paidRound(QRCodePayActivity.class);
    }

    @Test
    public void alipayPageSettlesByOrderQuery() {
        login(null);
        settles(QRCodePayActivity.class, "pay.methods", "alipay");
        // Alipay is sent as payType 1 and uses the same page activity as the QR code.
        assertEquals("1", payType());
    }

    @Test
    public void miHuaShowsTheResultScreen() {
        login(null, "pay.methods", "mihua");
        PayActivity pay = payWith(600);
        QRCodePayActivity cashier = waitScreen(pay, QRCodePayActivity.class);
        assertEquals("7", payType());
        // Besides opening the page, payType 7 puts a result screen over the pay screen.
        waitFor(() -> pay.findViewById(id(pay, "ug_pay_result_retry")) != null);
        leavePage(cashier); // only logged: the result screen settles
        // Retry returns to the method screen, whose pay button opens the page again.
        click(pay, "ug_pay_result_retry");
        waitFor(() -> pay.findViewById(id(pay, "ug_pay_ok")) != null);
        click(pay, "ug_pay_ok");
        waitScreen(pay, QRCodePayActivity.class);
        waitFor(() -> pay.findViewById(id(pay, "ug_pay_help")) != null
                && pay.findViewById(id(pay, "ug_pay_result_ok")) != null);
        // The help screen and its back button lead to the same result screen without settling
        // anything.
        click(pay, "ug_pay_help");
        waitFor(() -> pay.findViewById(id(pay, "ug_help_wx")) != null);
        click(pay, "ug_btn_back");
        waitFor(() -> pay.findViewById(id(pay, "ug_pay_result_ok")) != null);
        // Nothing is settled yet: only the result screen's OK queries the order.
        assertTrue(game.events.stream().noneMatch(e -> e.startsWith("onPay")));
        click(pay, "ug_pay_result_ok");
        awaitResult(UNPAID);

        PayActivity again = payWith(600);
        waitScreen(again, QRCodePayActivity.class);
        waitFor(() -> again.findViewById(id(again, "ug_pay_result_ok")) != null);
        // The order is marked paid before OK, so this query reports success.
        server.markPaid();
        click(again, "ug_pay_result_ok");
        awaitResult("onPaySuccess gem60");
    }

    @Test
    public void coinsPayAtOnceWhenTheBalanceCovers() {
        // A balance of 59 falls one short of the 60 this order needs, so the pay button is
        // disabled.
        login(null, "pay.methods", "coin,wx", "user.coin", "59");
        PayActivity pay = openPay(600);
        assertTrue(text(pay, "ug_coin_desc").contains("余额不足"));
        assertFalse(view(pay, "ug_pay_ok").isEnabled());
        click(pay, "ug_btn_close");
        awaitResult("onPayCanceled");

        server.setCoins(uid, 60);
        // Once the balance covers the price, the payment completes without opening any page.
        pay = payWith(600);
        awaitResult("onPaySuccess gem60");
        assertEquals("4", payType());
        assertEquals(StubServer.ORDER_PAID, server.orderStatus(server.lastOrderID()));
        // The 60 coins were taken in full, leaving 0.
        assertEquals(0, server.coins(uid));
        // The success reaches the analytics with the order's id.
        assertTrue(TapTapEvent.sent.stream().anyMatch(e -> server.lastOrderID().equals(e[1])));
    }
}
