/*
 * Drives one in-game purchase at a time. pay validates the order, records it as the current order,
 * and shows any pending notice. After the notice step ends it runs the age-limit check, and only
 * if payment is allowed does doPay either create a sandbox order directly or open PayActivity. The
 * public onPay* methods report the outcome for the current order and then clear it, which ends the
 * busy window used to drop repeated calls.
 */
package com.game.sdk.service.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.PayApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.UOrderResult;
import com.game.sdk.data.UUser;
import com.game.sdk.service.idcard.AgeLimitManager;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.service.notice.NoticeManager;
import com.game.sdk.ui.activities.PayActivity;
import com.game.sdk.ui.utils.UGLoadingUtils;
import com.game.sdk.utils.DeviceUtils;

public class PayManager {
    private static PayManager instance;

    public static PayManager getInstance(){
        if(instance == null){
            instance = new PayManager();
        }
        return instance;
    }

    private IPayListener listener;
    private long lastOpTime;
    private UOrder currPayingOrder;

    private PayManager(){

    }

    /**
     * Each outcome method reports currPayingOrder to the listener and then clears it, so a second
     * call reports null.
     */
    public void onPayCancel(){
        if(listener != null){
            listener.onPayCanceled(currPayingOrder);
        }
        currPayingOrder = null;
    }

    /**
     * The code argument is not passed on; the listener receives only the order and message.
     */
    public void onPayFailed(int code, String msg){
        if(listener != null){
            listener.onPayFailed(currPayingOrder, msg);
        }
        currPayingOrder = null;
    }

    public void onPaySuccess(){
        if(listener != null){
            listener.onPaySuccess(currPayingOrder);
        }
        currPayingOrder = null;
    }

    /**
     * Rejects a null Activity or order, a price whose integer part is not positive, or an empty
     * product id, product name, server id or role id. It reports "params error" to the given
     * listener and leaves the stored listener unchanged.
     */
    public void pay(final Activity context, final UOrder order, IPayListener listener){
        if(context == null || order == null ||
                order.getPrice().intValue() <= 0 || TextUtils.isEmpty(order.getProductID()) ||
                TextUtils.isEmpty(order.getProductName()) ||
                TextUtils.isEmpty(order.getServerID()) ||
                TextUtils.isEmpty(order.getRoleID())){
            ResourceUtils.showTip(context, ResourceUtils.getString(context, "R.string.ug_params_invalid"));
            if(listener != null){
                listener.onPayFailed(order, "params error");
            }
            return;
        }

        // 判断当前是否正在付款
        if(currPayingOrder != null){
            // 两秒内的重复调用直接忽略
            if(System.currentTimeMillis() - lastOpTime < 2 * 1000){
                Log.w("XSDK", "now is paying. just ignore");

                return;
            }
        }

        currPayingOrder = order;
        this.listener = listener;

        lastOpTime = System.currentTimeMillis();

        // 公告在充值过程中也要显示一次
        NoticeManager.getInstance().checkAndShowNotice(context, 3, new NoticeManager.INoticeCallback() {
            @Override
            public void onNoticeClosed() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkAgeLimitBeforePay(context, order);
                    }
                });
            }
        });


    }

    // 只在支付前检测一次
    private void checkAgeLimitBeforePay(final Activity context, final UOrder order) {
        // The result is applied on the UI thread. A refusal goes through onPayCancel, so the
        // listener sees a cancel and the current order is cleared.
        AgeLimitManager.getInstance().checkAgeLimitBeforePay(order, new AgeLimitManager.IPayCheckListener() {
            @Override
            public void onCheckResult(boolean canPay) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 如果可以支付
                        if(canPay){
                            doPay(context, order);
                        }else{
                            Log.e("XSDK", "pay canceled by id card limit system");
                            onPayCancel();
                        }
                    }
                });

            }
        });
    }

    private void doPay(final Activity context, final UOrder order){
        // Sandbox mode needs a logged-in user; without one the payment is reported as cancelled.
        if(GlobalConfig.getInstance().isSandboxPay()){// 沙盒支付
            final UUser user = LoginManager.getInstance().getCurrLoginUser();
            if(user == null){
                Log.e("XSDK", "createOrder failed. the user is null. user not login?");
                onPayCancel();
                return;
            }
            UGLoadingUtils.showCustomLoading(context,
                    ResourceUtils.getString(context, "R.string.ug_rn_tip_for_sandbox_loading"));
            // The sandbox order uses pay type 0 and two zero long arguments. Success is reported
            // as soon as the server creates the order, with no payment screen.
            order.setPayType(0);
            PayApi.createOrder(order, user.getUid(), DeviceUtils.getDeviceID(context),
                    0L, 0L, new IApiListener<UOrderResult>() {
                        @Override
                        public void onFailed(int code, String msg) {
                            Log.e("XSDK", "sandbox pay failed. createOrder failed. code:" + code + ";msg:" + msg);
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UGLoadingUtils.hideCustomLoading();
                                    ResourceUtils.showTip(context, "R.string.ug_rn_tip_for_sandbox_failed");
                                    onPayFailed(1, "create order failed");
                                }
                            });

                        }

                        @Override
                        public void onSuccess(final UOrderResult orderResult) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UGLoadingUtils.hideCustomLoading();
                                    Log.d("XSDK", "create order for sandbox success.");
                                    order.setOrderResult(orderResult);
                                    ResourceUtils.showTip(context, "R.string.ug_rn_tip_for_sandbox_suc");
                                    onPaySuccess();
                                }
                            });
                        }
                    });

        }else{// 正常支付
            // The order travels as an intent extra. This branch reports no outcome itself, so
            // currPayingOrder stays set until an onPay* method is called.
            Intent intent = new Intent(context, PayActivity.class);
            intent.putExtra("order", order);
            context.startActivity(intent);
        }
    }

}
