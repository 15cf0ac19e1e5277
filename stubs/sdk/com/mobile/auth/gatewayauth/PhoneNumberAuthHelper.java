// Stand-in for the carrier one-tap login SDK (com.mobile.auth.gatewayauth): PhoneNumberAuthHelper. There is no SIM
// here, so the environment check, the number prefetch and the login page fail with CODE_NO_SIM, unless a test sets
// simToken: then the check passes and getLoginToken answers CODE_PAGE_OPENED and then CODE_SUCCESS with that token.
// Results reach the token listener later on the main thread, as TokenRet JSON ({"code", "msg", "token"}); a result
// goes to the listener set when it is delivered, so none arrives after setAuthListener(null).
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {
    public static final String CODE_SUCCESS = "600000";
    public static final String CODE_PAGE_OPENED = "600001";
    public static final String CODE_ENV_AVAILABLE = "600024";
    public static final String CODE_NO_SIM = "600007";

    /**
     * Test hook: the token the carrier hands out for this device's number. Null (default): no SIM card.
     */
    public static volatile String simToken;

    private static PhoneNumberAuthHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Reporter reporter = new Reporter();
    private volatile TokenResultListener authListener;
    private AuthUIControlClickListener uiClickListener;
    private AuthUIConfig authUIConfig;
    private String authSDKInfo;

    private PhoneNumberAuthHelper() {
    }

    /**
     * One helper per process; each call sets its token listener.
     */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.authListener = listener;
        return instance;
    }

    public Reporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        this.authSDKInfo = info;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.authListener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        this.uiClickListener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        this.authUIConfig = config;
    }

    /**
     * No custom views are registered on the page here, so there is nothing to drop.
     */
    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void removePrivacyAuthRegisterViewConfig() {
    }

    public void removePrivacyRegisterXmlConfig() {
    }

    /**
     * Page behaviour switches; the stand-in shows no page, so they change nothing.
     */
    public void userControlAuthPageCancel() {
    }

    public void setAuthPageUseDayLight(boolean useDayLight) {
    }

    public void closeAuthPageReturnBack(boolean close) {
    }

    public void keepAllPageHideNavigationBar() {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    public void accelerateLoginPage(int timeout, final PreLoginResultListener listener) {
        final String token = simToken;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    listener.onTokenFailed(CODE_NO_SIM, "no SIM card");
                } else {
                    listener.onTokenSuccess(result(CODE_SUCCESS, "number prefetched", null));
                }
            }
        });
    }

    public void checkEnvAvailable(int type) {
        if (simToken == null) {
            deliver(false, result(CODE_NO_SIM, "no SIM card", null));
        } else {
            deliver(true, result(CODE_ENV_AVAILABLE, "environment available", null));
        }
    }

    /**
     * The timeout is ignored here, as in accelerateLoginPage; the real SDK fails the request once
     * it runs out.
     */
    public void getLoginToken(Context context, int timeout) {
        String token = simToken;
        if (token == null) {
            deliver(false, result(CODE_NO_SIM, "no SIM card", null));
            return;
        }
        deliver(true, result(CODE_PAGE_OPENED, "login page opened", null));
        // Success follows page-opened with no tap; in the real SDK the token arrives only after
        // the user presses the login button on the page.
        deliver(true, result(CODE_SUCCESS, "token obtained", token));
    }

    /**
     * The stand-in shows no page, so there is no loading view to hide and no page to quit.
     */
    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    private void deliver(final boolean success, final String ret) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TokenResultListener listener = authListener;
                if (listener == null) {
                    return;
                }
                if (success) {
                    listener.onTokenSuccess(ret);
                } else {
                    listener.onTokenFailed(ret);
                }
            }
        });
    }

    private static String result(String code, String msg, String token) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            if (token != null) {
                json.put("token", token);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /**
     * The SDK's own logger; the stand-in writes no log.
     */
    public static class Reporter {
        public void setLoggerEnable(boolean enable) {
        }
    }
}
