/*
 * Drives a payment screen where coins can cover part or all of an order's price before the rest is
 * paid with a chosen pay method. onCreateView binds the views, shows the order price and starts
 * fetchPayInfo. onPayInfoFetched, given a non-null PayInfo, stores it, computes the coin share
 * through refreshCoin and selects the first pay method. Toggling the coin switch recomputes
 * costCoinNum and costPrice, and picking a method in the list dialog writes its id into the order.
 * Tapping pay sends the order with these two coin figures to PayApi.createOrder and, on success,
 * hands the result to callPayPlugin on the UI thread.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.PayApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.PayInfo;
import com.game.sdk.data.PayMethod;
import com.game.sdk.data.UOrderResult;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.ui.activities.dialog.PayListDialog;
import com.game.sdk.utils.DeviceUtils;

import java.text.DecimalFormat;

public class PayWithCoinFragment extends CommonPayFragment{
    /**
     * Prices are held as integer cents and shown with two decimals, e.g. 1005 cents -> 1005/100 =
     * 10.05 -> "¥ 10.05".
     */
    private DecimalFormat df  = new DecimalFormat("0.00");
    TextView txtPayPrice;
    TextView txtTotalPayPrice;
    ImageView imgPayMethodIcon;
    TextView txtPayMethodName;
    TextView txtCoinLeft;
    TextView txtCoinCost;
    Switch btnCoinSwitch;

    /**
     * Stays null until pay info with a non-empty method list arrives; while null, showPayList
     * refuses to open the dialog.
     */
    private PayMethod currPayMethod;

    private long costPrice; // amount paid with coins
    /**
     * Coins sent with the order; refreshCoin resets it and costPrice to 0 when there are no coins
     * or the switch is off, so an order placed with the switch off carries no coins.
     */
    private long costCoinNum;

    private PayInfo payInfo;

    /**
     * Makes method current, shows its icon and name, and writes its id into the order as pay type
     * so the next createOrder uses it. The icon is found by appending the method's code to
     * "R.drawable.ug_icon_", so each method code needs a drawable of that name.
     */
    private void refreshCurrPayMethod(PayMethod method){
        currPayMethod = method;
        imgPayMethodIcon.setVisibility(View.VISIBLE);
        imgPayMethodIcon.setImageResource(ResourceUtils.getResourceID(activity,"R.drawable.ug_icon_"+currPayMethod.getMethod()));
        txtPayMethodName.setText(currPayMethod.getName());
        if (order != null){
            order.setPayType(currPayMethod.getId());
        }
    }

    private void refreshCoin(){
        // Before any PayInfo arrives, the balance counts as zero coins.
        long coinNum = payInfo != null ? payInfo.getCoin() : 0;
        // With no coins the switch is disabled and both coin figures are zeroed, so nothing is
        // deducted even if the switch was left checked.
        if (coinNum <= 0){
            costCoinNum = 0;
            costPrice = 0;

            btnCoinSwitch.setEnabled(false);
            txtCoinCost.setVisibility(View.GONE);
            txtCoinLeft.setVisibility(View.VISIBLE);
            txtCoinLeft.setText(String.format(ResourceUtils.getString(activity,"R.string.ug_pay_coin_left"),coinNum));
            return;
        }
        // coin enabled
        btnCoinSwitch.setEnabled(true);
        if (btnCoinSwitch.isChecked()){
            txtCoinLeft.setVisibility(View.GONE);
            txtCoinCost.setVisibility(View.VISIBLE);

            long leftMoney = coinNum;
            leftMoney *= 10;// 1 coin = 10 price units (cents)
            // Coins that fall short of the price are all spent: e.g. 50 coins -> 500 cents < price
            // 1005, so 50 coins cover 5.00 and the total shows 1005 - 500 = 505 -> "¥ 5.05".
            if (leftMoney < order.getPrice()){
                txtCoinCost.setText(String.format(ResourceUtils.getString(activity,"R.string.ug_pay_coin_cost"),
                        coinNum,df.format((double)leftMoney/100.d)));
                txtTotalPayPrice.setText("¥ "+df.format((double)(order.getPrice()-leftMoney) / 100d));
                costCoinNum = coinNum;
                costPrice = leftMoney;
            }else{
                // Coins cover the whole price, so only as many as needed are spent, rounded up to
                // a whole coin: price 1005 -> ceil(100.5) = 101 coins, costPrice 1005, total "¥
                // 0.00".
                double costCoinThisTime = Math.ceil((double)order.getPrice() / 10d);
                txtCoinCost.setText(String.format(ResourceUtils.getString(activity,"R.string.ug_pay_coin_cost"),
                        ((long)costCoinThisTime),df.format((double)order.getPrice()/100.d)));
                txtTotalPayPrice.setText("¥ 0.00");
                costCoinNum = (long)costCoinThisTime;
                costPrice = order.getPrice();
            }
        }else{
            // With the switch off, nothing comes from coins, so the total goes back to the full
            // order price.
            costPrice = 0;
            costCoinNum = 0;
            txtCoinCost.setVisibility(View.GONE);
            txtCoinLeft.setVisibility(View.VISIBLE);
            txtCoinLeft.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_pay_coin_left"), payInfo.getCoin()));
            txtTotalPayPrice.setText("¥ "+df.format((double)order.getPrice() / 100d));
        }
    }

    /**
     * Opens the method list only when a current method exists; a choice made in the dialog goes
     * through refreshCurrPayMethod.
     */
    private void showPayList(){
        if (currPayMethod == null){
            Log.e("XSDK","there is no valid pay methods");
            return;
        }
        PayListDialog.show(activity,
                payInfo.getMethods(),
                new PayListDialog.PayMethodChangedListener() {
                    @Override
                    public void onPayMethodChanged(PayMethod method) {
                        refreshCurrPayMethod(method);
                    }
                });
    }

    /**
     * Requires a logged-in user. Without one it logs and returns before showLoading, so no loading
     * indicator is left on screen.
     */
    private void createOrder(){
        UUser currUser = LoginManager.getInstance().getCurrLoginUser();
        if (currUser == null){
            Log.e("XSDK","createOrder failed. the user is null. user not login?");
            return;
        }
        showLoading();
        PayApi.createOrder(order,
                currUser.getUid(),
                DeviceUtils.getDeviceID(activity),
                costCoinNum,
                costPrice,
                new IApiListener<UOrderResult>() {
                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.e("XSDK","pay failed. createOrder failed. code:"+code+";msg:"+msg);
                        // Results are moved to the UI thread before touching the loading indicator
                        // or showing tips.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // Code 1 shows the message text as received; any other code shows
                                // the generic create-order-failed string. In both cases the flow
                                // is told the payment failed.
                                if (code == 1){
                                    ResourceUtils.showTip(activity,msg);
                                }else{
                                    ResourceUtils.showTip(activity,"R.string.ug_create_order_failed");
                                }
                                flowCallback.onPayFailed("create order failed");
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final UOrderResult createOrderResult) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                Log.d("XSDK","create order success. begin call pay plugin");
                                // The pay plugin receives both the local order and the result
                                // returned by order creation.
                                callPayPlugin(order,createOrderResult);
                            }
                        });
                    }
                });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState){
        View rootView = inflater.inflate(ResourceUtils.getResourceID(activity,"R.layout.ug_pay_view_with_coin"),container,false);
        LinearLayout layoutClose = ResourceUtils.getViewByParent(rootView,"R.id.ug_btn_close");
        layoutClose.setClickable(true);
        layoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null){
                    flowCallback.onPayCancel();
                }
            }
        });

        TextView txtHelp = ResourceUtils.getViewByParent(rootView,"R.id.ug_pay_help");
        txtHelp.setClickable(true);
        txtHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null){
                    flowCallback.onPayNeedHelp();
                }
            }
        });

        txtPayPrice = ResourceUtils.getViewByParent(rootView,"R.id.ug_pay_price");
        txtTotalPayPrice = ResourceUtils.getViewByParent(rootView,"R.id.ug_pay_total_price");
        if (order != null){
            txtPayPrice.setText("¥ "+df.format((double)order.getPrice() / 100d));
            txtTotalPayPrice.setText("¥ "+df.format((double)order.getPrice() / 100d));
        }

        imgPayMethodIcon = ResourceUtils.getViewByParent(rootView,"R.id.ug_pay_icon");
        txtPayMethodName = ResourceUtils.getViewByParent(rootView,"R.id.ug_pay_curr_method");

        txtCoinLeft = ResourceUtils.getViewByParent(rootView,"R.id.ug_coin_left");
        txtCoinCost = ResourceUtils.getViewByParent(rootView,"R.id.ug_coin_cost");

        btnCoinSwitch = ResourceUtils.getViewByParent(rootView,"R.id.ug_coin_cost_switch");
        // The switch is reset before its listener is attached, so this call does not run
        // refreshCoin while payInfo is still null; the coin text shows 0 until pay info arrives.
        btnCoinSwitch.setChecked(false);
        txtCoinCost.setVisibility(View.GONE);
        txtCoinLeft.setVisibility(View.VISIBLE);
        txtCoinLeft.setText(String.format(ResourceUtils.getString(activity,"R.string.ug_pay_coin_left"),"0"));

        btnCoinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshCoin();
            }
        });

        LinearLayout layoutPay = ResourceUtils.getViewByParent(rootView,"R.id.ug_pay_ok");
        layoutPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder();
            }
        });

        LinearLayout layoutOtherPay = ResourceUtils.getViewByParent(rootView,
                "R.id.ug_pay_method_switch");
        layoutOtherPay.setClickable(true);
        layoutOtherPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPayList();
            }
        });
        // Pay info is requested only after every view field is bound, so the views that
        // onPayInfoFetched writes to already exist.
        fetchPayInfo();
        return rootView;
    }

    @Override
    public void onOrderChanged(){
        if (txtPayPrice != null){
            txtPayPrice.setText("¥ "+df.format((double)order.getPrice() / 100d));
        }
        if (txtTotalPayPrice != null){
            txtTotalPayPrice.setText("¥ "+df.format((double)order.getPrice() / 100d));
        }
    }

    @Override
    public void onPayInfoFetched(PayInfo payInfo){
        // A null PayInfo is ignored, which keeps the previous PayInfo and coin figures.
        if (payInfo == null){
            return;
        }
        this.payInfo = payInfo;
        refreshCoin();
        // pay method list
        if ((payInfo.getMethods() != null) && (payInfo.getMethods().size() > 0)){
            refreshCurrPayMethod(payInfo.getMethods().get(0));
        }else{
            imgPayMethodIcon.setVisibility(View.GONE);
            txtPayMethodName.setText(ResourceUtils.getString(activity,"R.string.ug_no_pay_methods"));
        }
    }
}
