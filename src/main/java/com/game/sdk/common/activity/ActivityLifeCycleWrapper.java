/*
 * Empty adapter for IActivityLifeCycleListener: every method does nothing, so a subclass overrides
 * only the callbacks it needs and inherits no-ops for the rest. Adding a method to the interface
 * requires an empty body here too, or every subclass of this adapter stops compiling.
 */
package com.game.sdk.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * IActivityLifeCycleListener doing nothing in every callback, so a listener overrides only the
 * ones it needs.
 */
public class ActivityLifeCycleWrapper implements IActivityLifeCycleListener {

    /**
     * On Android, attachBaseContext comes before onCreate, so an override here runs before the
     * Activity is created.
     */
    @Override
    public void attachBaseContext(Activity activity, Context base) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }
}
