/*
 * Forwards analytics hooks to the TapTap SDK. init keeps a weak context, onInitSuc initializes the
 * TapTap SDK through TapLoginPlugin on the UI thread, onLogin sets the TapTap user id and
 * onPurchase logs a purchase event. The remaining hooks are empty. Because that setup marks
 * TapLoginPlugin as initialized, its later logins skip re-initialization.
 */
package com.game.sdk.service.login.taptap;

import android.app.Activity;
import android.content.Context;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.UParams;
import com.game.sdk.data.URoleData;
import com.game.sdk.data.UUser;
import com.game.sdk.plugin.analytics.IAnalytics;
import com.taptap.sdk.core.TapTapEvent;
import com.taptap.sdk.core.TapTapPurchasedEvent;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class TapAnalytics implements IAnalytics {

    /**
     * Weak so holding it does not keep the context alive; onInitSuc returns early if it is gone.
     */
    private WeakReference<Context> contextRef ;
    @Override
    public void init(Context context, UParams params) {
        this.contextRef = new WeakReference<Context>(context);
    }

    @Override
    public void onInitBegin() {

    }

    @Override
    public void onInitSuc() {
        Log.d("XSDK", "TapAnalytics init begin:");
        if (contextRef == null || contextRef.get() == null) {
            Log.e("XSDK", "TapAnalytics init failed. context is null");
            return;
        }
        // The context passed to init must be an Activity, otherwise this cast throws
        // ClassCastException.
        final Activity activity = (Activity) contextRef.get();

        ResourceUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                TapLoginPlugin.getInstance().init(activity);
            }
        });
    }

    @Override
    public void onLoginBegin() {

    }

    @Override
    public void onLogin(int loginType, UUser user, boolean isSuc) {
        // The user id is set whatever isSuc says, with an empty property object.
        Log.d("XSDK","onLogin called in TapAnalytics.");
        // user must be non-null. No extra user properties are sent.
        TapTapEvent.setUserId(user.getUid(),new JSONObject());
    }

    @Override
    public void onRegister(int registerType, UUser user, boolean isSuc) {

    }

    @Override
    public void onPurchaseBegin(UOrder uOrder) {

    }

    @Override
    public void onPurchase(UOrder uOrder) {
        Log.d("XSDK","onPurchase called in TapAnalytics.");
        // When the local config value equals "true", ignoring case, purchase reporting is skipped;
        // any other value, or none, keeps it on.
        if ("true"
                .equalsIgnoreCase(GlobalConfig.getInstance().getLocalConfig("ug.analytics.gravityengine.yanlianmode"))) {
            android.util.Log.d("XSDK", "yanlian mode is open. TapAnalytics just ignored onPurchase event.");
            return;
        }

        // The price goes through intValue, so any fractional part is dropped, and the currency is
        // fixed to "CNY"; for example pay type 3 is reported as "weixin".
        TapTapEvent.logPurchasedEvent(new TapTapPurchasedEvent(uOrder.getOrderResult().getOrderID(),
                uOrder.getProductName(), uOrder.getPrice().intValue(), "CNY", getPayType(uOrder.getPayType()) , new JSONObject()));
    }

    /**
     * Maps the numeric pay type to a name, e.g. 6 gives "weixin_h5" and any value outside 1 to 7
     * gives "unknown".
     */
    private String getPayType(int payType) {
        String payTypeStr;
        switch (payType){
            case 1:
                payTypeStr = "alipay";
                break;
            case 3:
                payTypeStr = "weixin";
                break;
            case 6:
                payTypeStr = "weixin_h5";
                break;
            case 7:
                payTypeStr = "alipay_h5";
                break;
            case 2:
                payTypeStr = "union";
                break;
            case 4:
                payTypeStr = "xcoin";
                break;
            case 5:
                payTypeStr = "appstore";
                break;
            default:
                payTypeStr = "unknown";
        }
        return payTypeStr;
    }

    @Override
    public void onEnterGame(URoleData gameRole) {

    }

    @Override
    public void onCreateRole(URoleData gameRole) {


    }

    @Override
    public void onCompleteTutorial(int step, String stepDesc) {

    }

    @Override
    public void onLevelUp(URoleData gameRole) {

    }

    @Override
    public void onCustomEvent(String key, Map<String, Object> attributes) {

    }
}
