/*
 * Holds one shared web view that shows the user center page, and relays calls made by the page's
 * JavaScript back to the host through an IUserCenterHandler. getInstance gives the single
 * instance. getWebView builds the view on first use: instanceWebView and initWebView create a
 * CircleWebView, configure it, expose a JsCallInterface under the name "platform", and load the
 * user center URL. Each JavaScript call parses its string argument and forwards it to whichever
 * handler setHandler last stored. With no handler set, the call is only logged and dropped.
 */
package com.game.sdk.ui.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.common.web.IJsAlertListener;
import com.game.sdk.common.web.IWebPageListener;
import com.game.sdk.common.web.SimpleWCClient;
import com.game.sdk.common.web.SimpleWVClient;
import com.game.sdk.common.web.SimpleWVDownloadListener;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.ui.widgets.CircleWebView;
import com.game.sdk.utils.DeviceUtils;

import org.json.JSONObject;

public class UserCenterHelper {

    /**
     * Created lazily by getInstance, so every caller shares this instance's web view and handler.
     */
    private static UserCenterHelper instance;

    /**
     * Receives every call relayed from the page. While it is null, JsCallInterface methods only
     * log and parse, then return without effect.
     */
    private IUserCenterHandler handler;

    public static UserCenterHelper getInstance() {
        if (instance == null) {
            instance = new UserCenterHelper();
        }
        return instance;
    }

    /**
     * Built once by instanceWebView and then reused. It stays null if building the view throws
     * before the assignment.
     */
    private CircleWebView webview;

    /**
     * Callbacks the host implements. Each one matches a JsCallInterface method, with JSON
     * arguments already split into separate fields.
     */
    public interface IUserCenterHandler {

        void switchAccount();

        void pay(int payType, String orderID, String payData, String payProvider);

        void switchAutoLogin(boolean on);

        void switchFloatView(boolean on);

        void showWebView(String title, String url);

        void onIDCardVerifySuccess(String rewards);

        void onSocialAccountUnBind(String socialName, String uid, String userName);

        void onPasswordChanged();

        void onPhoneUnbind(String phone);

        void bindSocialAccount(String socialType, String uid);

    }


    public class JsCallInterface {
        @JavascriptInterface
        public void onPhoneUnBind(String unbindPhone) {
            Log.d("XSDK", "onPhoneUnBind from user center called." + unbindPhone);
            if (handler != null) {
                handler.onPhoneUnbind(unbindPhone);
            }
        }

        @JavascriptInterface
        public void pay(String orderJson) {
            Log.d("XSDK", "pay from user center called." + orderJson);
            try {
                JSONObject jsonObject = new JSONObject(orderJson);
                // Missing keys fall back to defaults: for {"orderID":"A1"} the handler receives
                // pay(3, "A1", "", "direct"). Input that is not JSON throws on the line above, and
                // the handler is never called.
                int payType = jsonObject.optInt("payType", 3);
                String orderID = jsonObject.optString("orderID", "");
                String payData = jsonObject.optString("payData", "");
                String payProvider = jsonObject.optString("payProvider", "direct");
                if (handler != null) {
                    handler.pay(payType, orderID, payData, payProvider);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void switchAccount() {
            Log.d("XSDK", "switchAccount from user center .");
            if (handler != null) {
                handler.switchAccount();
            }
        }

        @JavascriptInterface
        public void switchAutoLogin(String onStr) {
            Log.d("XSDK", "switchAutoLogin from user center ." + onStr);
            try {
                // Only the number 1 means on. "1" gives true; "0" or "2" give false. A non-number
                // such as "yes", or null, throws NumberFormatException, which is caught below, so
                // no call is made.
                int on = Integer.valueOf(onStr);
                if (handler != null) {
                    handler.switchAutoLogin(on == 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void switchFloatView(String onStr) {
            Log.d("XSDK", "switchFloatView from user center ." + onStr);
            try {
                // Same rule as switchAutoLogin: only the value 1 turns the float view on, and
                // unparsable input makes no call.
                int on = Integer.valueOf(onStr);
                if (handler != null) {
                    handler.switchFloatView(on == 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void showWebView(String jsonStr) {
            Log.d("XSDK", "showWebView from user center called." + jsonStr);
            try {
                JSONObject json = new JSONObject(jsonStr);
                String title = json.optString("title", "");
                String url = json.optString("url", "");
                if (handler != null) {
                    handler.showWebView(title, url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void onIDCardVerifySuccess(String rewardJson) {
            Log.d("XSDK", "onIDCardVerifySuccess from user center .");
            if (handler != null) {
                // The reward string is passed through as received, without the JSON parsing the
                // other methods apply.
                handler.onIDCardVerifySuccess(rewardJson);
            }
        }

        @JavascriptInterface
        public void onSocialAccountUnBind(String accountUnbindFrom) {
            Log.d("XSDK", "onSocialAccountUnBind from user center called." + accountUnbindFrom);
            try {
                JSONObject json = new JSONObject(accountUnbindFrom);
                // The page sends the keys socialType and accountName, which reach the handler as
                // socialName and userName.
                String socialName = json.optString("socialType", "");
                String uid = json.optString("uid", "");
                String userName = json.optString("accountName", "");
                if (handler != null) {
                    handler.onSocialAccountUnBind(socialName, uid, userName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void onPasswordChanged() {
            Log.d("XSDK", "onPasswordChanged from user center .");
            if (handler != null) {
                handler.onPasswordChanged();
            }
        }

        @JavascriptInterface
        public void bindSocialAccount(String socialJson) {
            Log.d("XSDK", "bindSocialAccount from user center called." + socialJson);
            try {
                JSONObject json = new JSONObject(socialJson);
                String socialType = json.optString("socialType", "");
                String uid = json.optString("uid", "");
                if (handler != null) {
                    handler.bindSocialAccount(socialType, uid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes sure the view exists, then applies settings, registers the bridge and clients, and
     * starts loading the user center. When webview is null it calls instanceWebView, which calls
     * back into this method once the view is built.
     */
    private void initWebView(final Context context) {
        if (webview == null) {
            instanceWebView(context);
        }
        // instanceWebView has logged why no view could be built; getWebView then gives null.
        if (webview == null) {
            return;
        }
        WebSettings settings = webview.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDomStorageEnabled(true);
        // JavaScript and DOM storage must be on for the page to run and to reach JsCallInterface.
        settings.setJavaScriptEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(false);

        // 根据cache-control获取数据。
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportZoom(false);
        settings.setTextZoom(100);
        settings.setBuiltInZoomControls(true);

        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // Registered before loadUrl so that window.platform is present when the page loads.
        webview.addJavascriptInterface(new JsCallInterface(), "platform");
        webview.setWebViewClient(new SimpleWVClient(new IWebPageListener() {
            @Override
            public void onPageStarted() {
            }

            @Override
            public void onPageFinished() {
            }
        }));
        webview.setWebChromeClient(new SimpleWCClient(new IJsAlertListener() {
            @Override
            public void onJsAlert(String message, JsResult result) {
                ResourceUtils.showTipStr(context, message);
                result.confirm();
            }
        }));
        webview.setDownloadListener(new SimpleWVDownloadListener(context));
        // This load carries no user identity, and its orientation is "none". preloadUserCenter
        // builds the full query.
        webview.loadUrl(GlobalConfig.getInstance().getUserCenterURL() +
                "?platform=android&orientation=none");
    }

    /**
     * Reloads the page with the logged-in user's identity. In a landscape config the query is
     * platform=android&orientation=landscape&uid=…&token=…&appID=…&channelID=0&loginName=…&deviceID=….
     * It uses webview without a null check, so the view must already be built. With no logged-in
     * user it only logs an error.
     */
    private void preloadUserCenter(final Context context) {
        UUser user = LoginManager.getInstance().getCurrLoginUser();
        if (user != null) {
            String orientation = GlobalConfig.getInstance().isOrientationLandscape() ? "landscape" : "portrait";
            webview.loadUrl(GlobalConfig.getInstance().getUserCenterURL() +
                    "?platform=android&orientation=" + orientation + "&uid=" + user.getUid() + "&token=" +
                    user.getToken() + "&appID=" + GlobalConfig.getInstance().getAppID() + "&channelID=0" +
                    "&loginName=" + user.getLoginName() + "&deviceID=" + DeviceUtils.getDeviceID(context));
        } else {
            Log.e("XSDK", "UserCenterHelper should be called after user login.");
        }
    }

    /**
     * Builds the view lazily on the first call. It returns null if building failed, and a later
     * call tries again.
     */
    public WebView getWebView(Context context) {
        if (null == this.webview) {
            initWebView(context);
        }
        return this.webview;
    }

    /**
     * Replaces any current view with a new full-size CircleWebView and configures it through
     * initWebView. Any exception is logged and swallowed, so callers must check webview
     * afterwards.
     */
    public void instanceWebView(Context context) {
        try {
            webview = new CircleWebView(context);
            webview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            initWebView(context);
        } catch (Exception exception) {
            Log.e("XSDK", "instanceWebView failed with exception:" + exception.getMessage(), exception);
            exception.printStackTrace();
        }
    }

    /**
     * Can be called before or after the view is built. The bridge reads this field on every call,
     * so the newest handler receives all later calls.
     */
    public void setHandler(IUserCenterHandler handler) {
        this.handler = handler;
    }
}
