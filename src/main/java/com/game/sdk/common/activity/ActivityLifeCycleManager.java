/*
 * Fans out Activity lifecycle callbacks to listeners registered under string keys. Each dispatch
 * method calls the matching method on every registered listener, in the map's iteration order,
 * which HashMap leaves unspecified. The key allows only one listener per key, so registering again
 * under the same key replaces the earlier listener. removeListener drops a listener by key, and a
 * listener that is never removed keeps receiving callbacks from the shared instance.
 */
package com.game.sdk.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.game.sdk.common.log.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ActivityLifeCycleManager {
    private static ActivityLifeCycleManager instance;

    /**
     * Wrapped with Collections.synchronizedMap so that individual put, remove and containsKey
     * calls are synchronized.
     */
    private Map<String, IActivityLifeCycleListener> listeners = Collections.synchronizedMap(new HashMap<String, IActivityLifeCycleListener>());

    private ActivityLifeCycleManager() {
    }

    public static ActivityLifeCycleManager getInstance() {
        if (instance == null) {
            instance = new ActivityLifeCycleManager();
        }

        return instance;
    }

    /**
     * A null or empty key is rejected with a warning and nothing is registered. Otherwise any
     * existing entry for the key is removed and replaced by the new listener.
     */
    public void addListener(String key, IActivityLifeCycleListener listener) {
        if (TextUtils.isEmpty(key)) {
            Log.w("XSDK", "ActivityLifeCycleManager::addListener failed.key is empty.");
            return;
        }
        if (listeners.containsKey(key)) {
            listeners.remove(key);
        }

        listeners.put(key, listener);
    }

    public void attachBaseContext(Activity activity, Context base) {
        // Every dispatch method below uses the same loop shape, passing its arguments unchanged to
        // each listener.
        for (IActivityLifeCycleListener listener : listeners.values()) {
            listener.attachBaseContext(activity, base);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (IActivityLifeCycleListener listener : listeners.values()) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onBackPressed(Activity activity) {
        for (IActivityLifeCycleListener listener : listeners.values()) {
            listener.onBackPressed(activity);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        for (IActivityLifeCycleListener listener : listeners.values()) {
            listener.onConfigurationChanged(activity, newConfig);
        }
    }

    public void onCreate(Activity activity) {
        for (IActivityLifeCycleListener listener : listeners.values()) {
            listener.onCreate(activity);
        }
    }

    public void onDestroy(Activity activity) {
        for (IActivityLifeCycleListener listener : listeners.values()) {
            listener.onDestroy(activity);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        for (IActivityLifeCycleListener listener : listeners.values()) {
            listener.onNewIntent(activity, intent);
        }
    }

    public void onPause(Activity activity) {
        for (IActivityLifeCycleListener listener : listeners.values()) {
            listener.onPause(activity);
        }
    }

    /**
     * Permissions and grantResults are passed through unchanged as the same array references, so
     * every listener sees the same arrays.
     */
    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (IActivityLifeCycleListener listener : listeners.values()) {
            listener.onRequestPermissionResult(activity, requestCode, permissions, grantResults);
        }
    }

    public void onRestart(Activity activity) {
        for (IActivityLifeCycleListener listener : listeners.values()) {
            listener.onRestart(activity);
        }
    }

    public void onResume(Activity activity) {
        for (IActivityLifeCycleListener listener : listeners.values()) {
            listener.onResume(activity);
        }
    }

    public void onStart(Activity activity) {
        for (IActivityLifeCycleListener listener : listeners.values()) {
            listener.onStart(activity);
        }
    }

    public void onStop(Activity activity) {
        for (IActivityLifeCycleListener listener : listeners.values()) {
            listener.onStop(activity);
        }
    }

    /**
     * An unknown or null key is a no-op.
     */
    public void removeListener(String key) {
        if (listeners.containsKey(key)) {
            listeners.remove(key);
        }
    }
}
