/*
 * Reports the same IAnalytics callbacks to the GDTAction SDK. init starts GDTAction with an action
 * set id and secret key from the params plus the sub-channel. It then asks for phone-state and
 * storage permissions and logs START_APP once the request resolves, whatever the outcome. Login,
 * register, role creation, level-up and purchase go through the dedicated ActionUtils calls. The
 * init, login-begin, enter-game and custom events go through customEvent as named actions with
 * optional JSON.
 */
package com.game.sdk.plugin.analytics.gdt;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.permission.IPermissionResultListener;
import com.game.sdk.common.permission.UGPermission;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.UParams;
import com.game.sdk.data.URoleData;
import com.game.sdk.data.UUser;
import com.game.sdk.plugin.analytics.IAnalytics;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GDTAnalytics implements IAnalytics{
    /**
     * Set true only after GDTAction.init and start have both returned without throwing.
     */
    private boolean inited;
    private boolean started;
    /**
     * Request code handed to UGPermission along with this plugin's permission request.
     */
    private final int P_REQ_CODE = 20250305;
    private WeakReference<Activity> currActivity;

    public GDTAnalytics(){
        inited = false;
        started = false;
    }

    /**
     * Codes 1 to 7 map to channel strings, so 7 gives "alipay_h5". Every other code gives
     * "unknown".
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

    /**
     * params may be null, as the lifecycle events pass it. An exception from logAction is printed
     * and swallowed, so a reporting failure does not reach the caller.
     */
    public void customEvent(String eventName, JSONObject params){
        try{
            GDTAction.logAction(eventName, params);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void init(Context context, UParams params) {
        try{
            String actionSetId;
            Log.d("XSDK","GDTAnalytics init begin:");
            actionSetId = params.getString("GDT_ACTION_SET_ID");
            String secretKey = params.getString("GDT_SECRET_KEY");
            // Concatenating with "" turns the sub-channel into a String whatever type
            // getSubChannel returns, and a null object becomes "null".
            String channelId = "" + GlobalConfig.getInstance().getSubChannel();
            GDTAction.init(UGApplicationWrapper.getCurrApplication(), actionSetId, secretKey, channelId);
            // start is called after init, and inited is set only once both have returned.
            GDTAction.start();
            Log.d("XSDK","GDTAnalytics init end.");
            inited = true;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // This call is outside the try, so permissions are requested even if GDTAction failed to
        // start. context must be an Activity, or the cast throws here to the caller.
        reqPermissions((Activity)context, params);
    }

    private void reqPermissions(Activity activity, UParams params){
        Log.d("XSDK", "begin request permissions in GDT...");
        // 开始请求用户授权
        UGPermission.getInstance().requestPermissions(activity, P_REQ_CODE,
                new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new IPermissionResultListener() {
                    @Override
                    public void onPermissionSuccess() {
                        Log.d("XSDK", "permission request success in GDTAnalytics");
                        GDTAction.logAction("START_APP");
                    }

                    @Override
                    public void onPermissionFailed(String[] requestedPermissions, String[] grantedPermissions) {
                        Log.d("XSDK", "permission request failed in GDTAnalytics");
                        GDTAction.logAction("START_APP");
                    }

                    @Override
                    public void onPermissionCanceled() {
                        Log.d("XSDK", "permission request canceled in GDTAnalytics");
                        GDTAction.logAction("START_APP");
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
        String name = "unknown";
        // For login only codes 1 to 3 are named; every other code reports as "unknown".
        switch (loginType){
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
        }
        // The user id is set before the login action, so it is in place when ActionUtils reports
        // it. This also runs for failed logins.
        GDTAction.setUserUniqueId(user.getUid());
        ActionUtils.onLogin(name, isSuc);
    }

    @Override
    public void onRegister(int registerType, UUser user, boolean isSuc) {
        String name = "unknown";
        // Codes 1, 2, 3, 4, 6 and 8 are named, so 6 gives "taptap", while 5, 7 and anything else
        // give "unknown".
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
            case 6:{
                name = "taptap";
                break;
            }
            case 8:{
                name = "qq";
                break;
            }
        }
        GDTAction.setUserUniqueId(user.getUid());
        ActionUtils.onRegister(name, isSuc);
    }

    @Override
    public void onCreateRole(URoleData roleData) {
        // Only the role id is passed; no server id is sent for role creation.
        ActionUtils.onCreateRole(roleData.getRoleID());
    }

    @Override
    public void onEnterGame(URoleData roleData) {
        // Entering the game has no ActionUtils call here. It goes out as a named custom action
        // carrying the role and server ids.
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
        ActionUtils.onUpdateLevel(Integer.valueOf(roleData.getRoleLevel()));
    }

    @Override
    public void onPurchaseBegin(UOrder order) {
        // Checkout is reported as a single "game_pay" item in CNY, with the fixed literal flags
        // shown.
        ActionUtils.onCheckout("game_pay", order.getProductName(), order.getProductID(),
                1, false, "", "CNY", true);
    }

    @Override
    public void onPurchase(UOrder order) {
        // The purchase is dropped when the local config "ug.analytics.gravityengine.yanlianmode"
        // is "true" in any letter case. A missing value gives null, so the purchase goes through.
        if ("true".equalsIgnoreCase(GlobalConfig.getInstance()
                .getLocalConfig("ug.analytics.gravityengine.yanlianmode"))) {
            android.util.Log.d("XSDK", "yanlian mode is open. GDTAnalytics just ignored onPurchase event.");
            return;
        }
        // The price is passed as the order holds it, without dividing, together with a count of 1
        // and the mapped pay type.
        ActionUtils.onPurchase("game_pay", order.getProductName(), order.getProductID(),
                1, getPayType(order.getPayType()), "CNY", order.getPrice(), true);
    }

    @Override
    public void onCompleteTutorial(int step, String stepDesc) {

    }

    @Override
    public void onCustomEvent(String eventName, Map<String, Object> customData) {
        JSONObject eventParams = new JSONObject();
        // Null or empty data sends the action with an empty JSONObject. A put that throws only
        // skips that one entry.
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
