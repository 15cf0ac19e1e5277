/*
 * Gates all logging on one static flag. init sets it from the application info's debuggable flag,
 * destory clears it, and each level method checks it before calling android.util.Log. Callers pass
 * their own tag, except e(Throwable), which uses DEFAULT_TAG.
 */
package com.game.sdk.common.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The SDK's log entry. Messages go to android.util.Log only while logging is enabled: init turns
 * it on when the host app is debuggable (android:debuggable, ApplicationInfo.FLAG_DEBUGGABLE), and
 * destory turns it off again. Before init nothing is written.
 */
public class Log {

    private static final String DEFAULT_TAG = "XSDK";

    private static boolean enable = false;

    public static void init(Context context) {
        // A null context or missing application info leaves logging off rather than throwing.
        enable = context != null && context.getApplicationInfo() != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void destory() {
        enable = false;
    }

    public static boolean logEnable() {
        return enable;
    }

    public static void d(String tag, String msg) {
        if (enable) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (enable) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (enable) {
            android.util.Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (enable) {
            android.util.Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        if (enable) {
            android.util.Log.e(tag, msg, e);
        }
    }

    public static void e(Throwable e) {
        if (enable) {
            // A null throwable logs an empty message. A throwable with no message logs the text
            // "null", because of String.valueOf.
            android.util.Log.e(DEFAULT_TAG, e == null ? "" : String.valueOf(e.getMessage()), e);
        }
    }
}
