/*
 * Forwards SDK lifecycle, account, role and payment callbacks from the IAnalytics interface to the
 * BDConvert conversion SDK. init configures and starts BDConvert, and every later callback reports
 * through ConvertReportHelper. Most callbacks send a named event with a JSON payload through
 * customEvent, while register and purchase use the helper's own dedicated calls. Numeric pay and
 * register type codes are turned into fixed strings before reporting. The class keeps no fields,
 * so nothing here checks that init ran before the other callbacks.
 */
package com.game.sdk.plugin.analytics.applog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.ads.convert.depend.CustomOaidCallback;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.common.activity.ActivityLifeCycleManager;
import com.game.sdk.common.activity.ActivityLifeCycleWrapper;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.UParams;
import com.game.sdk.data.URoleData;
import com.game.sdk.data.UUser;
import com.game.sdk.plugin.analytics.IAnalytics;
import com.game.sdk.support.oaid.OAIDHelper;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLogAnalytics implements IAnalytics {

    /**
     * Single path for named events. A null payload becomes an empty JSONObject, so the helper
     * never receives null, and that is how the parameterless lifecycle events reach it.
     */
    private void customEvent(String eventName, JSONObject params){
        Log.d("XSDK", "customEvent called in AppLogAnalytics:"+eventName);
        JSONObject kvs = params != null ? params : new JSONObject();
        ConvertReportHelper.onEventV3(eventName, kvs);
    }

    /**
     * Maps pay type codes 1 to 7 to fixed channel strings, so 3 gives "weixin". Any other code,
     * for example 0 or 9, falls through the switch and returns "unknown".
     */
    private String getPayType(int payType){
        String ret = "unknown";
        switch (payType){
            case 1:{
                ret = "alipay";
                break;
            }
            case 2: {
                ret = "union";
                break;
            }
            case 3:{
                ret = "weixin";
                break;
            }
            case 4:{
                ret = "xcoin";
                break;
            }
            case 5:{
                ret ="appstore";
                break;
            }
            case 6:{
                ret ="weixin_h5";
                break;
            }
            case 7:{
                ret ="alipay_h5";
                break;
            }
        }
        return ret;
    }

    @Override
    public void init(Context context, UParams params) {
        try {
            Log.d("XSDK", "AppLogAnalytics init begin:");
            params.getString("UG_APPLOG_APP_ID");
            GlobalConfig.getInstance().getSubChannel();
            // The log flag comes from the plugin params and only controls BDConvert's own logging.
            boolean isDebug = params.getBoolean("UG_APPLOG_LOG_ENABLED"); // 调试开关
            BDConvertConfig config = new BDConvertConfig();
            config.setEnableLog(isDebug);
            // 设置回调 (这里的oaid可以使用本地缓存进行异步提供)
            if (!TextUtils.isEmpty(OAIDHelper.getCachedOAID())) {
                config.setCustomOaidCallback(new CustomOaidCallback() {
                    @Override
                    public String get() {
                        return OAIDHelper.getCachedOAID();
                    }
                });
            }
            // context is cast to Activity. If it is not one, the ClassCastException is caught
            // below and BDConvert is left uninitialised, but the lifecycle listener is still
            // registered.
            BDConvert.INSTANCE.init(UGApplicationWrapper.getCurrApplication(), config, (Activity) context);
            Log.d("XSDK", "AppLogAnalytics init end.");
        }catch (Exception ex){
            Log.e("XSDK", "AppLogAnalytics::init failed with exception:"+ex.getMessage(), ex);
            ex.printStackTrace();
        }
        // Registered outside the try, so it runs whether or not BDConvert init succeeded. The
        // class name is the listener key, and both callbacks only log.
        ActivityLifeCycleManager.getInstance().addListener(AppLogAnalytics.class.getName(), new ActivityLifeCycleWrapper(){
            @Override
            public void onResume(Activity activity) {
                Log.d("XSDK", "AppLogAnalytics::onResume");
            }

            @Override
            public void onPause(Activity activity) {
                Log.d("XSDK", "AppLogAnalytics::onPause");
            }
        });
    }

    @Override
    public void onInitBegin() {
        customEvent("ug_event_init_begin", null);
    }

    @Override
    public void onInitSuc() {
        customEvent("ug_event_init_suc", null);
    }

    @Override
    public void onLoginBegin() {
        customEvent("ug_event_login_begin", null);
    }

    @Override
    public void onLogin(int loginType, UUser user, boolean isSuc) {
        // A failed login sends nothing; only a successful one produces an event.
        if (isSuc) {
            customEvent("ug_event_login_suc", null);
        }
    }

    @Override
    public void onRegister(int registerType, UUser user, boolean isSuc) {
        String name = "unknown";
        // Register codes 1, 2, 3, 4, 6 and 8 have names, so 8 becomes "qq", while 5, 7 and any
        // other value report as "unknown". The name and the success flag go through the dedicated
        // register call, so failed registrations are reported too.
        switch (registerType){
            case 1:{
                name = "username";
                break;
            }
            case 2:{
                name = "phone";
                break;
            }
            case 3:{
                name = "silent";
                break;
            }
            case 4:{
                name = "wechat";
                break;
            }
            case 8:{
                name = "qq";
                break;
            }
            case 6:{
                name = "taptap";
                break;
            }
        }
        Log.d("XSDK","onRegister called in AppLogAnalytics");
        ConvertReportHelper.onEventRegister(name, isSuc);
    }

    @Override
    public void onCreateRole(URoleData roleData) {
        JSONObject params = new JSONObject();
        // A JSONException from put is printed, and the event is still sent with whatever keys were
        // added before it.
        try{
            params.put("roleID", roleData.getRoleID());
            params.put("serverID", roleData.getServerID());
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        customEvent("ug_event_create_role", params);
    }

    @Override
    public void onEnterGame(URoleData roleData) {
        JSONObject params = new JSONObject();
        try{
            params.put("roleID", roleData.getRoleID());
            params.put("serverID", roleData.getServerID());
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        customEvent("ug_event_enter_game", params);
    }

    @Override
    public void onLevelUp(URoleData roleData) {
        JSONObject params = new JSONObject();
        try{
            params.put("roleID", roleData.getRoleID());
            params.put("serverID", roleData.getServerID());
            // Sends the same role keys as create role and enter game, plus the level.
            params.put("level", roleData.getRoleLevel());
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        customEvent("ug_event_level_up", params);
    }

    @Override
    public void onPurchaseBegin(UOrder order) {
        JSONObject params = new JSONObject();
        try{
            params.put("productID", order.getProductID());
            params.put("productName", order.getProductName());
            params.put("productDesc", order.getProductDesc());
            // price is sent as the order holds it, while onPurchase divides it by 100. The count
            // and currency are fixed values.
            params.put("price", order.getPrice());
            params.put("count", 1);
            params.put("currency", "CNY");
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        customEvent("ug_event_pay_begin", params);
    }

    @Override
    public void onPurchase(UOrder order) {
        // Purchases are dropped when the local config "ug.analytics.gravityengine.yanlianmode"
        // equals "true" in any letter case. A missing value gives null, equalsIgnoreCase returns
        // false, and the purchase is reported.
        if ("true".equalsIgnoreCase(GlobalConfig.getInstance()
                .getLocalConfig("ug.analytics.gravityengine.yanlianmode"))) {
            android.util.Log.d("XSDK", "yanlian mode is open. AppLogAnalytics just ignored onPurchase event.");
            return;
        }
        Log.d("XSDK","onPurchase called in AppLogAnalytics");
        int count = 1;
        // Integer division drops the remainder, so a price of 650 reports 6 and any price under
        // 100 reports 0.
        int price = order.getPrice() / 100;
        // Reports one item at the divided price, with the mapped pay type string and a "¥" symbol.
        ConvertReportHelper.onEventPurchase("game_pay", order.getProductName(), order.getProductID(), count, getPayType(order.getPayType()), "¥", true, price);
    }

    @Override
    public void onCompleteTutorial(int step, String stepDesc) {

    }

    @Override
    public void onCustomEvent(String eventName, Map<String, Object> customData) {
        JSONObject eventParams = new JSONObject();
        // A null or empty map skips the copy, and the event is still sent with an empty payload.
        // Each entry is put on its own, so one rejected key does not stop the rest.
        if(customData != null && customData.size()>0){
            Iterator<String> keyIterator = customData.keySet().iterator();
            String key = null;
            while(keyIterator.hasNext()){
                key = keyIterator.next();
                try {
                    eventParams.put(key, customData.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        customEvent(eventName, eventParams);
    }
}
