/*
 * Binds a phone number to the logged-in user using an SMS code. Sending a code calls
 * UserApi.sendCodeForNoneExistsPhoneNum and, on success, starts a 60-second countdown in the
 * shared GlobalTimer under the key "phone_sms_code". During the countdown the send button is
 * disabled and shows the seconds left. Because that timer is held by a singleton, onResume looks
 * up a running countdown and attaches this fragment's button to it again. The bind button checks
 * both fields and calls UserApi.bind; on success it clears the user's need-bind flag and reports
 * to the flow callback, and the close area reports cancel.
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
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.ui.widgets.ExtendEditText;

/**
 * 手机绑定Fragment
 */
public class PhoneBindFragment extends BaseFragment{
    /**
     * Set by the owner through setFlowCallback; while null, success and cancel are not reported.
     */
    private IPhoneBindFlowCallback flowCallback;
    private ExtendEditText txtPhoneNum;
    private ExtendEditText txtCode;
    /**
     * The send button also shows the countdown text.
     */
    private TextView btnSendSMS;

    public interface IPhoneBindFlowCallback{
        void onPhoneBindSuccess();
        void onPhoneBindCancel();
    }

    /**
     * Disables the send button and starts a countdown of delaySeconds under the fixed key. Each
     * tick sets the button text to the seconds left, and time-over enables it again with resend
     * text. Each listener returns when activity is null and posts its view changes to the UI
     * thread.
     */
    private void appendTimeDelay(int delaySeconds){
        if (btnSendSMS != null){
            btnSendSMS.setEnabled(false);
        }
        GlobalTimer.getInstance().delayRun("phone_sms_code", delaySeconds, new GlobalTimer.TTimerListener() {
            @Override
            public void onLeftTimeChanged(final GlobalTimer.TDelayTask delayTask) {
                if (activity == null){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (btnSendSMS != null){
                            btnSendSMS.setText(String.format(ResourceUtils.getString(activity,
                                    "R.string.ug_send_sms_time"),
                                    delayTask.getLeftSecs()));
                        }
                    }
                });
            }

            @Override
            public void onTimeOver() {
                if (activity == null){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (btnSendSMS != null){
                            btnSendSMS.setEnabled(true);
                            btnSendSMS.setText(ResourceUtils.getString(activity,"R.string.ug_resend_sms"));
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the uid of the current login user, so it relies on a user being logged in. On failure
     * the message is shown as a toast and the loading indicator is hidden.
     */
    private void doBind(String phoneNum,String smsCode){
        showLoading();
        UserApi.bind(LoginManager.getInstance().getCurrLoginUser().getUid(),
                phoneNum,
                smsCode,
                new IApiListener() {
                    @Override
                    public void onFailed(int code, final String msg) {
                        Log.e("XSDK","sdk bind phone failed. code:"+code+";msg:"+msg);
                        // The answer may come after the user left this screen.
                        if (activity == null){
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Object o) {
                        Log.d("XSDK","sdk bind phone success");
                        if (activity == null){
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                ResourceUtils.showTip(activity,"R.string.ug_bind_suc");
                                // Clears the flag on the current login user object, so later reads
                                // of it see the phone as bound.
                                LoginManager.getInstance().getCurrLoginUser().setNeedBind(false);
                                if (flowCallback != null){
                                    flowCallback.onPhoneBindSuccess();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Only a successful send starts the 60-second countdown; on failure the button stays enabled
     * and the message is shown as a toast.
     */
    private void doSendSMSCode(String phoneNum){
        showLoading();
        UserApi.sendCodeForNoneExistsPhoneNum(phoneNum, new IApiListener() {
            @Override
            public void onFailed(int code, final String msg) {
                Log.e("XSDK","sms code send failed. code:"+code+"; msg:"+msg);
                if (activity == null){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess(Object o) {
                Log.d("XSDK","sdk sms code send success");
                if (activity == null){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        appendTimeDelay(60);
                        ResourceUtils.showTip(activity,"R.string.ug_code_sent");
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState){
        View rootView = inflater.inflate(ResourceUtils.getResourceID(activity,"R.layout.ug_bind_phone_view"),container,false);
        txtPhoneNum = ResourceUtils.getViewByParent(rootView,"R.id.ug_phone_num");
        txtCode = ResourceUtils.getViewByParent(rootView,"R.id.ug_sms_code");

        LinearLayout layoutClose = ResourceUtils.getViewByParent(rootView,"R.id.ug_btn_close");
        layoutClose.setClickable(true);

        btnSendSMS = ResourceUtils.getViewByParent(rootView,"R.id.ug_sms_send");
        btnSendSMS.setClickable(true);

        Button btnBind = ResourceUtils.getViewByParent(rootView,"R.id.ug_bind_ok");

        layoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null){
                    flowCallback.onPhoneBindCancel();
                }
            }
        });

        btnSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result from checkEmpty stops the send. Only the phone field is checked
                // here, while binding checks both fields.
                if (UGActivityHelper.checkEmpty(activity,txtPhoneNum,"R.string.ug_phone_empty")){
                    return;
                }
                doSendSMSCode(txtPhoneNum.getText().toString());
            }
        });

        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UGActivityHelper.checkEmpty(activity,txtPhoneNum,"R.string.ug_phone_empty")){
                    return;
                }
                if (UGActivityHelper.checkEmpty(activity,txtCode,"R.string.ug_code_empty")){
                    return;
                }
                doBind(txtPhoneNum.getText().toString(),txtCode.getText().toString());
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        // A countdown started on an earlier visit may still be running. The button is disabled and
        // labelled with its seconds left at once, then appendTimeDelay is called with those
        // seconds so its listeners update this fragment's button.
        GlobalTimer.TDelayTask delayTask = GlobalTimer.getInstance().getTask("phone_sms_code");
        if (delayTask != null){
            btnSendSMS.setEnabled(false);
            btnSendSMS.setText(String.format(ResourceUtils.getString(activity,"R.string.ug_send_sms_time"),
                    delayTask.getLeftSecs()));
            appendTimeDelay(delayTask.getLeftSecs());
        }
        super.onResume();
    }

    /**
     * Listeners read this field when tapped or when an API answer arrives, so it can be set at any
     * time before those events.
     */
    public void setFlowCallback(IPhoneBindFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }
}
