/*
 * Lets a user log in with a phone number and an SMS code. The send button requests a code, and the
 * continue button passes both entered values to IPhoneSmsLoginFlowCallback, which performs the
 * login itself. After a successful send, appendTimeDelay disables the send button and registers a
 * GlobalTimer task under "phone_sms_code". Its listener rewrites the button text on each change
 * and re-enables the button when time runs out. onResume looks up the same key, so a countdown
 * started earlier, here or by PhoneNumInputFragment, is resumed with its remaining seconds.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.GlobalTimer;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.ui.widgets.ExtendEditText;

/**
 * 功能描述:手机短信登陆方式
 **/
public class PhoneSmsLoginFragment extends BaseFragment {
    private ExtendEditText txtPhoneNum;
    private ExtendEditText txtSmsCode;

    /**
     * Clickable TextView used as the send button; its enabled state and text follow the countdown.
     */
    private TextView btnSendSMS;
    private Button continueButton;

    private IPhoneSmsLoginFlowCallback flowCallback;

    public interface IPhoneSmsLoginFlowCallback {
        void onPhoneSmsLoginContinue(String phoneNum, String smsCode);
        void onFromPhoneSmsLoginBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtils.getResourceID(activity,"R.layout.ug_phone_sms_login_view"), container,false);
        LinearLayout btnBack = ResourceUtils.getViewByParent(root,"R.id.ug_login_back");
        btnBack.setClickable(true);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flowCallback != null){
                    flowCallback.onFromPhoneSmsLoginBack();
                }
            }
        });
        txtPhoneNum = ResourceUtils.getViewByParent(root,"R.id.ug_phone_num");
        txtSmsCode = ResourceUtils.getViewByParent(root,"R.id.ug_phone_code");
        btnSendSMS = ResourceUtils.getViewByParent(root,"R.id.ug_phone_send_sms");
        btnSendSMS.setClickable(true);
        continueButton = ResourceUtils.getViewByParent(root,"R.id.ug_login_ok");
        btnSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Sends whatever the phone field holds; during a countdown the disabled state
                    // set by appendTimeDelay keeps this click from firing.
                    doSendSMSCode();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be filled, phone first, so one click shows at most one prompt.
                if(UGActivityHelper.checkEmpty(activity,txtPhoneNum,"R.string.ug_phone_empty")){
                    return;
                }
                if(UGActivityHelper.checkEmpty(activity,txtSmsCode,"R.string.ug_code_empty")){
                    return;
                }

                if(flowCallback != null){
                    flowCallback.onPhoneSmsLoginContinue(txtPhoneNum.getText().toString(),txtSmsCode.getText().toString());
                }
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        // Restores a running countdown: with 37 seconds left, the button is disabled, shows 37 in
        // the ug_send_sms_time pattern, and appendTimeDelay(37) calls delayRun for the key again
        // with a listener bound to this fragment's button.
        GlobalTimer.TDelayTask task = GlobalTimer.getInstance().getTask("phone_sms_code");
        if(task != null){
            // 恢复时间
            btnSendSMS.setEnabled(false);
            btnSendSMS.setText(String.format(ResourceUtils.getString(activity,"R.string.ug_send_sms_time"),task.getLeftSecs()));
            appendTimeDelay(task.getLeftSecs());
        }
        super.onResume();
    }

    public void setFlowCallback(IPhoneSmsLoginFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    private void doSendSMSCode() {
            showLoading();
        // Passes 0 as the first argument where the find-password screen passes 1; the phone text
        // is read at send time.
        UserApi.sendSMSCode(0,txtPhoneNum.getText().toString(), new IApiListener() {
            @Override
            public void onFailed(int code, final String msg) {
                Log.e("XSDK","sms code send failed. code:"+code+"; msg:"+msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess(Object object) {
                Log.d("XSDK","sdk sms code send success");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    // The 60-second lockout starts only after the server accepts the send; on
                    // failure the button stays enabled.
                    appendTimeDelay(60);
                    ResourceUtils.showTip(activity,"R.string.ug_code_sent");
                }
            });
            }
        });
    }


    private void appendTimeDelay(int time){
        if(btnSendSMS != null){
            // Disabled immediately rather than on the first timer update, so a second tap cannot
            // get in before the timer reports.
            btnSendSMS.setEnabled(false);
        }
        GlobalTimer.getInstance().delayRun("phone_sms_code", time, new GlobalTimer.TTimerListener() {
            @Override
            public void onLeftTimeChanged(final GlobalTimer.TDelayTask task) {
                // Timer updates are posted to the UI thread before the button changes; with no
                // activity the update is skipped.
                if(activity != null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(btnSendSMS != null){
                                btnSendSMS.setText(String.format(ResourceUtils.getString(activity,"R.string.ug_send_sms_time"),task.getLeftSecs()));
                            }
                        }
                    });
                }
            }

            @Override
            public void onTimeOver() {
                if(activity != null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(btnSendSMS != null){
                                // When the countdown ends the button becomes usable again and
                                // reads ug_resend_sms instead of its first label.
                                btnSendSMS.setEnabled(true);
                                btnSendSMS.setText(ResourceUtils.getString(activity,"R.string.ug_resend_sms"));
                            }
                        }
                    });
                }
            }
        });
    }


}
