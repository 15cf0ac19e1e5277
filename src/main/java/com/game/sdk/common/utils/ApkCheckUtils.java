/*
 * Tests whether a package is installed by asking PackageManager for its info, and treats
 * NameNotFoundException as not installed.
 */
package com.game.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether other apps are installed. From Android 11 on, the host manifest must list the package
 * in &lt;queries&gt;, or it is never seen.
 */
public class ApkCheckUtils {

    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    public static boolean isWeixinInstalled(Context context) {
        return isInstalled(context, WEIXIN_PACKAGE);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details. Only whether the lookup succeeds matters, not
            // what it returns.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
