/*
 * A helper that tolerates null and changes only the alpha of the icon's image, leaving the view's
 * background untouched.
 */
package com.game.sdk.support.floatingview2.utils;

import android.widget.ImageView;

/**
 * Helpers for the floating icon.
 */
public class FVUtils {

    /**
     * Sets the alpha of the icon's image only, 0 (transparent) to 255 (opaque).
     */
    public static void setImageAlpha(ImageView imageView, int alpha) {
        if (imageView == null) {
            return;
        }
        // Values outside 0..255 are passed on without any check.
        imageView.setImageAlpha(alpha);
    }
}
