/*
 * A single shared entry object that the game calls for SDK setup, login, logout, payment, role
 * reporting, float-view and user-centre display, and the host Activity's lifecycle and result
 * callbacks. Each of these methods passes its arguments unchanged to SDKManager.getInstance(), so
 * the behaviour lives there. The only state kept here is customServerUrl. ApiRequest.getBaseUrl
 * reads it on every request to choose the server address.
 */
package com.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.game.sdk.common.log.Log;
import com.game.sdk.data.UInitParams;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.URoleData;
import com.game.sdk.service.IInitListener;
import com.game.sdk.service.ILogoutListener;
import com.game.sdk.service.SDKManager;
import com.game.sdk.service.login.ILoginListener;
import com.game.sdk.service.pay.IPayListener;

public class XPlatform {
    /**
     * Created lazily by the first getInstance call and reused after that, so values set on it,
     * such as customServerUrl, last for the process.
     */
    private static XPlatform instance;
    /**
     * When non-empty, this is the base address for all API requests; when null or empty,
     * ApiRequest falls back to the local config key "ug.server.url". It stays null until
     * setCustomServerUrl is called.
     */
    private String customServerUrl;

    /**
     * Builds the instance on the first call only; every later call returns that same object.
     */
    public static XPlatform getInstance() {
        if (instance == null) {
            instance = new XPlatform();
        }
        return instance;
    }

    public void attachBaseContext(final Activity activity, Context newBase) {
        SDKManager.getInstance().attachBaseContext(activity, newBase);
    }

    public void exit(final Activity activity) {
        SDKManager.getInstance().exit(activity);
    }

    public String getCustomServerUrl() {
        return customServerUrl;
    }

    public void hideFloatView(final Activity activity) {
        SDKManager.getInstance().hideFloatView(activity);
    }

    public void init(final Activity activity, final UInitParams initParams,
                     final IInitListener initListener) {
        SDKManager.getInstance().init(activity, initParams, initListener);
    }

    public void login(final Activity activity, final ILoginListener loginListener) {
        // Logs the start of login here, then hands off; the result arrives through loginListener,
        // not as a return value.
        Log.d("XSDK", "sdk login begin in XPlatform...");
        SDKManager.getInstance().login(activity, loginListener);
    }

    public void logout(final Activity activity) {
        SDKManager.getInstance().logout(activity);
    }

    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        SDKManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onBackPressed(final Activity activity) {
        SDKManager.getInstance().onBackPressed(activity);
    }

    public void onConfigurationChanged(final Activity activity, Configuration newConfig) {
        SDKManager.getInstance().onConfigurationChanged(activity, newConfig);
    }

    public void onCreate(final Activity activity) {
        SDKManager.getInstance().onCreate(activity);
    }

    public void onDestroy(final Activity activity) {
        SDKManager.getInstance().onDestroy(activity);
    }

    public void onNewIntent(final Activity activity, Intent intent) {
        SDKManager.getInstance().onNewIntent(activity, intent);
    }

    public void onPause(final Activity activity) {
        SDKManager.getInstance().onPause(activity);
    }

    public void onRequestPermissionResult(final Activity activity,
                                          int requestCode, String[] permissions, int[] grantResults) {
        SDKManager.getInstance().onRequestPermissionResult(activity, requestCode, permissions, grantResults);
    }

    public void onRestart(final Activity activity) {
        SDKManager.getInstance().onRestart(activity);
    }

    public void onResume(final Activity activity) {
        SDKManager.getInstance().onResume(activity);
    }

    public void onStart(final Activity activity) {
        SDKManager.getInstance().onStart(activity);
    }

    public void onStop(final Activity activity) {
        SDKManager.getInstance().onStop(activity);
    }

    public void pay(final Activity activity, final UOrder uOrder, final IPayListener payListener) {
        SDKManager.getInstance().pay(activity, uOrder, payListener);
    }

    public void setCustomServerUrl(String customServerUrl) {
        this.customServerUrl = customServerUrl;
    }

    public void setLogoutListener(ILogoutListener logoutListener) {
        SDKManager.getInstance().setLogoutListener(logoutListener);
    }

    public void showFloatView(final Activity activity) {
        SDKManager.getInstance().showFloatView(activity);
    }

    public void showUserCenter(final Activity activity) {
        SDKManager.getInstance().showUserCenter(activity);
    }

    /**
     * Goes to SDKManager.submitGameData; the role data is passed through unchanged.
     */
    public void submit(final Activity activity, final URoleData roleData) {
        SDKManager.getInstance().submitGameData(activity, roleData);
    }

}
