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
    private GravityEngineSDK gravityEngineSDKInstance;

    /**
     * Events sent before init succeeds, or after it failed, are silently dropped because the
     * instance is null.
     */
    private void customEvent(String s, JSONObject jsonObject) {
        Log.d("XSDK", "customEvent called in GravityAnalytics:" + s);
        if (this.gravityEngineSDKInstance != null) {
            this.gravityEngineSDKInstance.track(s, jsonObject);
        }
    }

    /**
     * Codes 1 to 7 map to fixed channel names; every other code, including 0 and negatives,
     * becomes "unknown".
     */
    private String getPayType(int i) {
        String name;
        switch (i) {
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

    public void init(Context context, UParams uParams) {
        try {
            Log.d("XSDK", "GravityAnalytics init begin:");

            String string = uParams.getString("UG_GE_TOKEN");
            // String concatenation turns the sub-channel into a string whatever its type.
            String localConfig = "" + GlobalConfig.getInstance().getSubChannel();

            //Set OAID for GEConfig
            if(!TextUtils.isEmpty(OAIDHelper.getCachedOAID())){
                OaidHelper.setOaid(context, OAIDHelper.getCachedOAID());
            }
            String localConfig1 = GlobalConfig.getInstance().getLocalConfig("ug.oaid.cert.name");
            // Falls back to "game.cert.pem" when the local config value is null or empty.
            String certName = TextUtils.isEmpty(localConfig1) ? "game.cert.pem" : localConfig1;
            OaidHelper.setOaidCertFilePath(certName);

            GEConfig geConfig = GEConfig.getInstance(context, string);
            geConfig.enableAndroidId(true);
            geConfig.enableOAID(true);
            geConfig.enableIMEI(true);
            geConfig.enableMAC(true);
            //Set client id priority
            List<GEConfig.ClientIdType> idTypes = new ArrayList<>(Arrays.asList(
                    GEConfig.ClientIdType.CLIENTID_OAID,
                    GEConfig.ClientIdType.CLIENTID_ANDROID_ID
            ));
            // OAID is tried first for the client id, then Android ID.
            geConfig.setClientIdPriorityOrder(idTypes);
            this.gravityEngineSDKInstance = GravityEngineSDK.setupAndStart(geConfig);
            InitializeCallback
                    initializeCallback = new InitializeCallback() {

                public void onFailed(String str, JSONObject jSONObject) {
                    Log.d("XSDK", "GravityAnalytics initialize failed " + str);
                }

                public void onSuccess(JSONObject getConfigRS, JSONObject otherGetConfigRS) {
                    Log.d("XSDK", "GravityAnalytics initialize success");
                }
            };
            // Success and failure are only logged; nothing waits on the callback.
            this.gravityEngineSDKInstance.initialize(string, "", "", localConfig, initializeCallback, true);
            Log.d("XSDK", "GravityAnalytics init end.");
        } catch (Exception e) {
            Log.e("XSDK", "GravityAnalytics::init failed with exception:" + e.getMessage(), e);
        }



        ActivityLifeCycleManager instance = ActivityLifeCycleManager.getInstance();
        String name = GravityAnalytics.class.getName();
        ActivityLifeCycleWrapper listener = new ActivityLifeCycleWrapper() {

            public void onPause(Activity activity) {
                Log.d("XSDK", "GravityAnalytics::onPause");
            }

            public void onResume(Activity activity) {
                Log.d("XSDK", "GravityAnalytics::onResume");
            }
        };
        instance.addListener(name, listener);
    }

    public void onCompleteTutorial(int i, String str) {
        customEvent("$TutorialFinish", new JSONObject());
    }

    public void onCreateRole(URoleData uRoleData) {
        // The role id is bound as the third-party id before the create-role event is tracked.
        if (this.gravityEngineSDKInstance != null) {
            Log.d("XSDK", "bindTAThirdPlatform for roleID:" + uRoleData.getRoleID());
            this.gravityEngineSDKInstance.bindTAThirdPlatform(uRoleData.getRoleID(), "");
        }
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("$role_id", uRoleData.getRoleID());
            jSONObject.put("$role_name", uRoleData.getRoleName());
            // Each create-role event counts as exactly one role.
            jSONObject.put("$roles_sum", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        customEvent("$CreateRole", jSONObject);
    }

    public void onCustomEvent(String s, Map<String, Object> map) {
        JSONObject jSONObject2 = new JSONObject();
        // A null or empty map yields an empty object, so the event is still sent with no
        // properties.
        if (map != null && !map.isEmpty()) {
            for (String str2 : map.keySet()) {
                try {
                    jSONObject2.put(str2, map.get(str2));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // This name, matched case-insensitively, sets user properties instead of tracking an
        // event.
        if ("xcu_properties".equalsIgnoreCase(s)) {
            Log.d("XSDK", "xcu_properties set. called user_set:" + jSONObject2.toString());
            if (this.gravityEngineSDKInstance != null) {
                this.gravityEngineSDKInstance.user_set(jSONObject2);
            }
        } else {
            customEvent(s, jSONObject2);
        }
    }

    public void onEnterGame(URoleData uRoleData) {
        if (this.gravityEngineSDKInstance != null) {
            Log.d("XSDK", "bindTAThirdPlatform for roleID:" + uRoleData.getRoleID());
            this.gravityEngineSDKInstance.bindTAThirdPlatform(uRoleData.getRoleID(), "");
        }
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("$role_id", uRoleData.getRoleID());
            jSONObject.put("$role_name", uRoleData.getRoleName());
            jSONObject.put("$server_id", uRoleData.getServerID());
            jSONObject.put("$server_name", uRoleData.getServerName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        customEvent("$EnterGame", jSONObject);
    }

    public void onInitBegin() {
        customEvent("ug_event_init_begin", null);
    }

    public void onInitSuc() {
        customEvent("ug_event_init_suc", null);
    }

    public void onLevelUp(URoleData uRoleData) {
        JSONObject jSONObject = new JSONObject();
        try {
            // The role id doubles as the level item, with item type fixed to "1".
            jSONObject.put("$level_item_id", uRoleData.getRoleID());
            jSONObject.put("$level_item_type", "1");
            jSONObject.put("$level_value", uRoleData.getRoleLevel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        customEvent("$UpdateLevel", jSONObject);
    }

    public void onLogin(int i, UUser user, boolean z) {
        // The login event is tracked only when z is true and init produced an instance.
        if (z && this.gravityEngineSDKInstance != null) {
            this.gravityEngineSDKInstance.trackLoginEvent();
        }
    }

    public void onLoginBegin() {
        customEvent("ug_event_login_begin", null);
    }

    public void onPurchase(final UOrder order) {
        Log.d("XSDK", "onPurchase called in GravityAnalytics");
        if(this.gravityEngineSDKInstance != null){
            String traceID = this.gravityEngineSDKInstance.trackPayEvent(order.getPrice(), "CNY", order.getOrderResult().getOrderID(), order.getProductName(), getPayType(order.getPayType()));
            //逻辑演练
            String string = GlobalConfig.getInstance().getLocalConfig("ug.analytics.gravityengine.yanlianmode");
            // Only the value "true", in any case, enables the dry run; the pay event above has
            // already been tracked either way.
            if (!"true".equalsIgnoreCase(string)) {
                Log.d("XSDK", "yanlian mode not open");
                return;
            }
            Log.d("XSDK", "yanlian mode open. curr trace id:" + traceID);

            //event json
            final String gameData = "" + GlobalConfig.getInstance().getSubChannel();
            JSONObject jSONObject = null;
            try {
                jSONObject = new JSONObject();
                jSONObject.put("type", "game_pay");
                jSONObject.put("name", order.getProductName());
                jSONObject.put("id", order.getProductID());
                jSONObject.put("num", 1);
                jSONObject.put("channel", gameData);
                jSONObject.put("currency", "￥");
            } catch (JSONException e) {
                // A failed put here throws instead of being logged, so a JSON error aborts the dry
                // run rather than sending a partial payload.
                throw new RuntimeException(e);
            }
            // The trace id returned by trackPayEvent ties this dry run to the pay event just
            // tracked.
            this.gravityEngineSDKInstance.dryRunEventWithCallback(traceID, jSONObject, new DryRunEventCallback() {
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

                    // Platform names must match exactly, case included; any other platform is only
                    // logged and nothing is reported.
                    if (platform.equals(byteDancePlatform)) {
                        // Each platform report has its own try block, so a failing reporter does
                        // not throw back into the dry-run callback.
                        try {
                            Log.d("XSDK", "onEventPurchase for AppLog called in GravityAnalytics: pa:" + discountPrice);
                            // Integer division truncates, so a discountPrice of 650 yields 6 and
                            // anything below 100 yields 0; only this platform gets the divided
                            // value.
                            int discountPriceInFens = discountPrice / 100;
                            ConvertReportHelper.onEventPurchase("game_pay", order.getProductName(), order.getProductID(),1,
                                    getPayType(order.getPayType()),"¥",true, discountPriceInFens);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (platform.equals(tencentPlatform)) {
                        try {
                            Log.d("XSDK", "onEventPurchase for Tencent called in GravityAnalytics: pa:" + discountPrice);
                            // Tencent receives discountPrice as delivered, unlike the divided
                            // value sent on the ByteDance branch.
                            ActionUtils.onPurchase("game_pay", order.getProductName(), order.getProductID(),
                                    1, getPayType(order.getPayType()), "CNY",
                                    discountPrice, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (platform.equals(tapPlatform)) {
                        try {
                            Log.d("XSDK", "onEventPurchase for TapTap called in GravityAnalytics: pa:" + discountPrice);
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

    public void onPurchaseBegin(UOrder uOrder) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("productID", uOrder.getProductID());
            jSONObject.put("productName", uOrder.getProductName());
            jSONObject.put("productDesc", uOrder.getProductDesc());
            jSONObject.put("price", uOrder.getPrice());
            jSONObject.put("count", 1);
            jSONObject.put("currency", "CNY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        customEvent("ug_event_pay_begin", jSONObject);
    }

    public void onRegister(int i, UUser user, boolean z) {
        Log.d("XSDK", "onRegister called in GravityAnalytics");
        // Register is tracked whatever the values of i, user and z.
        if (this.gravityEngineSDKInstance != null) {
            this.gravityEngineSDKInstance.trackRegisterEvent();
        }
    }
}
