/*
 * Drives the SDK's HTTP request layer end to end: account calls through UserApi, raw ApiRequest
 * builds, device init through DeviceApi, and the stores that keep accounts across a restart. Each
 * test makes a call and blocks on an Answer until the HTTP client's thread calls back. It then
 * checks both the callback values and what the test server recorded through lastParams and
 * settings. The @Before hook sets the app ID and key that each request's appID and sign are built
 * from, so it has to run before any call.
 */
package com.game.sdk.core;

import android.app.Application;
import android.os.Bundle;

import com.game.sdk.SdkTestCase;
import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.IResponseCallback;
import com.game.sdk.api.impl.DeviceApi;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.config.UGConfig;
import com.game.sdk.data.UDevice;
import com.game.sdk.data.UInitParams;
import com.game.sdk.data.UUser;
import com.game.sdk.example.ExampleActivity;
import com.game.sdk.store.AccountStore;
import com.game.sdk.store.UserStore;
import com.game.sdk.stub.server.StubServer;
import com.game.sdk.utils.DeviceUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The request layer against the stand-in platform server. */
public class RequestLayerTest extends SdkTestCase {

    /** What one API call answered, waited for across the HTTP client's thread. */
    static class Answer<T> implements IApiListener<T>, IResponseCallback {
        /**
         * Any of the three callbacks releases the latch. Because countDown comes after the field
         * writes, those writes are visible to the test thread once await returns.
         */
        final CountDownLatch done = new CountDownLatch(1);
        T result;
        JSONObject response;
        /**
         * No callback ever writes -100, so this value marks an Answer that was never answered.
         * Success sets ApiRequest.R_CODE_SUCCESS, and failure sets the code it is passed.
         */
        int code = -100;
        String msg;

        @Override
        public void onSuccess(T r) {
            result = r;
            code = ApiRequest.R_CODE_SUCCESS;
            done.countDown();
        }

        /**
         * This raw-JSON success comes from executing an ApiRequest directly. It records the same
         * success code as the typed path, so a test can check code whichever path answered.
         */
        @Override
        public void onSuccess(JSONObject r) {
            response = r;
            code = ApiRequest.R_CODE_SUCCESS;
            done.countDown();
        }

        @Override
        public void onFailed(int c, String m) {
            code = c;
            msg = m;
            done.countDown();
        }

        /**
         * Waits up to 10 s for the first callback and fails with "no answer" on timeout. Returning
         * this lets a field be read in the same expression, as in reg.await().result.
         */
        Answer<T> await() throws InterruptedException {
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    private final String device = "dev-1";

    /**
     * Runs before every test, so every request carries ExampleActivity.APP_ID as appID and is
     * signed with APP_KEY. The sign check in the request test depends on this.
     */
    @Before
    public void initParams() {
        GlobalConfig.getInstance().setInitParams(
                new UInitParams(ExampleActivity.APP_ID, ExampleActivity.APP_KEY, UInitParams.ORIENTATION_PORTRAIT));
    }

    @Test
    public void registerThenLoginWithTheSamePasswordAndAutoLoginWithTheToken() throws Exception {
        Answer<UUser> reg = new Answer<>();
        UserApi.registerWithUserName("player01", "secret1", device, reg);
        UUser registered = reg.await().result;
        assertTrue(registered.isNewAccount());
        assertEquals(1, registered.getLoginType());

        Answer<UUser> wrong = new Answer<>();
        UserApi.login("player01", "secret2", device, wrong);
        assertEquals(ApiRequest.R_CODE_FAIL, wrong.await().code);
        assertEquals("用户名或密码错误", wrong.msg);

        Answer<UUser> auto = new Answer<>();
        // autoLogin hands back the login type it was given, 5 here, not the type stored at
        // registration.
        UserApi.autoLogin(5, registered.getUid(), registered.getToken(), device, auto);
        assertEquals(registered.getUid(), auto.await().result.getUid());
        assertEquals(5, auto.result.getLoginType());

        Answer<UUser> login = new Answer<>();
        // This login must come after the auto-login, because it replaces the token. That
        // replacement is what makes the registration token stale below.
        UserApi.login("player01", "secret1", device, login);
        assertEquals(registered.getUid(), login.await().result.getUid());
        assertFalse(login.result.isNewAccount());

        // The login gave a new token: the old one is refused with server code 2.
        Answer<UUser> stale = new Answer<>();
        UserApi.autoLogin(1, registered.getUid(), registered.getToken(), device, stale);
        assertEquals(ApiRequest.R_CODE_TOKEN_INVALID, stale.await().code);
    }

    @Test
    public void guestAutoRegisterGivesAnAccountThatLogsInWithItsPassword() throws Exception {
        Answer<UUser> guest = new Answer<>();
        // The server chooses the name and password. The password comes back in the user, so it can
        // be reused for a plain login.
        UserApi.registerWithAuto(device, guest);
        UUser u = guest.await().result;
        assertTrue(u.isNewAccount());
        assertFalse(u.getPassword().isEmpty());

        Answer<UUser> login = new Answer<>();
        UserApi.login(u.getName(), u.getPassword(), device, login);
        assertEquals(u.getUid(), login.await().result.getUid());
    }

    @Test
    public void requestCarriesCommonFieldsAndASignOverAllOfThemAndDropsEmptyOnes() throws Exception {
        Answer<Object> a = new Answer<>();
        // Three params should be dropped before sending: an empty value, a null value and an empty
        // key. That leaves username as the caller's only param.
        new ApiRequest.Builder("user/login").addParam("username", "nobody").addParam("password", "")
                .addParam("deviceID", null).addParam("", "x").build().execute(a);
        // Not "sign error": the server's own sign over what it received matches.
        assertEquals("用户名和密码不能为空", a.await().msg);
        // The received key set is exactly username plus the common fields appID, timestamp, packID
        // and sign, so none of the dropped entries was sent.
        Map<String, String> p = server.lastParams("/user/login");
        assertEquals(new HashSet<>(java.util.Arrays.asList("username", "appID", "timestamp", "packID", "sign")),
                p.keySet());
        assertEquals(ExampleActivity.APP_ID, p.get("appID"));
        // Recomputing the sign with StubServer.sign over the params as received must reproduce the
        // value the client sent.
        assertEquals(StubServer.sign(p, ExampleActivity.APP_KEY), p.get("sign"));
        long now = System.currentTimeMillis() / 1000;
        // The timestamp is in whole seconds, so it is compared with currentTimeMillis / 1000,
        // allowing 60 s of drift.
        assertTrue(Math.abs(now - Long.parseLong(p.get("timestamp"))) < 60);
        Map<String, String> changed = new java.util.HashMap<>(p);
        changed.put("username", "somebody");
        // Changing one value changes the sign, which shows the sign covers the caller's params as
        // well as the common fields.
        assertNotEquals(StubServer.sign(changed, ExampleActivity.APP_KEY), p.get("sign"));
    }

    @Test
    public void serverCodesAndFaultsMapToCallbackCodes() throws Exception {
        // A one-element array is used because the handler lambda needs an effectively final
        // capture; each case sets the body the handler reads.
        final String[] body = new String[1];
        // Port 0 lets the OS pick a free port, and the chosen port is read back to build the URL.
        HttpServer raw = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        raw.createContext("/", ex -> {
            byte[] b = body[0].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        raw.start();
        String url = "http://127.0.0.1:" + raw.getAddress().getPort() + "/any";
        // Each row pairs a response body with the callback code it must produce. Code 0 stays
        // success (0). Code 1, an unknown code such as 7, or a missing code all give fail (1).
        // Server code 2 gives token-invalid (5). A body that is not JSON gives 3.
        String[][] cases = {
                {"{\"code\":0,\"data\":{}}", "0"},
                {"{\"code\":1,\"msg\":\"m\"}", "1"},
                {"{\"code\":2,\"msg\":\"m\"}", "5"},
                {"{\"code\":7,\"msg\":\"m\"}", "1"},
                {"{\"msg\":\"m\"}", "1"},
                {"<html>oops</html>", "3"},
        };
        try {
            for (String[] c : cases) {
                body[0] = c[0];
                Answer<Object> a = new Answer<>();
                new ApiRequest.Builder(url).build().execute(a);
                assertEquals(c[0], Integer.parseInt(c[1]), a.await().code);
            }
        } finally {
            // The server is stopped in finally, so the port is freed even when a case fails. The
            // stop also sets up the last check.
            raw.stop(0);
        }
        Answer<Object> down = new Answer<>();
        new ApiRequest.Builder(url).build().execute(down);
        // Nothing is listening on that port now, so the connection fails and the callback gets
        // R_CODE_NETWORK_ERROR.
        assertEquals(ApiRequest.R_CODE_NETWORK_ERROR, down.await().code);
    }

    @Test
    public void deviceInitReturnsTheServersConfig() throws Exception {
        server.settings().put("loginType", "silent");
        server.settings().put("wxLoginState", "1");
        server.settings().put("wxAppID", "wx123");
        server.settings().put("tapLoginStateNew", "1");
        server.settings().put("version.versionCode", "7");
        server.settings().put("version.forceUpdate", "1");
        UDevice d = new UDevice();
        d.setDeviceID(device);
        d.setOsType(1);
        Answer<UGConfig> a = new Answer<>();
        DeviceApi.init(d, a);
        UGConfig config = a.await().result;
        assertEquals("silent", config.getLoginType());
        assertEquals(1, config.getWxLoginState());
        assertEquals("wx123", config.getWxAppID());
        assertEquals(1, config.getTapLoginState());
        // rnState is not set in this test, so the 1 comes from the server's own default.
        assertEquals(1, config.getRnState());
        // The user-center URL is built on the test server's base URL, so it is compared with
        // server.url() plus /usercenter.
        assertEquals(server.url() + "/usercenter", config.getUserCenterURL());
        assertEquals(7, (int) config.getVersion().getVersionCode());
        assertTrue(config.getVersion().isForceUpdate());
        // No channel is set up here, so init sends channelID as "0".
        assertEquals("0", server.lastParams("/user/device/init").get("channelID"));
    }

    @Test
    public void initFromTheGameSendsTheDeviceIdLaterCallsUse() {
        ExampleActivity game = startGame();
        awaitEvent(game, "onInitSuccess");
        Map<String, String> p = server.lastParams("/user/device/init");
        // No OAID on this device: init goes on without one, and the empty field is not sent.
        assertFalse(p.containsKey("oaid"));
        assertEquals(DeviceUtils.getDeviceID(game), p.get("deviceID"));
        assertFalse(p.get("deviceID").isEmpty());
    }

    @Test
    public void savedAccountsAndTheAutoLoginSwitchSurviveARestart() throws Exception {
        Answer<UUser> reg = new Answer<>();
        UserApi.registerWithUserName("player02", "secret1", device, reg);
        UUser u = reg.await().result;
        // Saving the same user twice keeps one entry and raises its login count to 2, instead of
        // adding a second account.
        AccountStore.getInstance().saveAccount(u);
        AccountStore.getInstance().saveAccount(u);
        // Auto-login is on by default. It is turned off before the restart to show that the stored
        // flag, not the default, is read back.
        assertTrue(UserStore.getInstance().getAutoLoginState());
        UserStore.getInstance().saveAutoLoginState(false);

        restartSdk();
        AccountStore.UserAccountItem last = AccountStore.getInstance().getLastAccount();
        assertEquals(u.getUid(), last.getUid());
        assertEquals("player02", last.getName());
        assertEquals(u.getToken(), last.getToken());
        assertEquals(2, last.getTotalLoginCount());
        assertFalse(UserStore.getInstance().getAutoLoginState());

        // Stored as Base64 of a JSON array.
        String stored = org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("ug_sdk_store", 0).getString("ug.store.account", "");
        // The preference value is decoded from Base64 into JSON text and parsed as an array. With
        // only one account saved, its single element holds the uid.
        String json = new String(java.util.Base64.getDecoder().decode(stored), StandardCharsets.UTF_8);
        assertEquals(u.getUid(), new org.json.JSONArray(json).getJSONObject(0).getString("uid"));
    }

    @Test
    public void attachBaseContextLoadsTheLocalParamsAndTheChannel() throws Exception {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Bundle meta = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // The channel is put in as the string "7" and must come back from getSubChannel as the int
        // 7.
        meta.putString("XSDK_CHANNEL_ID", "7");
        restartSdk();

        // Both arguments are the same Robolectric application. The call must record it as the
        // current application and load the local configs.
        UGApplicationWrapper.onAttachBaseContext(app, app);

        assertEquals(app, UGApplicationWrapper.getCurrApplication());
        assertEquals(7, GlobalConfig.getInstance().getSubChannel());
        assertNotNull(GlobalConfig.getInstance().getLocalConfigs());
    }

}
