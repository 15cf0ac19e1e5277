package com.game.sdk.common.utils;

import android.content.res.Resources;

public class DimenUtils {
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Resources res, float dpValue) {
        final float scale = res.getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative input: 3dp at density
        // 1.5 is 4.5, giving 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dp(Resources res, float pxValue) {
        final float scale = res.getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int px2sp(Resources res, float pxValue) {
        // scaledDensity also applies the user's font size setting.
        final float fontScale = res.getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int sp2px(Resources res, float spValue) {
        final float fontScale = res.getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
