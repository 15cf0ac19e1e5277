/*
 * Tests the analytics plugins, the OAID lookup and several TapTap classes. Each third-party class
 * keeps the calls it received in a static sent list, or holds dialog and update state in other
 * static fields. clearKept empties and resets these before and after each test. assertSent
 * searches a list for a call whose leading arguments match by string value. The first test drives
 * a silent login, role submissions and a purchase through the example game and checks each SDK's
 * record of them. The remaining tests call the OAID helper, the web clock, the update beans, the
 * update dialog callback and the share logger directly.
 */
package com.game.sdk.core;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.bytedance.ads.convert.BDConvert;
import com.game.sdk.SdkTestCase;
import com.game.sdk.common.utils.ApkHelper;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.UOrderResult;
import com.game.sdk.data.URoleData;
import com.game.sdk.example.ExampleActivity;
import com.game.sdk.plugin.analytics.UGAnalytics;
import com.game.sdk.support.oaid.IOAIDResultListener;
import com.game.sdk.support.oaid.OAIDHelper;
import com.qq.gdt.action.GDTAction;
import com.taptap.sdk.core.TapTapEvent;
import com.taptap.sdk.kit.internal.openlog.TapOpenlogService;
import com.taptap.sdk.kit.internal.time.TapWebClock;
import com.taptap.sdk.review.internal.TapCrossAppCode;
import com.taptap.sdk.share.internal.ShareTrackerLoggerProvider;
import com.taptap.sdk.update.TapTapUpdate;
import com.taptap.sdk.update.bean.ForceUpdateInfo;
import com.taptap.sdk.update.bean.UpdateResult;
import com.taptap.sdk.update.dialog.TapUpdateDialog;
import com.taptap.sdk.update.dialog.TapUpdateDialogManager;
import com.taptap.sdk.update.dialog.TapUpdateDialogManagerStartUpdateGameCallback;
import com.taptap.sdk.update.internal.UpdateTracker;

import cn.gravity.android.GravityEngineSDK;
import kotlinx.serialization.json.Json;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Analytics plugins, OAID and the TapTap Kotlin files. */
public class PluginsTest extends SdkTestCase {

    @Before
    @After
    public void clearKept() {
        GravityEngineSDK.sent.clear();
        GDTAction.sent.clear();
        BDConvert.sent.clear();
        TapTapEvent.sent.clear();
        UpdateTracker.sent.clear();
        TapTapUpdate.pendingUpdate = null;
        TapUpdateDialogManager.updateInfo = null;
        TapUpdateDialogManager.loadingShowing = false;
        TapUpdateDialogManager.confirmDownloadShowing = false;
    }

    /** Fails unless some kept call starts with the expected name and arguments. */
    private static void assertSent(List<Object[]> sent, Object... expect) {
        List<String> dump = new ArrayList<>();
        // Iterates under the list's own lock, so code that adds to it under the same lock cannot
        // change it mid-scan.
        synchronized (sent) {
            for (Object[] call : sent) {
                // This is a prefix match, so a call with extra arguments still matches. Values are
                // compared through String.valueOf, so expecting ("onUpdateLevel", 12) matches a
                // recorded ["onUpdateLevel", 12, ...], and null matches null.
                boolean match = call.length >= expect.length;
                for (int i = 0; match && i < expect.length; i++) {
                    match = String.valueOf(expect[i]).equals(String.valueOf(call[i]));
                }
                if (match) {
                    return;
                }
                dump.add(java.util.Arrays.toString(call));
            }
        }
        // The failure message lists every recorded call that did not match.
        fail(java.util.Arrays.toString(expect) + " not in " + dump);
    }

    @Test
    public void pluginsLoadedAtInitPassEveryEventToTheirSdks() {
        // The silent login with rnState "0" signs straight in after init, as a newly made guest
        // account.
        server.settings().put("loginType", "silent");
        server.settings().put("rnState", "0");
        ExampleActivity game = startGame();
        awaitEvent(game, "onLoginSuccess");
        String uid = game.user.getUid();

        // Each SDK is first initialised with values from the config, then receives the same
        // init-begin, init-success and login-begin events.
        assertSent(GDTAction.sent, "init", "1000001", "test-gdt-key", "0");
        assertSent(GravityEngineSDK.sent, "setupAndStart", "test-ge-token");
        assertSent(BDConvert.sent, "init", true);
        for (String e : new String[]{"ug_event_init_begin", "ug_event_init_suc", "ug_event_login_begin"}) {
            assertSent(GravityEngineSDK.sent, "track", e);
            assertSent(GDTAction.sent, "logAction", e);
            assertSent(BDConvert.sent, "onEventV3", e);
        }
        // The silent login made a new guest account (type 3).
        assertSent(GravityEngineSDK.sent, "trackRegisterEvent");
        // Register and login are reported to every SDK; GDT also gets the new uid as its user id,
        // and TapTap gets it through setUserId.
        assertSent(GravityEngineSDK.sent, "trackLoginEvent");
        assertSent(GDTAction.sent, "setUserUniqueId", uid);
        assertSent(GDTAction.sent, "onRegister", "silent", true);
        assertSent(GDTAction.sent, "onLogin", "silent", true);
        assertSent(BDConvert.sent, "onEventRegister", "silent", true);
        // Called directly with type 1 and false, which BDConvert records as register type
        // "username" and false; the silent login above is recorded as "silent" and true.
        UGAnalytics.getInstance().onRegister(1, game.user, false);
        assertSent(BDConvert.sent, "onEventRegister", "username", false);
        assertSent(BDConvert.sent, "onEventV3", "ug_event_login_suc");
        assertSent(TapTapEvent.sent, "setUserId", uid);

        // Types 1, 2 and 3 are submitted in turn, and each SDK maps them to create role, enter
        // game and level up. The level string "12" reaches GDT as the number 12.
        for (int type = 1; type <= 3; type++) {
            URoleData role = new URoleData();
            role.setType(type);
            role.setRoleID("r1");
            role.setRoleName("hero");
            role.setRoleLevel("12");
            role.setServerID("s1");
            game.submit(role);
        }
        assertSent(GravityEngineSDK.sent, "bindTAThirdPlatform", "r1");
        assertSent(GravityEngineSDK.sent, "track", "$CreateRole");
        assertSent(GravityEngineSDK.sent, "track", "$EnterGame");
        assertSent(GravityEngineSDK.sent, "track", "$UpdateLevel");
        assertSent(GDTAction.sent, "onCreateRole", "r1");
        assertSent(GDTAction.sent, "logAction", "ug_event_enter_game");
        assertSent(GDTAction.sent, "onUpdateLevel", 12);
        assertSent(BDConvert.sent, "onEventV3", "ug_event_create_role");
        assertSent(BDConvert.sent, "onEventV3", "ug_event_enter_game");
        assertSent(BDConvert.sent, "onEventV3", "ug_event_level_up");

        UOrder order = new UOrder();
        order.setProductID("p1");
        order.setProductName("gem");
        // The price 600 goes unchanged to GravityEngine, GDT and TapTap with "CNY", while
        // BDConvert gets 6 with "¥", that is, 600 divided by 100. Pay type 3 is reported as
        // "weixin".
        order.setPrice(600);
        order.setPayType(3);
        UOrderResult result = new UOrderResult();
        result.setOrderID("o1");
        order.setOrderResult(result);
        UGAnalytics.getInstance().onPurchaseBegin(order);
        UGAnalytics.getInstance().onPurchase(order);
        assertSent(GravityEngineSDK.sent, "track", "ug_event_pay_begin");
        assertSent(GravityEngineSDK.sent, "trackPayEvent", 600, "CNY", "o1", "gem", "weixin");
        assertSent(GDTAction.sent, "onCheckout", "game_pay", "gem", "p1");
        assertSent(GDTAction.sent, "onPurchase", "game_pay", "gem", "p1", 1, "weixin", "CNY", 600, true);
        assertSent(BDConvert.sent, "onEventV3", "ug_event_pay_begin");
        assertSent(BDConvert.sent, "onEventPurchase", "game_pay", "gem", "p1", 1, "weixin", "¥", true, 6);
        assertSent(TapTapEvent.sent, "logPurchasedEvent", "o1", "gem", 600, "CNY", "weixin");
    }

    @Test
    public void oaidFetchReportsFailureOnADeviceWithoutOaid() {
        final List<String> got = new ArrayList<>();
        OAIDHelper.fetchOAID(RuntimeEnvironment.getApplication(), new IOAIDResultListener() {
            @Override
            public void onOAIDValid(String oaid) {
                got.add("valid " + oaid);
            }

            @Override
            public void onOAIDFailed() {
                got.add("failed");
            }
        });
        assertEquals(Collections.singletonList("failed"), got);
        // After the failure callback, the cached OAID reads as an empty string.
        assertEquals("", OAIDHelper.getCachedOAID());
    }

    /**
     * A main-frame GET with no gesture, redirect or headers, which is all injectIntoResponse reads
     * here.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static WebResourceResponse page(String html) {
        return new WebResourceResponse("text/html", "utf-8",
                new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void webClockServesItsScriptAndInjectsItsTagOnlyOnAllowedHosts() throws Exception {
        // The script is served only for https, the exact script path and a host under
        // clock.first.example, matched by whole labels: a.clock.first.example passes, while
        // evilclock.first.example, plain http and any other path get null.
        WebResourceResponse js = TapWebClock.intercept("https://a.clock.first.example/__tapsdk_web_clock__.js");
        assertNotNull(js);
        assertEquals("application/javascript", js.getMimeType());
        assertTrue(ApkHelper.readAll(js.getData()).contains("__TAPSDK_WEB_CLOCK__"));
        assertNull(TapWebClock.intercept("https://evilclock.first.example/__tapsdk_web_clock__.js"));
        assertNull(TapWebClock.intercept("http://clock.first.example/__tapsdk_web_clock__.js"));
        assertNull(TapWebClock.intercept("https://clock.first.example/other.js"));

        // The tag goes in right after the opening head tag, and the status becomes 200. A page
        // that already carries the tag comes back unchanged, and a host off the list gets the same
        // response object back.
        String tag = "<script src=\"/__tapsdk_web_clock__.js\"></script>";
        WebResourceResponse out = TapWebClock.injectIntoResponse(request("https://clock.second.example/p"),
                page("<html><head><title>t</title></head><body></body></html>"));
        assertEquals("<html><head>" + tag + "<title>t</title></head><body></body></html>", ApkHelper.readAll(out.getData()));
        assertEquals(200, out.getStatusCode());
        String done = "<html><head>" + tag + "</head></html>";
        assertEquals(done, ApkHelper.readAll(TapWebClock.injectIntoResponse(request("https://clock.second.example/p"),
                page(done)).getData()));
        WebResourceResponse other = page("<html><head></head></html>");
        assertSame(other, TapWebClock.injectIntoResponse(request("https://example.org/p"), other));
    }

    @Test
    public void updateBeansDecodeJsonWithTheirDefaults() {
        // Fields missing from the JSON take their defaults: only apk_id 7 and version_name "1.2"
        // are given, so the rest are 0, 0 and "". A code that is absent or null decodes to null.
        ForceUpdateInfo info = Json.Default.decodeFromString(ForceUpdateInfo.Companion.serializer(),
                "{\"apk_id\":7,\"version_name\":\"1.2\"}");
        assertEquals(new ForceUpdateInfo(7, 0, 0, "1.2", ""), info);
        assertEquals("abc", Json.Default.decodeFromString(TapCrossAppCode.Companion.serializer(),
                "{\"code\":\"abc\"}").getCode());
        assertNull(Json.Default.decodeFromString(TapCrossAppCode.Companion.serializer(), "{}").getCode());
        assertNull(Json.Default.decodeFromString(TapCrossAppCode.Companion.serializer(), "{\"code\":null}").getCode());
    }

    @Test
    public void updateCallbackShowsRetryOnErrorOrBadDataAndConfirmOnValidData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TapUpdateDialog dialog = TapUpdateDialogManager.getUpdateDialog(activity);
        // onSuccess(null) counts as bad data: the loading flag is cleared, the retry dialog is
        // shown and the download is not ready.
        TapUpdateDialogManager.loadingShowing = true;
        new TapUpdateDialogManagerStartUpdateGameCallback(activity).onSuccess(null);
        assertFalse(TapUpdateDialogManager.loadingShowing);
        assertTrue(dialog.isShowing());
        assertFalse(dialog.isDownloadReady());

        // The player retries; the update service is unreachable.
        dialog.retry();
        // retry sets the loading flag before its request; idling lets the failure arrive, which is
        // tracked as a failed retry click plus update fail -1 while the dialog stays.
        assertTrue(TapUpdateDialogManager.loadingShowing);
        shadowOf(Looper.getMainLooper()).idle();
        assertSent(UpdateTracker.sent, "trackRequestFailedPositiveButtonClick");
        assertSent(UpdateTracker.sent, "trackUpdateGameFail", -1);
        assertTrue(dialog.isShowing());

        // Retry again: the answer names no game.
        TapTapUpdate.pendingUpdate = new UpdateResult(0L);
        // An UpdateResult with id 0 names no game, so the dialog stays and no confirmation is
        // shown.
        dialog.retry();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertFalse(TapUpdateDialogManager.confirmDownloadShowing);

        // And again: valid data asks to confirm the download.
        UpdateResult valid = new UpdateResult(42L);
        // Id 42 is valid: the dialog closes, the confirmation shows, the result is kept as
        // updateInfo and the tracker gets game id "42" as a string.
        TapTapUpdate.pendingUpdate = valid;
        dialog.retry();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(TapUpdateDialogManager.confirmDownloadShowing);
        assertSame(valid, TapUpdateDialogManager.updateInfo);
        assertSent(UpdateTracker.sent, "setGameId", "42");
    }

    @Test
    public void shareLoggerHandsOutTheShareOpenlog() {
        // invoke obtains an openlog; the most recent entry in TapOpenlogService.obtained must name
        // "TapShare" and version "4.10.9".
        assertNotNull(ShareTrackerLoggerProvider.INSTANCE.invoke());
        String[] last = TapOpenlogService.obtained.get(TapOpenlogService.obtained.size() - 1);
        assertEquals("TapShare", last[0]);
        assertEquals("4.10.9", last[1]);
    }
}
