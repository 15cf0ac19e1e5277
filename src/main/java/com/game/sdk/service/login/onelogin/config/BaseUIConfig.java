/*
 * Base for one-tap auth page layouts. It holds the Activity, its application context, the
 * landscape flag and the auth helper, and works out the screen width and height in dp. init is the
 * factory and always returns a DefaultDialogConfig. AliYunOneLogin.startLogin calls configAuthPage
 * before it asks for a token, and DefaultDialogConfig calls updateScreenSize there to fill the dp
 * fields.
 */
package com.game.sdk.service.login.onelogin.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.view.Surface;

import com.game.sdk.ui.utils.UIUtils;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

public abstract class BaseUIConfig {

    public Activity mActivity;
    public Context mContext;
    //手机屏幕高度
    public int mScreenHeightDp = 0;
    //手机屏幕宽度
    public int mScreenWidthDp = 0;
    protected boolean isLandscape;
    //授权页中SDK提供的可配置控件的句柄
    public PhoneNumberAuthHelper mAuthHelper;

    public BaseUIConfig(Activity activity, boolean isLandscape, PhoneNumberAuthHelper phoneNumberAuthHelper) {
        this.mActivity = activity;
        this.isLandscape = isLandscape;
        // The application context serves resource and metric lookups. The Activity is still needed
        // for its window rotation and requested orientation.
        this.mContext = activity.getApplicationContext();
        this.mAuthHelper = phoneNumberAuthHelper;
    }

    //工具方法 加载ttf的自定义字体文件
    public static Typeface createTypeface(Context context, String fontPath) {
        return Typeface.createFromAsset(context.getAssets(), fontPath);
    }

    //工厂生产，生产自定义UI
    public static BaseUIConfig init(Activity activity, boolean isLandscape, PhoneNumberAuthHelper phoneNumberAuthHelper) {
        return new DefaultDialogConfig(activity, isLandscape, phoneNumberAuthHelper);
    }

    public abstract void configAuthPage();

    /**
     * 生命周期管理
     */
    public void onResume() {

    }


    /**
     * 更新屏幕的宽高
     *
     * @param screenOrientation 添加横竖屏的判断
     */
    protected void updateScreenSize(int screenOrientation) {
        // Both raw pixel sizes are converted to dp. The display's current rotation is used only
        // when the resolved orientation is none of the landscape or portrait values listed below.
        int screenHeight = UIUtils.px2dp(mContext, UIUtils.getPhoneHeightPixels(mContext));
        int screenWidth = UIUtils.px2dp(mContext, UIUtils.getPhoneWidthPixels(mContext));
        int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        int realOrientation = screenOrientation;
        // For SCREEN_ORIENTATION_BEHIND the orientation is taken from the host Activity's
        // request.
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            realOrientation = mActivity.getRequestedOrientation();
        }

        switch (realOrientation) {
            // Landscape requests force ROTATION_90. For example, a reading of 360 wide by 780 high
            // is stored as width 780, height 360.
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                rotation = Surface.ROTATION_90;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                // Portrait requests map to ROTATION_180, which the next switch treats like
                // ROTATION_0, so the reading is kept as is.
                rotation = Surface.ROTATION_180;
                break;
        }
        // ROTATION_0 and ROTATION_180 keep the measured width and height, and ROTATION_90 and
        // ROTATION_270 swap them. Any other value leaves both fields unchanged, so they stay 0
        // until a known rotation is seen.
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                mScreenWidthDp = screenWidth;
                mScreenHeightDp = screenHeight;
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                mScreenWidthDp = screenHeight;
                mScreenHeightDp = screenWidth;
                break;
            default:
                break;
        }
    }

}
