/*
 * Base for full-screen dialogs that slide in from the left or from the bottom. The constructor
 * runs init, which removes the title, goes full screen and hides the system bars, with cutout
 * handling from Android P on. It then calls the subclass's onCreate, and only after that sizes,
 * animates and places the window according to direction. Dismissal is routed to the subclass's
 * onDismiss.
 */
package com.game.sdk.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.game.sdk.common.utils.ResourceUtils;

public abstract class AnimPopUpDialogBase extends Dialog {

    public static final String POPUP_DIRECTION_BOTTOM = "bottom";

    public static final String POPUP_DIRECTION_LEFT = "left";

    /**
     * Read in init after onCreate returns, so a subclass must set it inside onCreate; a subclass
     * field initializer would run too late, after the base constructor. Any value other than
     * "bottom" gives the left layout.
     */
    protected String direction = POPUP_DIRECTION_LEFT;

    public AnimPopUpDialogBase(Context context) {
        super(context);
        init();
    }

    /**
     * 刘海屏适配：短边延伸至刘海区域，并隐藏系统栏
     */
    private void ajustCutouts() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //短边延伸至刘海区域
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(lp);
        //代码实现隐藏系统栏
        final View decorView = getWindow().getDecorView();
        // The first flags only lay out full screen and hide the navigation bar. The listener below
        // adds immersive-sticky and fullscreen each time the bars change, so bars revealed by a
        // swipe are hidden again.
        int flag =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(flag);
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        final int flags =
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
                        // This code will always bring back the hide navigation items when the system bars change
                        decorView.setSystemUiVisibility(flags);
                    }
                });
    }

    /**
     * Used before Android P in place of ajustCutouts: it sets no cutout mode and hides only the
     * navigation bar at first. The same listener then restores the immersive flags.
     */
    private void hideBarNormal() {
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {

                     @Override
                     public void onSystemUiVisibilityChange(int visibility) {

                         decorView.setSystemUiVisibility(
                                 View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                         | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                         | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                         | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                         | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                         | View.SYSTEM_UI_FLAG_FULLSCREEN);
                     }
                 }
                );
    }

    protected void init() {
        // 全屏幕。
        final Window window = getWindow();
        // requestFeature must come before any content is set on the window, so it runs before
        // onCreate, which may set content.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ajustCutouts();
        } else {
            hideBarNormal();
        }
        // Runs from within the base constructor, so subclass fields are not yet initialized here.
        // Only state that onCreate sets itself is available.
        onCreate();

        final View decorView = window.getDecorView();
        // Removes the decor's default padding so the panel reaches the edge of the screen.
        decorView.setPadding(0, 0, 0, 0);

        // adjust size, animation and gravity.
        WindowManager.LayoutParams lp = window.getAttributes();
        // Example: direction "bottom" gives a full-width sheet, as tall as its content, anchored
        // at the bottom. Any other value gives a full-height panel, as wide as its content, on the
        // left.
        if (POPUP_DIRECTION_BOTTOM.equals(direction)) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The animation style is looked up by its name through ResourceUtils at run time.
            lp.windowAnimations = ResourceUtils.getResourceID(getContext(),
                    "R.style.ug_bottom_in_out_style");
            lp.gravity = Gravity.BOTTOM;
        } else {
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.windowAnimations = ResourceUtils.getResourceID(getContext(),
                    "R.style.ug_left_in_out_style");
            lp.gravity = Gravity.LEFT;
        }
        window.setAttributes(lp);
        // A transparent window background leaves only the content's own drawing visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Forwards dismissal to onDismiss. A later setOnDismissListener call would replace this
        // listener, and onDismiss would then no longer run.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AnimPopUpDialogBase.this.onDismiss();
            }
        });
    }

    protected abstract void onCreate();

    protected abstract void onDismiss();
}
