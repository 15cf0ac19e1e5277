/*
 * Tests the user-center drawer and the JavaScript bridge its page calls. Each test logs a player
 * in through CenterCase and opens the drawer with game.showUserCenter. It then either checks the
 * drawer's window and the URL loaded into the shared WebView, or calls a bridge method through
 * page() and checks the SDK state that call changes. That state covers the login session, the
 * auto-login flag, stored accounts, the floating icon, real-name data and started payment screens.
 * Several tests close the drawer first, to show that a bridge call acts without the drawer being
 * open.
 */
package com.game.sdk.center;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.service.pay.qrcode.QRCodePayActivity;
import com.game.sdk.store.AccountStore;
import com.game.sdk.store.UserStore;
import com.game.sdk.ui.activities.dialog.UserCenterDrawerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.util.function.Consumer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UserCenterTest extends CenterCase {

    private UserCenterDrawerDialog openUserCenter() {
        game.showUserCenter();
        // showUserCenter must leave a showing drawer as the latest dialog, otherwise the test
        // fails here.
        UserCenterDrawerDialog drawer = drawer();
        assertNotNull(drawer);
        return drawer;
    }

    /**
     * The side is told by the window's gravity and by the enter and exit animation style, resolved
     * by name.
     */
    private void assertDrawerSide(UserCenterDrawerDialog drawer, int gravity, String style) {
        WindowManager.LayoutParams lp = drawer.getWindow().getAttributes();
        assertEquals(gravity, lp.gravity);
        assertEquals(ResourceUtils.getResourceID(game, "R.style." + style), lp.windowAnimations);
    }

    @Test
    public void userCenterOpensFromTheBottomInPortraitWithThePlayersPage() {
        logIn(false, false);
        UUser user = LoginManager.getInstance().getCurrLoginUser();
        UserCenterDrawerDialog drawer = openUserCenter();
        assertDrawerSide(drawer, Gravity.BOTTOM, "ug_bottom_in_out_style");

        WebView page = userCenterPage();
        ViewGroup wrapper = drawer.findViewById(id(game, "ug_webview_wrapper"));
        // The drawer embeds the shared page as the first child of ug_webview_wrapper rather than
        // making a WebView of its own.
        assertSame(page, wrapper.getChildAt(0));
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // The query is stripped to compare the base URL. Each parameter is then checked:
        // orientation, the login's uid and token, the app ID, autoLogin "1" while auto-login is
        // on, the deviceID sent on device init, and kefuQQ.
        assertEquals(server.url() + "/usercenter", url.buildUpon().clearQuery().build().toString());
        assertEquals("portrait", url.getQueryParameter("orientation"));
        assertEquals(user.getUid(), url.getQueryParameter("uid"));
        assertEquals(user.getToken(), url.getQueryParameter("token"));
        assertEquals("10001", url.getQueryParameter("appID"));
        assertEquals("1", url.getQueryParameter("autoLogin"));
        assertEquals(server.lastParams("/user/device/init").get("deviceID"), url.getQueryParameter("deviceID"));
        assertEquals("10001000", url.getQueryParameter("kefuQQ"));

        // Closing detaches the WebView from the wrapper, which leaves the shared view free to be
        // placed in the next drawer.
        click(drawer.findViewById(id(game, "ug_close_drawer")));
        assertFalse(drawer.isShowing());
        assertNull(page.getParent());
    }

    @Test
    public void userCenterOpensFromTheLeftInLandscape() {
        // A landscape login makes the drawer slide in from the left and sets orientation=landscape
        // in the page URL.
        logIn(true, false);
        assertDrawerSide(openUserCenter(), Gravity.LEFT, "ug_left_in_out_style");
        assertEquals("landscape", Uri.parse(shadowOf(userCenterPage()).getLastLoadedUrl()).getQueryParameter("orientation"));
    }

    /**
     * A page call that ends the session must close the drawer, send onLogout to the game, clear
     * the login state and remove the floating icon.
     */
    private void assertPageCallEndsTheSession(Consumer<com.game.sdk.ui.utils.UserCenterHelper.JsCallInterface> call)
            throws Exception {
        logIn(false, false);
        UserCenterDrawerDialog drawer = openUserCenter();
        page(call);
        assertFalse(drawer.isShowing());
        assertTrue(game.events.contains("onLogout"));
        assertFalse(LoginManager.getInstance().isLogin());
        assertNull(floatIcon());
    }

    @Test
    public void switchAccountFromThePageLogsOut() throws Exception {
        assertPageCallEndsTheSession(js -> js.switchAccount());
    }

    @Test
    public void passwordChangedOnThePageLogsOut() throws Exception {
        assertPageCallEndsTheSession(js -> js.onPasswordChanged());
    }

    @Test
    public void autoLoginSwitchOnThePageGoesToTheNextPageLoad() throws Exception {
        logIn(false, false);
        openUserCenter().close();
        // The drawer is closed, so only the stored flag changes: "0" and "on" both leave
        // auto-login off, and only "1" turns it back on.
        page(js -> js.switchAutoLogin("0"));
        assertFalse(UserStore.getInstance().getAutoLoginState());
        page(js -> js.switchAutoLogin("on"));
        assertFalse(UserStore.getInstance().getAutoLoginState());
        // The new value reaches the page only on the next open, as autoLogin=0 in the URL.
        openUserCenter();
        assertEquals("0", Uri.parse(shadowOf(userCenterPage()).getLastLoadedUrl()).getQueryParameter("autoLogin"));
        page(js -> js.switchAutoLogin("1"));
        assertTrue(UserStore.getInstance().getAutoLoginState());
    }

    @Test
    public void floatViewSwitchOnThePageHidesTheIconForTheSession() throws Exception {
        logIn(false, false);
        assertNotNull(floatIcon());
        UserCenterDrawerDialog drawer = openUserCenter();
        // Switching the icon off also closes the drawer; neither a pause and resume nor an
        // explicit showFloatView brings the icon back during this login.
        page(js -> js.switchFloatView("0"));
        assertFalse(drawer.isShowing());
        assertNull(floatIcon());
        controller.pause().resume();
        game.showFloatView();
        assertNull(floatIcon());
    }

    @Test
    public void showWebViewFromThePageOpensTheTitledPageInsteadOfTheDrawer() throws Exception {
        logIn(false, false);
        UserCenterDrawerDialog drawer = openUserCenter();
        // With an empty title nothing opens: the drawer stays the latest dialog and stays showing.
        page(js -> js.showWebView("{\"title\":\"\",\"url\":\"https://example.com/a\"}"));
        assertSame(drawer, ShadowDialog.getLatestDialog());
        assertTrue(drawer.isShowing());

        // With a title, the drawer closes and a new dialog shows that title and loads the URL.
        page(js -> js.showWebView("{\"title\":\"活动\",\"url\":\"https://example.com/a\"}"));
        assertFalse(drawer.isShowing());
        Dialog web = ShadowDialog.getLatestDialog();
        assertEquals("活动", ((TextView) web.findViewById(id(game, "ug_protocol_title"))).getText().toString());
        assertEquals("https://example.com/a", shadowOf((WebView) web.findViewById(id(game, "ug_webview"))).getLastLoadedUrl());
    }

    @Test
    public void idVerifiedOnThePageClearsRealNameAndSetsTheAgeFromTheIdNumber() throws Exception {
        logIn(false, false);
        openUserCenter();
        UUser user = LoginManager.getInstance().getCurrLoginUser();
        // Forces the real-name requirement on so the call has something to clear.
        user.setNeedRealName(1);
        // The age must equal the whole years from 2000-03-07 to today, which is the birth date
        // this ID number carries.
        page(js -> js.onIDCardVerifySuccess("110101200003071234"));
        assertFalse(user.isNeedRealName());
        assertEquals(Period.between(LocalDate.of(2000, 3, 7), LocalDate.now()).getYears(), user.getAge());
    }

    @Test
    public void socialUnbindOnThePageForgetsThatAccount() throws Exception {
        logIn(false, false);
        String uid = LoginManager.getInstance().getCurrLoginUser().getUid();
        openUserCenter();
        // The uid matches but the accountName "other" is not stored, so one account remains and
        // auto-login stays on; with "player1" the account goes and auto-login is turned off.
        page(js -> js.onSocialAccountUnBind("{\"socialType\":\"wx\",\"uid\":\"" + uid + "\",\"accountName\":\"other\"}"));
        assertEquals(1, AccountStore.getInstance().getAccountSize());
        assertTrue(UserStore.getInstance().getAutoLoginState());

        page(js -> js.onSocialAccountUnBind("{\"socialType\":\"wx\",\"uid\":\"" + uid + "\",\"accountName\":\"player1\"}"));
        assertEquals(0, AccountStore.getInstance().getAccountSize());
        assertFalse(UserStore.getInstance().getAutoLoginState());
    }

    @Test
    public void phoneUnbindOnThePageForgetsThePhoneAccount() throws Exception {
        logIn(false, true);
        openUserCenter();
        // An empty phone number removes nothing, so the last stored account is still PHONE.
        page(js -> js.onPhoneUnBind(""));
        assertEquals(PHONE, AccountStore.getInstance().getLastAccount().getName());

        page(js -> js.onPhoneUnBind(PHONE));
        assertNull(AccountStore.getInstance().getLastAccount());
        assertFalse(UserStore.getInstance().getAutoLoginState());
    }

    @Test
    public void payFromThePageGoesToThePayTypesPlugin() throws Exception {
        logIn(false, false);
        UserCenterDrawerDialog drawer = openUserCenter();
        // payType 8 starts QRCodePayActivity with the order ID and with the webUrl taken from the
        // nested payData JSON; the drawer stays open.
        page(js -> js.pay("{\"payType\":8,\"orderID\":\"O1\",\"payData\":\"{\\\"webUrl\\\":\\\"https://example.com/qr\\\"}\"}"));
        Intent qr = shadowOf(game).getNextStartedActivity();
        assertEquals(QRCodePayActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("O1", qr.getStringExtra("orderID"));
        assertEquals("https://example.com/qr", qr.getStringExtra("url"));
        assertTrue(drawer.isShowing());

        // WeChat pay on a device without WeChat: the failure comes back as the drawer's tip.
        page(js -> js.pay("{\"payType\":3,\"orderID\":\"O2\",\"payData\":\"{}\"}"));
        // The failure text appears as the latest toast.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }
}
