/*
 * Receives the result WeChat sends back and routes it to the bind plugin or the login plugin,
 * according to WXLoginBase's current operation type. onCreate and onNewIntent pass the intent to
 * the chosen plugin's handleIntent with this activity as handler. A false result ends the activity
 * at once; otherwise the plugin calls back onReq or onResp, and both of those finish it. handle
 * and answer are the two steps a subclass replaces to serve another plugin.
 */
package com.game.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.game.sdk.service.login.weixin.WXBindPlugin;
import com.game.sdk.service.login.weixin.WXLoginBase;
import com.game.sdk.service.login.weixin.WXLoginPlugin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Started by WeChat as &lt;app package&gt;.wxapi.WXEntryActivity with its login or bind answer: hands the
 * intent to the plugin of the current operation, then finishes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Chosen again on each call from the current operation type; any type other than bind means
     * login.
     */
    private WXLoginBase plugin() {
        if (WXLoginBase.getOpType() == WXLoginBase.OP_TYPE_BIND) {
            return WXBindPlugin.getInstance();
        }
        return WXLoginPlugin.getInstance();
    }

    protected boolean handle(Intent intent) {
        return plugin().handleIntent(intent, this);
    }

    protected void answer(BaseResp baseResp) {
        plugin().onResp(baseResp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!handle(getIntent())) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery when the activity is reused.
        setIntent(intent);
        if (!handle(intent)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests are not served; the activity only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        answer(baseResp);
        finish();
    }
}
