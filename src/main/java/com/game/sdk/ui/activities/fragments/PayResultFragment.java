/*
 * Shows the outcome screen of a payment and turns each of its four controls into one call on a
 * flow callback: the close area cancels, the help text asks for help, the OK button completes and
 * the retry area retries. The owner supplies the callback through setFlowCallback. Until then, or
 * if it is set to null, every tap is ignored, because each listener checks for null before
 * calling.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UOrder;
import com.game.sdk.ui.base.BaseFragment;

public class PayResultFragment extends BaseFragment{
    protected UOrder order;
    protected IPayResultFlowCallback flowCallback;
    /**
     * Receives the screen's user choices; each tap calls exactly one of these methods, chosen only
     * by which control was tapped.
     */
    public interface IPayResultFlowCallback{
        void onPayResultComplete();
        void onPayResultNeedHelp();
        void onPayResultCancel();
        void onPayResultRetry();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState){
        // The layout and views are looked up by name strings through ResourceUtils, so these names
        // must match the ones used in the layout resources.
        View rootView = inflater.inflate(ResourceUtils.getResourceID(activity,"R.layout.ug_pay_result_view"),container,false);
        LinearLayout layoutClose = ResourceUtils.getViewByParent(rootView,"R.id.ug_btn_close");
        layoutClose.setClickable(true);
        layoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onPayResultCancel();
                }
            }
        });

        final TextView txtHelp = ResourceUtils.getViewByParent(rootView,"R.id.ug_pay_help");
        txtHelp.setClickable(true);
        txtHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onPayResultNeedHelp();
                }
            }
        });

        Button btnOK = ResourceUtils.getViewByParent(rootView,"R.id.ug_pay_result_ok");
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onPayResultComplete();
                }
            }
        });

        LinearLayout btnRetry = ResourceUtils.getViewByParent(rootView,"R.id.ug_pay_result_retry");
        btnRetry.setClickable(true);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onPayResultRetry();
                }
            }
        });
        return rootView;
    }

    /**
     * The click listeners read this field when tapped rather than when created, so it can be set
     * before or after onCreateView.
     */
    public void setFlowCallback(IPayResultFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }
}
