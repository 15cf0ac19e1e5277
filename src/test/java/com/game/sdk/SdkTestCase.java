/*
 * Gives each Robolectric test an SDK that talks to a StubServer, plus helpers that drive screens
 * the way the player or WeChat would. startServer runs before each test and points XPlatform at
 * the server; dropState runs afterwards, resets the singletons listed in SINGLETONS through their
 * static instance fields and stops the server. The helpers move through started activities
 * (nextScreen, waitScreen, nextIntent) and find and use views by resource name. waitFor pumps the
 * main looper while HTTP answers arrive on other threads. installWeChat and weChatAnswers make the
 * WeChat OpenSDK accept a package and a response built inside the test.
 */
package com.game.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.game.sdk.common.http.HttpClient;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.example.ExampleActivity;
import com.game.sdk.stub.server.StubServer;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a fresh stand-in server per test with the SDK pointed at it, the SDK's
 * singletons dropped after each test (Robolectric keeps static state between tests), and the moves
 * a player or the game makes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    /**
     * Every class named here needs a static field called instance; a class that is missing or
     * lacks the field makes dropSingletons throw, so the list must follow any renames.
     */
    private static final String[] SINGLETONS = {
            "com.game.sdk.XPlatform", "com.game.sdk.service.SDKManager", "com.game.sdk.app.GlobalConfig",
            "com.game.sdk.common.http.HttpClient", "com.game.sdk.service.login.LoginManager",
            "com.game.sdk.service.pay.PayManager", "com.game.sdk.plugin.UGPlugins",
            "com.game.sdk.plugin.analytics.UGAnalytics", "com.game.sdk.common.activity.ActivityLifeCycleManager",
            "com.game.sdk.common.permission.UGPermission", "com.game.sdk.common.utils.GlobalTimer",
            "com.game.sdk.ui.utils.UserCenterHelper", "com.game.sdk.service.login.OnlineManager",
            "com.game.sdk.service.login.onelogin.AliYunOneLogin", "com.game.sdk.service.idcard.IDCardManager",
            "com.game.sdk.service.idcard.AgeLimitManager", "com.game.sdk.service.notice.NoticeManager",
            "com.game.sdk.support.floatingview2.FloatWindowService", "com.game.sdk.store.UserStore",
            "com.game.sdk.store.AccountStore", "com.xxx.sdk.web.WebViewHelper",
            "com.game.sdk.service.login.weixin.WXLoginPlugin", "com.game.sdk.service.login.weixin.WXBindPlugin",
            "com.game.sdk.service.login.qq.QQLoginPlugin", "com.game.sdk.service.login.qq.QQBindPlugin",
            "com.game.sdk.service.login.taptap.TapLoginPlugin", "com.game.sdk.service.login.taptap.TapBindPlugin",
            "com.game.sdk.service.pay.weixin.app.WXAppPayPlugin", "com.game.sdk.service.pay.weixin.WXPayPlugin",
            "com.game.sdk.service.pay.alipay.AliPayPugin", "com.game.sdk.service.pay.qrcode.QRCodePayPlugin",
            "com.game.sdk.service.pay.mihua.MiHuaPayPlugin",
    };

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // A new server for each test, so no recorded request or server state carries over into the
        // next test.
        server = StubServer.start();
        // Set before the test body starts the game, so the SDK's requests go to this server from
        // the first one.
        XPlatform.getInstance().setCustomServerUrl(server.url());
    }

    @After
    public void dropState() throws Exception {
        // Runs after every test, also after a failed one, so the next test starts the SDK from
        // scratch.
        dropSingletons();
        server.stop();
    }

    private static void dropSingletons() throws Exception {
        // destroy runs on the live client before the loop below clears its instance field along
        // with the others.
        HttpClient.getInstance().destroy();
        for (String name : SINGLETONS) {
            Field f = Class.forName(name).getDeclaredField("instance");
            f.setAccessible(true);
            // The target is null because the field is static; setAccessible opens it even when it
            // is private.
            f.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds (HTTP answers come on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // 400 rounds with a 25 ms sleep each give the 10 s in the failure message, not counting
        // the time idle takes.
        for (int i = 0; i < 400; i++) {
            // Idling first runs the work already posted to the main thread before the condition is
            // tested, so a condition that already holds returns without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached in 10 s");
    }

    /** The example game after the player agreed to the privacy consent; it then inits the SDK. */
    protected ExampleActivity startGame() {
        // setup runs create, start, resume and visible, so the privacy dialog is already showing
        // when the next line looks for it.
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // The OK button is searched for inside the most recently shown dialog, with its id
        // resolved through the game's resources.
        Dialog privacy = ShadowDialog.getLatestDialog();
        click(privacy.findViewById(id(game, "xg_protocol_ok")));
        return game;
    }

    protected static void awaitEvent(ExampleActivity game, String prefix) {
        // Matches by prefix against the game's events list, with waitFor's 10 s limit.
        waitFor(() -> game.events.stream().anyMatch(e -> e.startsWith(prefix)));
    }

    /** Builds and shows the activity that {@code from} started last. */
    protected static <T extends Activity> T nextScreen(Activity from, Class<T> type) {
        return nextController(from, type).get();
    }

    /** As nextScreen, with the controller that can recreate or destroy the screen. */
    protected static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // taken only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        // Compares class names, so a wrong screen fails the test with the name of the screen
        // actually started.
        if (!type.getName().equals(next.getComponent().getClassName())) {
            fail("started " + next.getComponent().getClassName());
        }
        // Built from the started intent so its extras reach the screen; idle then runs posted
        // work, such as the fragment commits that push makes.
        ActivityController<T> screen = Robolectric.buildActivity(type, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** GDT's permission request at init, which the tests step past. */
    private static boolean permissionRequest(Intent intent) {
        // A null intent is not a permission request, which lets the loops below end when nothing
        // more was started.
        return intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction());
    }

    /** Waits for {@code from} to start a screen, passing over the permission request, then shows it. */
    protected static <T extends Activity> T waitScreen(Activity from, Class<T> type) {
        return waitController(from, type).get();
    }

    protected static <T extends Activity> ActivityController<T> waitController(Activity from, Class<T> type) {
        waitFor(() -> {
            // peek leaves the intent in place for nextController; only a permission request is
            // taken off, and the loop keeps waiting for the real screen.
            Intent next = shadowOf(from).peekNextStartedActivity();
            if (permissionRequest(next)) {
                shadowOf(from).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        return nextController(from, type);
    }

    /** The next activity that {@code from} started, past the permission request; null if none. */
    protected static Intent nextIntent(Activity from) {
        Intent next;
        // Drops any number of permission requests in a row and stops at the first other intent or
        // at null.
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (permissionRequest(next));
        return next;
    }

    /** The fragment that the screen shows last, or null. */
    protected static Fragment shown(Activity screen) {
        List<Fragment> all = ((FragmentActivity) screen).getSupportFragmentManager().getFragments();
        // getFragments lists the added fragments in order, so the last one is the most recently
        // added; the result is null when none is added.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The name-and-password panel of the login screen: name, password, the protocol box ticked, login. */
    protected static void namePasswordLogin(Activity login, String name, String password) {
        type(login, "ug_login_username", name);
        type(login, "ug_login_password", password);
        ((CheckBox) view(login, "ug_protocol_check")).setChecked(true);
        click(login, "ug_login_ok");
    }

    /** An 18-digit ID number of someone who turns {@code years} old {@code days} days from today. */
    protected static String id18(int years, int days) {
        // Example: years 18 and days 1 give a birth date 18 years ago plus one day, so the holder
        // is 17 today and turns 18 tomorrow; BASIC_ISO_DATE writes it as eight digits, year then
        // month then day.
        LocalDate birth = LocalDate.now().minusYears(years).plusDays(days);
        return "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "0018";
    }

    protected static int id(android.content.Context context, String name) {
        // Resolved by name through ResourceUtils, so tests use the same names as the layouts.
        return ResourceUtils.getResourceID(context, "R.id." + name);
    }

    protected static <V extends View> V view(Activity activity, String name) {
        // Fails with the view's name when the layout lacks it, instead of a NullPointerException
        // later.
        V v = activity.findViewById(id(activity, name));
        assertNotNull("no view " + name, v);
        return v;
    }

    protected static void type(Activity activity, String name, String text) {
        TextView field = view(activity, name);
        // Sets the text directly, with no key events or input method involved.
        field.setText(text);
    }

    protected static void click(View v) {
        assertNotNull(v);
        // performClick runs the listener at once; idle then runs whatever the listener posted to
        // the main looper.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, String name) {
        click(view(activity, name));
    }

    /** A next start of the game in the same test: the SDK's singletons dropped, what it saved kept. */
    protected void restartSdk() throws Exception {
        // Only in-memory singletons are cleared, so anything the SDK stored on disk stays; the
        // server URL is set again on the instance getInstance now returns.
        dropSingletons();
        XPlatform.getInstance().setCustomServerUrl(server.url());
    }

    /** WeChat on the device, signed as the OpenSDK checks it, naming its pay entry as the OpenSDK reads it for pay. */
    protected static void installWeChat() throws Exception {
        // The field is static, hence get(null); its string goes unchanged into Signature(String)
        // for the package below.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.pay.PayEntryActivity");
        wechat.signatures = new Signature[]{new Signature((String) sig.get(null))};
        // Installing through the shadow package manager makes the package visible to lookups made
        // from the app's context.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** WeChat's answer, delivered as WeChat starts the app's wxapi entry activity. */
    protected static void weChatAnswers(Class<? extends Activity> entry, BaseResp resp) {
        Bundle extras = new Bundle();
        // toBundle writes the response fields as extras, which the entry activity's plugin reads
        // back.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=wx_stub_app";
        // CHECK_SUM is computed from the same content, SDK level and package that are put in the
        // extras beside it, so these three values must stay equal in both places.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(extras)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.VERSION.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, "com.tencent.mm")
                .putExtra(ConstantsAPI.CHECK_SUM,
                        com.tencent.mm.opensdk.channel.a.a.a(content, Build.VERSION.SDK_INT, "com.tencent.mm"));
        // setup runs onCreate, where the entry activity hands this intent to its plugin and then
        // finishes.
        Robolectric.buildActivity(entry, intent).setup();
    }
}
