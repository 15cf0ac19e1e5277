/*
 * Tests WeChat, QQ and TapTap login from the login screen, and binding from the user center. The
 * outside app's answer is handed in the way a device delivers it: WeChat's starts WXEntryActivity,
 * QQ's comes back as an activity result, and TapTap's account is placed on the TapTapLogin hooks
 * before the click. Static hooks for installed apps, pending accounts and recorded TapTap calls
 * are reset after each test. The checks read the server's last request parameters, the toasts and
 * the game's events.
 */
package com.game.sdk.social;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.game.sdk.SdkTestCase;
import com.game.sdk.example.ExampleActivity;
import com.game.sdk.ui.activities.LoginActivity;
import com.game.sdk.ui.utils.UserCenterHelper;
import com.game.sdk.wxapi.WXEntryActivity;
import com.taptap.sdk.core.TapTapEvent;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.login.AccessToken;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat, QQ and TapTap login and bind, with the outside app's answer handed in as a device delivers it. */
public class SocialTest extends SdkTestCase {

    @Before
    public void socialSettings() {
        server.settings().put("rnState", "0");
        // Turns on the WeChat, QQ and TapTap login options and gives the app ids they need.
        // Real-name is off so login ends without verification.
        server.settings().put("wxLoginState", "1");
        server.settings().put("wxAppID", "wx_stub_app");
        server.settings().put("qqLoginState", "1");
        server.settings().put("qqAppID", "1100000");
        server.settings().put("tapLoginStateNew", "1");
        TapTapSdk.sent.clear(); // the settings file's client id starts TapTap at every init
    }

    /**
     * These hooks are static, so a value left by one test would change the next one's outcome.
     */
    @After
    public void resetHooks() {
        Tencent.qqInstalled = false;
        TapTapLogin.pendingAccount = null;
        TapTapLogin.pendingCancel = false;
        TapTapEvent.sent.clear();
    }

    private ExampleActivity game;

    /** The game started, the login screen open with the protocol box ticked. */
    private LoginActivity loginScreen() {
        game = startGame();
        awaitEvent(game, "onInitSuccess");
        // The protocol box is ticked before any login button is clicked.
        LoginActivity login = nextScreen(game, LoginActivity.class);
        ((CheckBox) view(login, "ug_protocol_check")).setChecked(true);
        return login;
    }

    /** WeChat's auth answer, started as it starts the app's wxapi.WXEntryActivity. */
    private static void weChatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "xsdk_wx_login";
        // Hands the response to the SdkTestCase helper, which starts WXEntryActivity with it.
        weChatAnswers(WXEntryActivity.class, resp);
    }

    /** QQ's answer to the auth page that the activity started for a result. */
    private static void qqAnswers(Activity from, String token, String openID) {
        // Takes the pending startActivityForResult intent so the result is matched to the request
        // the code made.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        Intent answer = new Intent().putExtra(Tencent.EXTRA_RESPONSE,
                "{\"access_token\":\"" + token + "\",\"expires_in\":\"7776000\",\"openid\":\"" + openID + "\"}");
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, answer);
    }

    private static TapTapAccount tapAccount(String openID) {
        // Each part is derived from the open id, so the assertions can trace every value into the
        // posted token data.
        return new TapTapAccount(openID, "union_" + openID, "玩家", "https://example.com/a.png",
                new AccessToken("kid_" + openID, "mac_" + openID, "hmac-sha-1"));
    }

    // ------------------------------------------------------------------ login

    @Test
    public void weChatLoginFromTheIconPostsTheCodeOfWeChatsAnswer() throws Exception {
        LoginActivity login = loginScreen();
        // WeChat must count as installed before the click, or the click only shows the
        // not-installed toast.
        installWeChat();
        click(login, "ug_wx_login");
        // The code is registered on the server before the answer arrives, so the login post can
        // resolve it.
        server.putWxCode("wx_code_1", "wx_open_1");
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx_code_1");
        awaitEvent(game, "onLoginSuccess");
        assertEquals("wx_code_1", server.lastParams("/user/wxLogin").get("code"));
        // A WeChat login leaves the user with account type 4.
        assertEquals(4, game.user.getAccountType());
    }

    @Test
    public void weChatCancelledAnswerReportsTheSocialLoginFailure() throws Exception {
        LoginActivity login = loginScreen();
        installWeChat();
        click(login, "ug_wx_login");
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        waitFor(() -> ShadowToast.showedToast("第三方登录失败，请稍后重试"));
        // A cancelled answer posts nothing and reports no login event, only the failure toast.
        assertNull(server.lastParams("/user/wxLogin"));
        assertTrue(game.events.stream().noneMatch(e -> e.startsWith("onLogin")));
    }

    @Test
    public void qqLoginAnswerComesThroughLoginActivityResult() {
        LoginActivity login = loginScreen();
        Tencent.qqInstalled = true;
        click(login, "ug_qq_login");
        // For login the result goes to LoginActivity, while for binding it goes to the game's
        // activity.
        qqAnswers(login, "qq_token_1", "qq_open_1");
        awaitEvent(game, "onLoginSuccess");
        Map<String, String> posted = server.lastParams("/user/qqLogin");
        assertEquals("qq_token_1", posted.get("accessToken"));
        assertEquals("qq_open_1", posted.get("openid"));
    }

    @Test
    public void tapLoginPostsThePackedAccountAndTapAnalyticsFollows() throws Exception {
        LoginActivity login = loginScreen();
        // TapAnalytics started the TapTap SDK once the SDK init succeeded, before any login.
        assertEquals(1, TapTapSdk.sent.size());
        // TapTap was started once, with the client id from the settings as its first argument.
        assertEquals("tap_stub_client", TapTapSdk.sent.get(0)[1]);
        // The click receives this account from TapTapLogin.
        TapTapLogin.pendingAccount = tapAccount("tap_open_1");
        click(login, "ug_tap_login");
        awaitEvent(game, "onLoginSuccess");
        Map<String, String> posted = server.lastParams("/user/tapLogin");
        assertEquals("tap_open_1", posted.get("openID"));
        // The token parts are posted together as a JSON string in tokenData.
        JSONObject token = new JSONObject(posted.get("tokenData"));
        assertEquals("union_tap_open_1", token.getString("unionID"));
        assertEquals("kid_tap_open_1", token.getString("kid"));
        assertEquals("mac_tap_open_1", token.getString("mac_key"));
        assertEquals("hmac-sha-1", token.getString("mac_algorithm"));
        // TapAnalytics got the user id on login.
        waitFor(() -> TapTapEvent.sent.size() == 1);
        assertEquals(game.user.getUid(), TapTapEvent.sent.get(0)[1]);
    }

    @Test
    public void missingAppsAndAnEmptyTapClientIDShowTheirTips() {
        // An empty client id keeps TapTap from starting at init, and it gives the TapTap button
        // its own tip.
        server.settings().put("tapClientID", "");
        LoginActivity login = loginScreen();
        // Clears the init toast so that only the click tips are checked.
        ShadowToast.reset(); // TapAnalytics' init already showed the client id tip
        click(login, "ug_wx_login");
        click(login, "ug_qq_login");
        click(login, "ug_tap_login");
        assertTrue(ShadowToast.showedToast("您还没有安装微信"));
        assertTrue(ShadowToast.showedToast("您还没有安装QQ"));
        assertTrue(ShadowToast.showedToast("TapTap ClientID未配置"));
        // With an empty client id, TapTap was never started.
        assertTrue(TapTapSdk.sent.isEmpty());
    }

    // ------------------------------------------------------------------ binds from the user center

    /** Logs in by the trial account, opens the user center and has its page call bindSocialAccount. */
    private void bindFromUserCenter(String socialType) {
        LoginActivity login = loginScreen();
        // Auto-register makes a trial account. Its screen offers a close button, and closing it
        // completes the login.
        click(login, "ug_auto_register");
        waitFor(() -> login.findViewById(id(login, "ug_close")) != null);
        click(login, "ug_close");
        awaitEvent(game, "onLoginSuccess");
        game.showUserCenter();
        // Gets the JavaScript interface registered as "platform" on the user center WebView and
        // calls it the way the page would.
        UserCenterHelper.JsCallInterface page = (UserCenterHelper.JsCallInterface)
                shadowOf(UserCenterHelper.getInstance().getWebView(game)).getJavascriptInterface("platform");
        // The page passes the social type and the current uid as JSON.
        page.bindSocialAccount("{\"socialType\":\"" + socialType + "\",\"uid\":\"" + game.user.getUid() + "\"}");
    }

    private void assertBound(String path) {
        // The bind succeeded only if the success toast was shown and the bind request carried the
        // logged-in uid.
        waitFor(() -> ShadowToast.showedToast("绑定成功"));
        assertEquals(game.user.getUid(), server.lastParams(path).get("uid"));
    }

    @Test
    public void weChatBindFromTheUserCenterPostsTheCode() throws Exception {
        installWeChat();
        bindFromUserCenter("wx");
        server.putWxCode("wx_code_2", "wx_open_2");
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx_code_2");
        assertBound("/user/center/bindWX");
        assertEquals("wx_code_2", server.lastParams("/user/center/bindWX").get("code"));
    }

    @Test
    public void qqBindAnswerComesThroughTheGamesActivityResult() {
        Tencent.qqInstalled = true;
        bindFromUserCenter("qq");
        // For a bind, QQ's answer comes back to the game's activity, not to LoginActivity.
        qqAnswers(game, "qq_token_2", "qq_open_2");
        assertBound("/user/center/bindQQ");
        assertEquals("qq_open_2", server.lastParams("/user/center/bindQQ").get("openid"));
    }

    @Test
    public void tapBindFromTheUserCenterPostsThePackedAccount() {
        TapTapLogin.pendingAccount = tapAccount("tap_open_2");
        bindFromUserCenter("tap");
        assertBound("/user/center/bindTapTap");
        assertEquals("tap_open_2", server.lastParams("/user/center/bindTapTap").get("openID"));
    }
}
