/*
 * Reuses WXEntryActivity's lifecycle and its finishing, replacing only the two routing steps so
 * that both the intent and the response go to WXAppPayPlugin instead of a login plugin.
 */
package com.game.sdk.wxapi;

import android.content.Intent;

import com.game.sdk.service.pay.weixin.app.WXAppPayPlugin;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Started by WeChat as &lt;app package&gt;.wxapi.WXPayEntryActivity with its pay answer: hands the
 * intent to WXAppPayPlugin, then finishes.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    protected boolean handle(Intent intent) {
        return WXAppPayPlugin.getInstance().handleIntent(intent, this);
    }

    @Override
    protected void answer(BaseResp baseResp) {
        WXAppPayPlugin.getInstance().onResp(baseResp);
    }
}
