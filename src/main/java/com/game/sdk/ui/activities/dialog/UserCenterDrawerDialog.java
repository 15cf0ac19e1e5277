/*
 * Shows the user center as a slide-in drawer dialog that hosts a shared WebView taken from
 * UserCenterHelper. onCreate picks the slide direction and layout from the configured orientation
 * and registers a handler that receives the page's requests. It then moves the WebView into the
 * layout and loads a URL built from the logged-in user, app config and device state. Page requests
 * either close the drawer and hand off to SDKManager, a pay or bind plugin or ProtocolWebDialog,
 * or update the account stores in place. onDismiss detaches the WebView and notifies an optional
 * closed listener.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.AgeUtils;
import com.game.sdk.common.utils.ApkHelper;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.service.SDKManager;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.service.login.qq.IQQLoginListener;
import com.game.sdk.service.login.qq.QQBindPlugin;
import com.game.sdk.service.login.taptap.ITapLoginListener;
import com.game.sdk.service.login.taptap.TapBindPlugin;
import com.game.sdk.service.login.weixin.IWXLoginListener;
import com.game.sdk.service.login.weixin.WXBindPlugin;
import com.game.sdk.service.pay.IPlatformPayListener;
import com.game.sdk.service.pay.alipay.AliPayPugin;
import com.game.sdk.service.pay.mihua.MiHuaPayPlugin;
import com.game.sdk.service.pay.qrcode.QRCodePayPlugin;
import com.game.sdk.service.pay.weixin.WXPayPlugin;
import com.game.sdk.store.AccountStore;
import com.game.sdk.store.UserStore;
import com.game.sdk.ui.utils.UserCenterHelper;
import com.game.sdk.ui.widgets.AnimPopUpDialogBase;
import com.game.sdk.utils.DeviceUtils;

import java.net.URLEncoder;

public class UserCenterDrawerDialog extends AnimPopUpDialogBase {

    private WebView webview;
    /**
     * Holds the constructor's Context cast to Activity; every handler callback reaches the UI
     * thread through its runOnUiThread.
     */
    private Activity context;
    /**
     * Set in onCreate to "landscape" or "portrait" and sent to the page as the orientation query
     * parameter.
     */
    private String orientation;

    public UserCenterDrawerDialog(Context context) {
        super(context);
        // The cast throws ClassCastException if the dialog is built with a Context that is not an
        // Activity.
        this.context = (Activity) context;
    }

    /**
     * Builds the user center URL by appending query parameters to the configured base URL, then
     * loads it into webview. It depends on onCreate having set orientation and webview first. It
     * also expects a logged-in user: a null getCurrLoginUser result makes currUser.getUid() throw,
     * the catch below swallows it, and the page is not loaded.
     */
    private void loadUserCenter() {
        UUser currUser = LoginManager.getInstance().getCurrLoginUser();

        String appName = ApkHelper.getAppName(getContext());

        boolean autoLogin = UserStore.getInstance().getAutoLoginState();

        try {
            // Only appName is URL-encoded; for example "My Game" becomes "My+Game". The checked
            // UnsupportedEncodingException this call declares is one reason for the surrounding
            // try.
            String encodedAppName = URLEncoder.encode(appName, "UTF-8");
            // autoLogin and coinSupport are sent as 1 or 0, and simulatorEnv as true or false;
            // loginName is always sent empty.
            String url = GlobalConfig.getInstance().getUserCenterURL() + "?enterType=usercenter&platform=android" + "&autoLogin=" + (autoLogin ? "1" : "0")
                    + "&appName=" + encodedAppName
                    + "&simulatorEnv=" + (DeviceUtils.isEmulator(UGApplicationWrapper.getCurrApplication()) ? "true" : "false")
                    + "&orientation=" + orientation
                    + "&uid=" + currUser.getUid()
                    + "&token="+ currUser.getToken()
                    + "&appID="+ GlobalConfig.getInstance().getAppID()
                    + "&appKey="+ GlobalConfig.getInstance().getAppKey()
                    + "&channelID="+ GlobalConfig.getInstance().getSubChannel()
                    + "&loginName="
                    + "&deviceID=" + DeviceUtils.getDeviceID(getContext())
                    + "&kefuQQ=" + GlobalConfig.getInstance().getKefuQQ()
                    + "&coinSupport=" + (GlobalConfig.getInstance().isCoinSupport() ? "1" : "0");

            // Logs only the base address, not the assembled query string.
            Log.d("XSDK", "user center url:" + GlobalConfig.getInstance().getUserCenterURL());
            webview.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared result listener for every pay plugin started from payFromUserCenter. Each callback
     * posts its tip through runOnUiThread, so a plugin may invoke it from any thread.
     */
    private IPlatformPayListener payListener = new IPlatformPayListener() {

        @Override
        public void onPayCanceled() {
            Log.d("XSDK", "pay from user center cancel");

            UserCenterDrawerDialog.this.context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ResourceUtils.showTipStr(UserCenterDrawerDialog.this.context, "支付取消");
                }
            });
        }

        @Override
        public void onPayFailed(String errorMsg) {
            Log.d("XSDK", "pay from user center failed:" + errorMsg);
            UserCenterDrawerDialog.this.context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ResourceUtils.showTipStr(UserCenterDrawerDialog.this.context, "支付失败");
                }
            });
        }

        @Override
        public void onPaySuccess() {
            Log.d("XSDK", "pay from user center success");
            UserCenterDrawerDialog.this.context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ResourceUtils.showTipStr(UserCenterDrawerDialog.this.context, "支付成功");

                    // Tells the loaded page about the success by calling its global
                    // onPlatformPaySuccess function through a javascript: URL posted to the
                    // WebView.
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            webview.loadUrl("javascript:onPlatformPaySuccess();");
                        }
                    });
                }
            });
        }
    };

    /**
     * Routes a payment the page asked for to a plugin by payType: 1 and 7 go to AliPayPugin, 3 and
     * 6 to WXPayPlugin, and 8 to QRCodePayPlugin; any other value does nothing. For 1, 7, 3 and 6,
     * a provider equal to "mihua" in any case closes the drawer and uses MiHuaPayPlugin, which is
     * not given payType. For example, payType 6 with provider "MiHua" closes the drawer and pays
     * through MiHuaPayPlugin. Every path reports back through payListener.
     */
    private void payFromUserCenter(int payType, String orderID, String payData, String provider) {
        switch (payType) {
            case 1:
            case 7:
                if ("mihua".equalsIgnoreCase(provider)) {
                    // This provider's payment starts only after the drawer is dismissed; the other
                    // plugins run with the drawer still open.
                    close();
                    MiHuaPayPlugin.getInstance().pay(context, true, orderID, payData, payListener);
                } else {
                    AliPayPugin.getInstance().pay(context, payType, true, orderID, payData, payListener);
                }
                break;
            case 8:
                QRCodePayPlugin.getInstance().pay(context, true, orderID, payData, payListener);
                break;
            case 3:
            case 6:
                if ("mihua".equalsIgnoreCase(provider)) {
                    close();
                    MiHuaPayPlugin.getInstance().pay(context, true, orderID, payData, payListener);
                } else {
                    WXPayPlugin.getInstance().pay(context, payType, true, orderID, payData, payListener);
                }
                break;
        }
    }


    /**
     * Swallows any exception from dismiss, so every handler path can call it without failing.
     */
    public void close() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate() {
        String layoutName;

        // The slide direction is not declared in this class, so it belongs to AnimPopUpDialogBase.
        // Landscape slides in from the left with the landscape layout, and portrait slides up from
        // the bottom.
        if (GlobalConfig.getInstance().isOrientationLandscape()) {
            direction = "left";
            orientation = "landscape";
            layoutName = "R.layout.ug_drawer_landscape_view";
        } else {
            direction = "bottom";
            orientation = "portrait";
            layoutName = "R.layout.ug_drawer_portrait_view";

        }
        setContentView(ResourceUtils.getResourceID(getContext(), layoutName));

        // The close area is optional: if the layout has no such view, nothing is wired up and the
        // drawer can still be closed by the other paths.
        LinearLayout header = (LinearLayout) findViewById(ResourceUtils.getResourceID(getContext(), "R.id.ug_close_drawer"));
        if (header != null) {
            header.setClickable(true);
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });
        }


        // Hands UserCenterHelper the callbacks that the page's requests reach. Callbacks that
        // close the drawer or touch views switch to the UI thread; store updates run on the
        // calling thread.
        UserCenterHelper.getInstance().setHandler(new UserCenterHelper.IUserCenterHandler() {

            @Override
            public void switchFloatView(boolean visible) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        close();

                        if (LoginManager.getInstance().getCurrLoginUser() != null) {
                            LoginManager.getInstance().getCurrLoginUser().setHideFloatingView(true);
                        }

                        LoginManager.getInstance().hideFloatingView();
                    }
                });
            }

            @Override
            public void switchAutoLogin(boolean autoLogin) {
                SDKManager.getInstance().switchAutoLogin(autoLogin);
            }

            @Override
            public void switchAccount() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        close();
                        SDKManager.getInstance().onLogout();
                    }
                });
            }

            @Override
            public void pay(final int payType, final String orderID, final String payData, final String provider) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        payFromUserCenter(payType, orderID, payData, provider);
                    }
                });
            }

            @Override
            public void showWebView(final String title, final String url) {
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
                    Log.w("XSDK", "showWebView failed. title or url is empty. title:" + title + ";url:" + url);
                    return;
                }
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        close();
                        ProtocolWebDialog.showDialog(context, title, url);
                    }
                });
            }

            @Override
            public void bindSocialAccount(final String socialType, final String uid) {
                Log.d("XSDK", "bindSocialAccount called. socialType:" + socialType);
                if (TextUtils.isEmpty(socialType) || TextUtils.isEmpty(uid)) {
                    Log.w("XSDK", "bindSocialAccount failed. socialType or uid is empty. socialType:" + socialType + ";uid:" + uid);
                    return;
                }
                UUser currUser = LoginManager.getInstance().getCurrLoginUser();
                if (currUser == null || !uid.equals(currUser.getUid())) {
                    Log.e("XSDK", "bindSocialAccount failed. uid from user center is not matched with native");
                    return;
                }

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The drawer is closed before any bind plugin starts. Each plugin's result
                        // then appears as a tip, and failures show the plugin's own errorMsg.
                        close();

                        if ("wx".equalsIgnoreCase(socialType)) {

                            WXBindPlugin.getInstance().bind(context, uid, new IWXLoginListener() {
                                @Override
                                public void onWXLoginSuccess(UUser user) {
                                    Log.d("XSDK", "wx bind success.");

                                    ResourceUtils.showTipStr(context, "绑定成功");
                                }

                                @Override
                                public void onWXLoginFailed(String errorMsg) {
                                    Log.d("XSDK", "wx bind failed." + errorMsg);
                                    ResourceUtils.showTipStr(context, errorMsg);
                                }

                                @Override
                                public void onWXLoginCanceled() {
                                    Log.d("XSDK", "wx bind canceled.");

                                    ResourceUtils.showTipStr(context, "绑定取消");
                                }
                            });
                        } else if ("qq".equalsIgnoreCase(socialType)) {

                            QQBindPlugin.getInstance().bind(context, uid, new IQQLoginListener() {
                                @Override
                                public void onQQLoginSuccess(UUser user) {
                                    Log.d("XSDK", "qq bind success.");

                                    ResourceUtils.showTipStr(context, "绑定成功");
                                }

                                @Override
                                public void onQQLoginFailed(String errorMsg) {
                                    Log.d("XSDK", "qq bind failed." + errorMsg);
                                    ResourceUtils.showTipStr(context, errorMsg);
                                }

                                @Override
                                public void onQQLoginCanceled() {
                                    Log.d("XSDK", "qq bind canceled.");

                                    ResourceUtils.showTipStr(context, "绑定取消");
                                }
                            });
                        } else if ("tap".equalsIgnoreCase(socialType)) {
                            TapBindPlugin.getInstance().bind(context, uid, new ITapLoginListener() {
                                @Override
                                public void onTapLoginSuccess(UUser user) {
                                    Log.d("XSDK", "wx bind success.");

                                    ResourceUtils.showTipStr(context, "绑定成功");
                                }

                                @Override
                                public void onTapLoginFailed(String errorMsg) {
                                    Log.d("XSDK", "wx bind failed." + errorMsg);
                                    ResourceUtils.showTipStr(context, errorMsg);
                                }

                                @Override
                                public void onTapLoginCanceled() {
                                    Log.d("XSDK", "wx bind canceled.");

                                    ResourceUtils.showTipStr(context, "绑定取消");
                                }
                            });
                        } else if ("apple".equalsIgnoreCase(socialType)) {
                            ResourceUtils.showTip(context, "当前设备不支持，请在iOS设备中操作");
                        }
                    }
                });
            }

            @Override
            public void onIDCardVerifySuccess(String idCard) {
                UUser currUser = LoginManager.getInstance().getCurrLoginUser();
                if (currUser != null) {
                    currUser.setNeedRealName(0);
                    currUser.setAge(AgeUtils.getAgeByIDNumber(idCard));
                }
            }

            @Override
            public void onSocialAccountUnBind(String socialType, String uid, String userName) {
                Log.d("XSDK", "social account unbind from user center. socialType:" + socialType + "; uid:" + uid);
                AccountStore.getInstance().removeAccountByUidAndName(userName, uid);

                UUser currUser = LoginManager.getInstance().getCurrLoginUser();
                if (currUser != null && userName.equals("" + currUser.getName()) && currUser.getUid().equals(uid)) {

                    UserStore.getInstance().saveAutoLoginState(false);
                }
            }

            @Override
            public void onPasswordChanged() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        close();
                        SDKManager.getInstance().onLogout();
                    }
                });
            }

            @Override
            public void onPhoneUnbind(String phone) {
                if (TextUtils.isEmpty(phone)) {
                    return;
                }

                AccountStore.getInstance().removeAccountByName(phone);

                UUser currUser = LoginManager.getInstance().getCurrLoginUser();
                if (currUser != null && phone.equals(currUser.getLoginName())) {
                    UserStore.getInstance().saveAutoLoginState(false);
                }
            }
        });


        // The WebView may already sit in another parent, so it is detached before being added to
        // the wrapper. If getWebView returns null, the drawer stays empty and nothing loads.
        webview = UserCenterHelper.getInstance().getWebView(getContext());

        if (webview != null) {
            ResourceUtils.removeSelfFromParent(webview);
            LinearLayout webviewWrapper = (LinearLayout) findViewById(ResourceUtils.getResourceID(getContext(), "R.id.ug_webview_wrapper"));
            webviewWrapper.addView(webview);
            loadUserCenter();
        }
    }

    @Override
    protected void onDismiss() {
        ResourceUtils.removeSelfFromParent(webview);
        if (closedListener != null) {
            closedListener.onClosed();
        }
    }

    /**
     * Optional; when it is null, dismissing simply skips the notification.
     */
    private IUserCenterClosedListener closedListener;

    public void setClosedListener(IUserCenterClosedListener closedListener) {
        this.closedListener = closedListener;
    }

    public interface IUserCenterClosedListener {
        void onClosed();
    }

}
