/*
 * Runs the game side of the SDK in one Activity. Each lifecycle callback goes to the XPlatform
 * singleton after the framework has handled it. The start-up chain runs only through callbacks:
 * the consent dialog's onAgreed calls init, init success calls login, and login success stores the
 * UUser in user. Every SDK callback is added to events and printed, so a test can read the order
 * in which they came. pay, submit and the view and logout helpers are started by the host and
 * report back only through events.
 */
package com.game.sdk.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.game.sdk.XPlatform;
import com.game.sdk.data.UInitParams;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.URoleData;
import com.game.sdk.data.UUser;
import com.game.sdk.service.IInitListener;
import com.game.sdk.service.ILogoutListener;
import com.game.sdk.service.login.ILoginListener;
import com.game.sdk.service.pay.IPayListener;
import com.xxx.sdk.privacy.IProtocolListener;
import com.xxx.sdk.privacy.PrivacyDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game's only Activity (the host's part): it forwards its lifecycle to XPlatform, shows
 * the privacy consent, then inits the SDK and logs in. Every SDK callback it receives is kept in
 * {@link #events} and printed.
 */
public class ExampleActivity extends Activity {

    public static final String APP_ID = "10001";
    public static final String APP_KEY = "ug_stub_app_key_0123456789";

    /**
     * Public and mutable so that a test driving this Activity can read the callbacks afterwards.
     * Entries are appended in the order the callbacks arrive.
     */
    public final List<String> events = new ArrayList<>();
    /**
     * Set on login success and cleared in the logout listener, so it is null before the first
     * login and after any logout.
     */
    public UUser user;

    /**
     * Records the text and also prints it with an "[example] " prefix to standard output, which is
     * where a Robolectric run shows its progress.
     */
    private void event(String text) {
        events.add(text);
        System.out.println("[example] " + text);
    }

    @Override
    protected void attachBaseContext(android.content.Context newBase) {
        super.attachBaseContext(newBase);
        // The SDK is called after super, so the base context is already attached when the SDK sees
        // it.
        XPlatform.getInstance().attachBaseContext(this, newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK receives the Activity here, before the consent dialog can lead to init.
        XPlatform.getInstance().onCreate(this);
        // Logout is reported through this listener and not by logout(), so user is cleared here,
        // whatever started the logout.
        XPlatform.getInstance().setLogoutListener(new ILogoutListener() {
            @Override
            public void onLogout() {
                user = null;
                event("onLogout");
            }
        });
        // Only onAgreed calls init. If the player never agrees, the SDK is never initialised and
        // login never runs.
        PrivacyDialog.showDialog(this, "https://example.com/user.html", "https://example.com/privacy.html",
                "portrait", new IProtocolListener() {
                    @Override
                    public void onAgreed() {
                        event("privacy agreed");
                        init();
                    }
                });
    }

    public void init() {
        // The portrait orientation here matches the "portrait" passed to the consent dialog.
        UInitParams params = new UInitParams(APP_ID, APP_KEY, UInitParams.ORIENTATION_PORTRAIT);
        XPlatform.getInstance().init(this, params, new IInitListener() {
            @Override
            public void onInitSuccess() {
                event("onInitSuccess");
                // Login is chained to init success. An init failure only records its code and
                // message, and the flow stops there.
                login();
            }

            @Override
            public void onInitFailed(int code, String msg) {
                event("onInitFailed " + code + " " + msg);
            }
        });
    }

    public void login() {
        XPlatform.getInstance().login(this, new ILoginListener() {
            @Override
            public void onLoginSuccess(UUser u) {
                user = u;
                event("onLoginSuccess " + u.getName());
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                event("onLoginFailed " + code + " " + msg);
            }
        });
    }

    public void pay(UOrder order) {
        // The listener records the outcome: success logs the product ID, failure logs the message,
        // and cancel logs only its name.
        XPlatform.getInstance().pay(this, order, new IPayListener() {
            @Override
            public void onPaySuccess(UOrder o) {
                event("onPaySuccess " + o.getProductID());
            }

            @Override
            public void onPayFailed(UOrder o, String msg) {
                event("onPayFailed " + msg);
            }

            @Override
            public void onPayCanceled(UOrder o) {
                event("onPayCanceled");
            }
        });
    }

    public void submit(URoleData roleData) {
        XPlatform.getInstance().submit(this, roleData);
    }

    public void showUserCenter() {
        XPlatform.getInstance().showUserCenter(this);
    }

    public void showFloatView() {
        XPlatform.getInstance().showFloatView(this);
    }

    public void hideFloatView() {
        XPlatform.getInstance().hideFloatView(this);
    }

    public void logout() {
        XPlatform.getInstance().logout(this);
    }

    public void exit() {
        // The SDK's exit runs before finish(), so it still gets a live Activity.
        XPlatform.getInstance().exit(this);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        XPlatform.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XPlatform.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        XPlatform.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        XPlatform.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        XPlatform.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XPlatform.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        XPlatform.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XPlatform.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        XPlatform.getInstance().onRequestPermissionResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        XPlatform.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onBackPressed() {
        // Unlike the other forwards, the SDK is called before super, so it hears the back press
        // before the Activity may close.
        XPlatform.getInstance().onBackPressed(this);
        super.onBackPressed();
    }
}
