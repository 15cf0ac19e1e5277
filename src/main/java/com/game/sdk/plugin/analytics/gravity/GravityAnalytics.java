/*
 * Forwards the game's lifecycle, role, login, registration and payment callbacks to a
 * GravityEngineSDK instance as tracked events or user properties. init must run first, because it
 * configures OAID, the certificate path and device-id options, builds the instance with
 * setupAndStart, then calls initialize. Every other method reaches the SDK only through that one
 * field, so events raised before init, or after init threw before the assignment, are dropped. For
 * purchases, a local-config switch can turn on a dry-run query whose onTrackPay callback reports
 * the purchase again through one of three ad SDK helpers, chosen by the returned platform string.
 */
package com.game.sdk.plugin.analytics.gravity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.gravity.android.DryRunEventCallback;
import cn.gravity.android.GEConfig;
import cn.gravity.android.GravityEngineSDK;
import cn.gravity.android.InitializeCallback;
import cn.gravity.android.oaid.OaidHelper;

import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.activity.ActivityLifeCycleManager;
import com.game.sdk.common.activity.ActivityLifeCycleWrapper;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.UParams;
import com.game.sdk.data.URoleData;
import com.game.sdk.data.UUser;
import com.game.sdk.plugin.analytics.IAnalytics;
import com.game.sdk.support.oaid.OAIDHelper;
import com.qq.gdt.action.ActionUtils;
import com.taptap.sdk.core.TapTapEvent;
import com.taptap.sdk.core.TapTapPurchasedEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GravityAnalytics implements IAnalytics {
    /**
     * Assigned only in init from setupAndStart; every use outside init is guarded by a null check,
     * so a failed init turns all tracking into no-ops instead of crashes.
     */
    private GravityEngineSDK gravityEngineSDKInstance;

    /**
     * Logs the name even when the instance is null, in which case the event is lost. Properties
     * may be null, as onInitBegin, onInitSuc and onLoginBegin pass.
     */
    private void customEvent(String eventName, JSONObject properties) {
        Log.d("XSDK", "customEvent called in GravityAnalytics:" + eventName);
        if (this.gravityEngineSDKInstance != null) {
            this.gravityEngineSDKInstance.track(eventName, properties);
        }
    }

    /**
     * Turns the numeric pay type into the name sent with pay events, e.g. 3 gives "weixin", and
     * any code outside 1 to 7, such as 0 or 8, gives "unknown". trackPayEvent and all three
     * dry-run reports use it, so every report of one order carries the same name.
     */
    private String getPayType(int payType) {
        String name;
        switch (payType) {
            case 1:
                name = "alipay";
                break;
            case 2:
                name = "union";
                break;
            case 3:
                name = "weixin";
                break;
            case 4:
                name = "xcoin";
                break;
            case 5:
                name = "appstore";
                break;
            case 6:
                name = "weixin_h5";
                break;
            case 7:
                name = "alipay_h5";
                break;
            default:
                name = "unknown";
                break;
        }
        return name;
    }

    /**
     * All SDK setup sits in one try, so any exception is logged rather than thrown to the caller;
     * the lifecycle listener at the end is still registered when setup fails.
     */
    public void init(Context context, UParams params) {
        try {
            Log.d("XSDK", "GravityAnalytics init begin:");

            String accessToken = params.getString("UG_GE_TOKEN");
            // Concatenating with the empty string makes the sub-channel a String; a null reference
            // would become the text "null".
            String channel = "" + GlobalConfig.getInstance().getSubChannel();

            //Set OAID for GEConfig
            if(!TextUtils.isEmpty(OAIDHelper.getCachedOAID())){
                OaidHelper.setOaid(context, OAIDHelper.getCachedOAID());
            }
            String configuredCertName = GlobalConfig.getInstance().getLocalConfig("ug.oaid.cert.name");
            // A null or empty configured name falls back to "game.cert.pem".
            String certName = TextUtils.isEmpty(configuredCertName) ? "game.cert.pem" : configuredCertName;
            OaidHelper.setOaidCertFilePath(certName);

            GEConfig geConfig = GEConfig.getInstance(context, accessToken);
            geConfig.enableAndroidId(true);
            geConfig.enableOAID(true);
            geConfig.enableIMEI(true);
            geConfig.enableMAC(true);
            //Set client id priority
            List<GEConfig.ClientIdType> idTypes = new ArrayList<>(Arrays.asList(
                    GEConfig.ClientIdType.CLIENTID_OAID,
                    GEConfig.ClientIdType.CLIENTID_ANDROID_ID
            ));
            // OAID is ranked ahead of Android ID when the client id is chosen.
            geConfig.setClientIdPriorityOrder(idTypes);
            // setupAndStart has to come before initialize, which is called on the instance it
            // returns; events can only be tracked from this assignment on.
            this.gravityEngineSDKInstance = GravityEngineSDK.setupAndStart(geConfig);
            // Both outcomes only log; a failed initialize still leaves the instance in the field,
            // so later calls keep sending to it.
            InitializeCallback
                    initializeCallback = new InitializeCallback() {

                public void onFailed(String errorMsg, JSONObject initializeBody) {
                    Log.d("XSDK", "GravityAnalytics initialize failed " + errorMsg);
                }

                public void onSuccess(JSONObject getConfigRS, JSONObject otherGetConfigRS) {
                    Log.d("XSDK", "GravityAnalytics initialize success");
                }
            };
            this.gravityEngineSDKInstance.initialize(accessToken, "", "", channel, initializeCallback, true);
            Log.d("XSDK", "GravityAnalytics init end.");
        } catch (Exception e) {
            Log.e("XSDK", "GravityAnalytics::init failed with exception:" + e.getMessage(), e);
        }



        // Registered under this class's name; both callbacks only log.
        ActivityLifeCycleManager.getInstance().addListener(GravityAnalytics.class.getName(), new ActivityLifeCycleWrapper() {

            public void onPause(Activity activity) {
                Log.d("XSDK", "GravityAnalytics::onPause");
            }

            public void onResume(Activity activity) {
                Log.d("XSDK", "GravityAnalytics::onResume");
            }
        });
    }

    /**
     * step and stepDesc are not sent; every call posts the same "$TutorialFinish" with no
     * properties.
     */
    public void onCompleteTutorial(int step, String stepDesc) {
        customEvent("$TutorialFinish", new JSONObject());
    }

    public void onCreateRole(URoleData roleData) {
        if (this.gravityEngineSDKInstance != null) {
            Log.d("XSDK", "bindTAThirdPlatform for roleID:" + roleData.getRoleID());
            // The role id is bound before the event is tracked, so the event that follows is sent
            // after the binding.
            this.gravityEngineSDKInstance.bindTAThirdPlatform(roleData.getRoleID(), "");
        }
        // If a put throws, the stack trace is printed and the event still goes out with the keys
        // added before it.
        JSONObject properties = new JSONObject();
        try {
            properties.put("$role_id", roleData.getRoleID());
            properties.put("$role_name", roleData.getRoleName());
            // "$roles_sum" is fixed at 1 on each call, whatever roles already exist.
            properties.put("$roles_sum", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        customEvent("$CreateRole", properties);
    }

    /**
     * Each map entry is copied on its own, so a key whose put throws is skipped and the rest are
     * kept; a null or empty map gives an empty object.
     */
    public void onCustomEvent(String eventName, Map<String, Object> customData) {
        JSONObject eventParams = new JSONObject();
        if (customData != null && !customData.isEmpty()) {
            for (String key : customData.keySet()) {
                try {
                    eventParams.put(key, customData.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The name "xcu_properties", in any letter case, is not tracked as an event; its data goes
        // to user_set as user properties instead.
        if ("xcu_properties".equalsIgnoreCase(eventName)) {
            Log.d("XSDK", "xcu_properties set. called user_set:" + eventParams.toString());
            if (this.gravityEngineSDKInstance != null) {
                this.gravityEngineSDKInstance.user_set(eventParams);
            }
        } else {
            customEvent(eventName, eventParams);
        }
    }

    public void onEnterGame(URoleData roleData) {
        if (this.gravityEngineSDKInstance != null) {
            Log.d("XSDK", "bindTAThirdPlatform for roleID:" + roleData.getRoleID());
            this.gravityEngineSDKInstance.bindTAThirdPlatform(roleData.getRoleID(), "");
        }
        JSONObject properties = new JSONObject();
        try {
            properties.put("$role_id", roleData.getRoleID());
            properties.put("$role_name", roleData.getRoleName());
            // Unlike onCreateRole, this event adds server id and name and omits the roles count.
            properties.put("$server_id", roleData.getServerID());
            properties.put("$server_name", roleData.getServerName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        customEvent("$EnterGame", properties);
    }

    public void onInitBegin() {
        // No properties are attached to this event.
        customEvent("ug_event_init_begin", null);
    }

    public void onInitSuc() {
        customEvent("ug_event_init_suc", null);
    }

    public void onLevelUp(URoleData roleData) {
        JSONObject properties = new JSONObject();
        try {
            // The role id stands in as the level item id, with a fixed type of "1".
            properties.put("$level_item_id", roleData.getRoleID());
            properties.put("$level_item_type", "1");
            properties.put("$level_value", roleData.getRoleLevel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        customEvent("$UpdateLevel", properties);
    }

    /**
     * loginType and user are not used; trackLoginEvent takes no arguments here.
     */
    public void onLogin(int loginType, UUser user, boolean isSuc) {
        // The login event is tracked only when isSuc is true and init produced an instance.
        if (isSuc && this.gravityEngineSDKInstance != null) {
            this.gravityEngineSDKInstance.trackLoginEvent();
        }
    }

    public void onLoginBegin() {
        customEvent("ug_event_login_begin", null);
    }

    public void onPurchase(final UOrder order) {
        Log.d("XSDK", "onPurchase called in GravityAnalytics");
        if(this.gravityEngineSDKInstance != null){
            // The trace id returned here is what the dry run below is keyed on; the pay event
            // itself is sent whether or not the dry run happens.
            String traceID = this.gravityEngineSDKInstance.trackPayEvent(order.getPrice(), "CNY", order.getOrderResult().getOrderID(), order.getProductName(), getPayType(order.getPayType()));
            //逻辑演练
            String yanlianMode = GlobalConfig.getInstance().getLocalConfig("ug.analytics.gravityengine.yanlianmode");
            // A missing key also ends the method here, since "true".equalsIgnoreCase(null) is
            // false.
            if (!"true".equalsIgnoreCase(yanlianMode)) {
                Log.d("XSDK", "yanlian mode not open");
                return;
            }
            Log.d("XSDK", "yanlian mode open. curr trace id:" + traceID);

            //event json
            final String channel = "" + GlobalConfig.getInstance().getSubChannel();
            JSONObject eventJson = null;
            try {
                // Quantity is fixed at 1 and the currency is a symbol, not the "CNY" code used in
                // trackPayEvent.
                eventJson = new JSONObject();
                eventJson.put("type", "game_pay");
                eventJson.put("name", order.getProductName());
                eventJson.put("id", order.getProductID());
                eventJson.put("num", 1);
                eventJson.put("channel", channel);
                eventJson.put("currency", "￥");
            } catch (JSONException e) {
                // A JSONException here is rethrown unchecked, after the pay event above has
                // already been sent.
                throw new RuntimeException(e);
            }
            // The callback runs later and reads the final order captured here, so the order must
            // still describe the same purchase when it fires.
            this.gravityEngineSDKInstance.dryRunEventWithCallback(traceID, eventJson, new DryRunEventCallback() {
                @Override
                public void onEmpty(GravityEngineSDK.GEDryRunEventEmptyType emptyType) {
                    Log.d("XSDK", "not need to postback anyone");
                }

                @Override
                public void onFailed(String errorMessage) {
                    Log.d("XSDK", "GravityAnalytics->dryRunEventWithCallback. errorMsg " + errorMessage);
                }

                @Override
                public void onTrackKeyActive(String platform, String discountId, JSONObject properties) {
                    Log.d("XSDK", "GravityAnalytics->dryRunEventWithCallback onTrackKeyActive:" + platform + " " + discountId);
                }

                @Override
                public void onTrackPay(String platform, int discountPrice, String orderId, JSONObject properties) {
                    Log.d("XSDK", "GravityAnalytics->dryRunEventWithCallback onTrackPay:" + platform + " " + discountPrice + " " + orderId);
                    String byteDancePlatform = "bytedance";
                    String tencentPlatform = "tencent";
                    String tapPlatform = "taptap";

                    // Platform matching is exact and case-sensitive; a platform other than the
                    // three names leaves the purchase unreported again.
                    if (platform.equals(byteDancePlatform)) {
                        try {
                            Log.d("XSDK", "onEventPurchase for AppLog called in GravityAnalytics: pa:" + discountPrice);
                            // Integer division drops the remainder, e.g. 650 becomes 6; the other
                            // two branches pass discountPrice unchanged.
                            int discountPriceInYuan = discountPrice / 100;
                            ConvertReportHelper.onEventPurchase("game_pay", order.getProductName(), order.getProductID(),1,
                                    getPayType(order.getPayType()),"¥",true, discountPriceInYuan);
                        } catch (Exception e) {
                            // Each branch has its own try, so a failing helper is printed and does
                            // not escape the callback.
                            e.printStackTrace();
                        }
                    } else if (platform.equals(tencentPlatform)) {
                        try {
                            Log.d("XSDK", "onEventPurchase for Tencent called in GravityAnalytics: pa:" + discountPrice);
                            ActionUtils.onPurchase("game_pay", order.getProductName(), order.getProductID(),
                                    1, getPayType(order.getPayType()), "CNY",
                                    discountPrice, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (platform.equals(tapPlatform)) {
                        try {
                            Log.d("XSDK", "onEventPurchase for TapTap called in GravityAnalytics: pa:" + discountPrice);
                            // Only this branch sends the order id; the other two send product id
                            // and name instead.
                            TapTapEvent.logPurchasedEvent(new TapTapPurchasedEvent(order.getOrderResult().getOrderID(), order.getProductName(),
                                    discountPrice, "CNY", getPayType(order.getPayType()), new JSONObject()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
    }

    public void onPurchaseBegin(UOrder order) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("productID", order.getProductID());
            properties.put("productName", order.getProductName());
            properties.put("productDesc", order.getProductDesc());
            // price is passed through as the order holds it, with count fixed at 1 and currency
            // "CNY".
            properties.put("price", order.getPrice());
            properties.put("count", 1);
            properties.put("currency", "CNY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        customEvent("ug_event_pay_begin", properties);
    }

    public void onRegister(int registerType, UUser user, boolean isSuc) {
        // The log line is written even when the instance is null and nothing is tracked.
        Log.d("XSDK", "onRegister called in GravityAnalytics");
        // Register is tracked whatever the values of registerType, user and isSuc.
        if (this.gravityEngineSDKInstance != null) {
            this.gravityEngineSDKInstance.trackRegisterEvent();
        }
    }
}
