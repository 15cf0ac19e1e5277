/*
 * Hosts payment for one order passed in the launching intent, switching between a payment
 * fragment, a help fragment and a result fragment. onPayBegin records the pay type and order
 * result and may push the result screen, where the user completes, retries, cancels or asks for
 * help. Completing runs checkOrder, which queries the order status and ends in success or failure.
 * Success, failure and cancel paths each finish the activity and report to PayManager. For pay
 * type 3, returning to the activity before the result screen was shown counts as cancellation.
 */
package com.game.sdk.ui.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.PayApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.UOrderQueryResult;
import com.game.sdk.data.UOrderResult;
import com.game.sdk.data.UUser;
import com.game.sdk.plugin.analytics.UGAnalytics;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.service.pay.PayManager;
import com.game.sdk.ui.activities.fragments.CommonPayFragment;
import com.game.sdk.ui.activities.fragments.PayFragment;
import com.game.sdk.ui.activities.fragments.PayResultFragment;
import com.game.sdk.ui.activities.fragments.PayWithCoinFragment;
import com.game.sdk.ui.activities.fragments.UserHelpFragment;
import com.game.sdk.ui.base.BaseFragmentActivity;

public class PayActivity extends BaseFragmentActivity
        implements CommonPayFragment.IPayFlowCallback,
        UserHelpFragment.IUserHelpFlowCallback,
        PayResultFragment.IPayResultFlowCallback
{
    private UOrder order;
    private CommonPayFragment payFragment;
    private UserHelpFragment helpFragment;
    private PayResultFragment resultFragment;

    /**
     * isPayBegin and currPayType are set by onPayBegin and read by onResume to decide whether
     * returning counts as cancellation.
     */
    private volatile boolean isPayBegin = false;
    private volatile int currPayType = 0;
    /**
     * True once the result screen has been pushed for the current payment; reset on each
     * onPayBegin.
     */
    private boolean payResultShowed = false;

    /**
     * Order result from the latest onPayBegin. checkOrder needs its order ID and fails the payment
     * while it is null.
     */
    private UOrderResult orderResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if(GlobalConfig.getInstance().isOrientationLandscape())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        super.onCreate(savedInstanceState);

        order = (UOrder) getIntent().getSerializableExtra("order");

        // Created from PayFragment.class and held through the CommonPayFragment type.
        payFragment = findOrCreateFragment(PayFragment.class);
        helpFragment = findOrCreateFragment(UserHelpFragment.class);
        resultFragment = findOrCreateFragment(PayResultFragment.class);

        // The intent's order is given to the pay fragment on every creation, including recreation.
        payFragment.setOrder(order);

        // The pay screen is pushed only on first creation.
        if(null == savedInstanceState){
            doPay();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if(fragment instanceof PayFragment){
            ((PayFragment) fragment).setFlowCallback(this);
        }else if(fragment instanceof PayWithCoinFragment){
            ((PayWithCoinFragment) fragment).setFlowCallback(this);
        }else if(fragment instanceof UserHelpFragment){
            ((UserHelpFragment) fragment).setFlowCallback(this);
        }else if(fragment instanceof PayResultFragment){
            ((PayResultFragment) fragment).setFlowCallback(this);
        }
    }

    private void doPay(){
        push(payFragment);
    }

    private void doPayCancel(){
        // The tip uses the application context because the activity finishes on the next line.
        ResourceUtils.showTip(UGApplicationWrapper.getCurrApplication(), "R.string.ug_pay_cancel");

        finish();
        PayManager.getInstance().onPayCancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("XSDK", "onPause called in PayActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("XSDK", "onResume called in PayActivity");

        // On the first resume isPayBegin is still false, so nothing happens. Example: pay type 3
        // begun without needShow, the user leaves and comes back, and this finishes and reports
        // cancel. Once the result screen is shown, its buttons decide instead.
        if(isPayBegin && currPayType == 3 && !payResultShowed){
            //H5支付且未显示支付结果界面时，返回即视为取消支付
            finish();
            PayManager.getInstance().onPayCancel();
        }
    }

    @Override
    public void onHelpBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onPayBegin(int payType, UOrderResult payOrderResult, boolean needShow) {
        isPayBegin = true;
        currPayType = payType;
        orderResult = payOrderResult;
        // Reset for each payment, so a new begin without needShow can again be cancelled by
        // returning.
        payResultShowed = false;

        // Attached to the order before the purchase-begin analytics call, and kept in orderResult
        // for checkOrder.
        order.setOrderResult(payOrderResult);
        UGAnalytics.getInstance().onPurchaseBegin(order);

        if(needShow){
            //弹出充值结果界面
            payResultShowed = true;

            push(resultFragment);
        }
    }

    @Override
    public void onPayCancel() {
        doPayCancel();
    }

    @Override
    public void onPayNeedHelp() {
        push(helpFragment);
    }

    @Override
    public void onPaySuccess() {
        ResourceUtils.showTip(UGApplicationWrapper.getCurrApplication(), "R.string.ug_pay_success");

        finish();
        PayManager.getInstance().onPaySuccess();

        //notify about success purchase
        UGAnalytics.getInstance().onPurchase(order);
    }

    @Override
    public void onPayFailed(String msg) {
        ResourceUtils.showTip(UGApplicationWrapper.getCurrApplication(), "R.string.ug_pay_failed");

        finish();
        // Failures are reported to PayManager with code -1 and the given message.
        PayManager.getInstance().onPayFailed(-1,msg);
    }

    /**
     * h5支付完成后查询订单状态
     */
    public void checkOrder(){
        // A missing user or order result fails the payment at once, without any request.
        UUser user = LoginManager.getInstance().getCurrLoginUser();
        if(null == user){
            Log.e("XSDK","checkOrder failed. user is not exists. not login ? ");
            onPayFailed("user not login");
            return;
        }

        if(null == orderResult){
            Log.e("XSDK","checkOrder failed. orderResult is null. create order failed?");
            onPayFailed("order create failed. order result is null");
            return;
        }

        Log.d("XSDK","h5 pay begin check order for game charge...");
        showLoading();

        PayApi.queryOrder(user.getUid(), orderResult.getOrderID(),
                new IApiListener<UOrderQueryResult>() {
                    @Override
                    public void onSuccess(final UOrderQueryResult data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();

                                // Only status 3 counts as paid; any other status is reported as a
                                // failure with a fixed message.
                                if(data.getStatus() == 3){
                                    onPaySuccess();
                                }else{
                                    onPayFailed("order check result: not success");
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(int errCode, final String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // A failed query also ends the payment as failed, using the
                                // message from the failed request.
                                onPayFailed(msg);
                            }
                        });
                    }
                });
    }

    @Override
    public void onPayResultNeedHelp() {
        Log.d("XSDK","onPayResultNeedHelp called in PayActivity");
        onPayNeedHelp();
    }

    @Override
    public void onPayResultCancel() {
        Log.d("XSDK","onPayResultCancel called in PayActivity");
        onPayCancel();
    }

    @Override
    public void onPayResultRetry() {
        Log.d("XSDK","onPayResultRetry called in PayActivity");
        // Retry pops the result screen, returning to the screen beneath it.
        fragmentManager.popBackStack();
    }

    @Override
    public void onPayResultComplete() {
        Log.d("XSDK","onPayResultComplete called in PayActivity");
        checkOrder();
    }
}
