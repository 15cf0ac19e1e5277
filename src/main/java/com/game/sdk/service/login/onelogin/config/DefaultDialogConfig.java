/*
 * Builds the default dialog-style auth page. configAuthPage installs a click listener that only
 * logs page control events, clears any custom views and XML layouts registered on the helper, and
 * picks a screen orientation. It then refreshes the dp screen size and sets an AuthUIConfig for a
 * 320 by 310 dialog. The dialog holds the logo, number, login button, switch link and privacy
 * line, stacked by fixed Y offsets. Texts, drawables and colors are looked up by resource name
 * through ResourceUtils, and both protocol URLs come from GlobalConfig.
 */
package com.game.sdk.service.login.onelogin.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.utils.ResourceUtils;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultDialogConfig extends BaseUIConfig {

    private final String TAG = "XSDK";
    public DefaultDialogConfig(Activity activity, boolean isLandscape, PhoneNumberAuthHelper phoneNumberAuthHelper) {
        super(activity, isLandscape, phoneNumberAuthHelper);
    }

    @Override
    public void configAuthPage() {
        // The listener only logs; login outcomes still come through AliYunOneLogin's token
        // listener. Unparsable JSON falls back to an empty object, on which optBoolean gives false
        // and optString gives an empty string.
        mAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonString) {
                JSONObject jsonObj;
                if (TextUtils.isEmpty(jsonString)) {
                    jsonObj = null;
                } else {
                    try {
                        jsonObj = new JSONObject(jsonString);
                    } catch (JSONException jse) {
                        jsonObj = new JSONObject();
                    }
                }
                // Codes not listed here are ignored.
                switch (code) {
                    case "700001":
                        Log.e(TAG, "点击了授权页默认切换其他登录方式");
                        break;
                    case "700000":
                        Log.e(TAG, "点击了授权页默认返回按钮");
                        break;
                    case "700003":
                        Log.e(TAG, "checkbox状态变为" + jsonObj.optBoolean("isChecked"));
                        break;
                    case "700004":
                        Log.e(TAG, "点击协议，name: " + jsonObj.optString("name") + ", url: " + jsonObj.optString("url"));
                        break;
                    case "700010":
                        Log.e(TAG, "用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制");
                        break;
                    case "700011":
                        Log.e(TAG, "用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制");
                        break;
                }
            }
        });
        // Clears views and XML layouts registered earlier on the shared helper, so the page shows
        // only what the AuthUIConfig below defines.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();
        mAuthHelper.removePrivacyAuthRegisterViewConfig();
        mAuthHelper.removePrivacyRegisterXmlConfig();

        // The default is sensor portrait, and fixed landscape is used when the landscape flag is
        // set. On API level O, BEHIND is used instead, and updateScreenSize resolves it from the
        // host Activity. For example, a host requesting SENSOR_LANDSCAPE gives ROTATION_90 and
        // swapped dimensions.
        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        if (isLandscape) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }
        // Fills mScreenWidthDp and mScreenHeightDp; the builder below uses fixed sizes rather than
        // these fields.
        updateScreenSize(screenOrientation);

        // The Y offsets rise so the elements stack without overlap inside the 310-high dialog:
        // logo at 0 (height 60), number at 70, button at 110 (height 40, ending at 150), switch
        // link at 165, privacy line at 210. setPrivacyState(false) starts the checkbox unchecked.
        // Tapping the mask does not close the page, and the orientation chosen above is passed
        // through.
        mAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder().
                setStatusBarHidden(true).
                setNavHidden(true).
                setNavReturnHidden(true).
                setDialogBottom(false).
                setAuthPageActIn("ug_push_in_left", "ug_push_out_left").
                setAuthPageActOut("ug_push_in_left", "ug_push_out_left").

                setLoadingImgDrawable(ResourceUtils.getDrawable(mContext, "R.drawable.ug_progress_round")).
                setHiddenLoading(true).

                setNavColor(Color.TRANSPARENT).
                setWebNavColor(ResourceUtils.getColor(mContext, "R.color.ug_primary_text")).

                setLogoOffsetY(0).
                setLogoWidth(60).
                setLogoHeight(60).
                setLogoImgDrawable(ResourceUtils.getDrawable(mContext, "R.drawable.ug_common_logo")).

                setNumFieldOffsetY(70).
                setNumberSizeDp(22).

                setLogBtnText(ResourceUtils.getString(mContext, "R.string.ug_one_login_title")).
                setLogBtnWidth(280).
                setLogBtnMarginLeftAndRight(20).
                setLogBtnHeight(40).
                setLogBtnTextSizeDp(14).
                setLogBtnBackgroundDrawable(ResourceUtils.getDrawable(mContext, "R.drawable.ug_corner_button")).
                setLogBtnOffsetY(110).

                setSloganHidden(true).
                setSwitchAccHidden(false).
                setSwitchOffsetY(165).
                setSwitchAccText(ResourceUtils.getString(mContext, "R.string.ug_one_login_goto_other")).
                setSwitchAccTextSizeDp(14).

                setPrivacyOffsetY(210).
                setPrivacyBefore(ResourceUtils.getString(mContext, "R.string.ug_protocol_tip_for_one_login")).
                setAppPrivacyOne(ResourceUtils.getString(mContext, "R.string.ug_user_protocol_for_one_login"), GlobalConfig.getInstance().getUserProtocolURL()).
                setAppPrivacyTwo(ResourceUtils.getString(mContext, "R.string.ug_privacy_for_one_login"), GlobalConfig.getInstance().getPrivacyProtocolURL()).
                setAppPrivacyColor(Color.GRAY, Color.parseColor("#002E00")).
                setPrivacyConectTexts(new String[]{",", ResourceUtils.getString(mContext, "R.string.ug_protocol_and"), ""}).
                setPrivacyOperatorIndex(2).
                setPrivacyState(false).

                setUncheckedImgDrawable(ResourceUtils.getDrawable(mContext, "R.drawable.ug_checkbox")).
                setCheckedImgDrawable(ResourceUtils.getDrawable(mContext, "R.drawable.ug_checkbox_on")).
                setCheckBoxHeight(15).
                setCheckBoxWidth(15).
                setPrivacyMargin(20).
                setVendorPrivacyPrefix("《"). //开头符号
                setVendorPrivacySuffix("》"). //结尾符号
                setProtocolAction("com.game.sdk.protocol.WEB").
                setPackageName(mContext.getPackageName()).
                setDialogWidth(320).
                setDialogHeight(310).
                setTapAuthPageMaskClosePage(false).
                setScreenOrientation(screenOrientation).
                create());
    }

}
