/*
 * Mirrors the host Activity's lifecycle and result callbacks, with the Activity as the first
 * argument so that one listener can serve any Activity. An implementation that needs only a few
 * callbacks can extend ActivityLifeCycleWrapper instead of writing every method.
 */
package com.game.sdk.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * The game Activity's callbacks, as ActivityLifeCycleManager forwards them.
 */
public interface IActivityLifeCycleListener {

    void attachBaseContext(Activity activity, Context base);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onBackPressed(Activity activity);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onPause(Activity activity);

    void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);
}
