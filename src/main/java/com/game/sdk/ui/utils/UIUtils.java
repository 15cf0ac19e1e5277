/*
 * Static helpers that switch a dialog window to immersive full screen, read the display size in
 * pixels and convert pixels to dp.
 */
package com.game.sdk.ui.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.game.sdk.common.utils.DimenUtils;

/**
 * Screen helpers for the SDK's dialogs and pages.
 */
public class UIUtils {

    /**
     * Lets a dialog window keep the game's full screen: the status and navigation bars stay
     * hidden while it shows, and it may use the display cutout area. Only the window attributes
     * are set, so it may be called before the dialog has its content or title settings.
     */
    public static void adjustFullScreen(Window window) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // The flags replace whatever value the window had rather than being added to it;
        // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again.
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // The cutout field exists from API 28 on; SHORT_EDGES lets the window extend into a cutout
        // on the short screen edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // The changed attributes take effect only once they are written back to the window.
        window.setAttributes(lp);
    }

    /**
     * Display height in pixels.
     */
    public static int getPhoneHeightPixels(Context context) {
        // Follows the current orientation, so the height and width values swap on rotation.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Display width in pixels.
     */
    public static int getPhoneWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Delegates to DimenUtils with this context's resources, which decide the rounding.
     */
    public static int px2dp(Context context, float pxValue) {
        return DimenUtils.px2dp(context.getResources(), pxValue);
    }
}
