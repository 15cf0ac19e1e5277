// Stand-in for the QQ connect SDK (com.tencent.tauth): Tencent. QQ is not installed here unless a test sets
// qqInstalled. login starts the QQ auth page for a result (request code 11101); its answer comes back through
// onActivityResultData from the result intent: RESULT_OK with EXTRA_RESPONSE, a JSON string (access_token,
// expires_in, openid), gives onComplete(JSONObject); any other result gives onCancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_APPBAR = 10102;
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_SCOPE = "scope";
    /**
     * The extra of the result intent that holds QQ's answer, a JSON string.
     */
    public static final String EXTRA_RESPONSE = "response";

    /**
     * Test hook: QQ is installed on this device.
     */
    public static volatile boolean qqInstalled;

    private static boolean permissionGranted;

    private final String appId;
    private String accessToken;
    private String expiresIn;
    private String openId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static void setIsPermissionGranted(boolean granted, String model) {
        // The model argument is ignored in this stub, while the SDK takes it as the device model
        // so that it need not read the model itself.
        permissionGranted = granted;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Nothing is cached about the QQ app here: isQQInstalled reads qqInstalled each time.
     */
    public static void resetTargetAppInfoCache() {
    }

    public boolean isQQInstalled(Context context) {
        // The context is ignored and the flag alone answers, while the SDK looks for the QQ app on
        // the device through the context.
        return qqInstalled;
    }

    /**
     * Returns 0 when the QQ auth page was started, -1 when QQ is missing or the user's permission was not given.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        if (!qqInstalled || !permissionGranted) {
            return -1;
        }
        Intent intent = new Intent(ACTION_LOGIN);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_SCOPE, scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * Returns false for request codes that are not QQ's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if ((requestCode != REQUEST_LOGIN && requestCode != REQUEST_APPBAR) || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        String response = data.getStringExtra(EXTRA_RESPONSE);
        if (response == null) {
            listener.onCancel();
            return true;
        }
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "response is not JSON: " + response));
            return true;
        }
        listener.onComplete(json);
        return true;
    }
}
