/*
 * Collects a phone number for the find-password flow, asks the server to send an SMS code to it,
 * and hands the number on through IFindPasswordFlowCallback once the send succeeds. A send is
 * refused while a GlobalTimer task under the key "phone_sms_code" is still pending. Each
 * successful send registers a new 60-second task under that key, which PhoneSmsLoginFragment also
 * uses, so the two screens share one resend throttle. Network results are moved to the UI thread
 * before they touch views or the callback.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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
 * 功能描述: 输入手机号controller
 **/
public class PhoneNumInputFragment extends BaseFragment {
    private ExtendEditText txtPhoneNum;
    /**
     * Set by the host through setFlowCallback; while it is null, back and continue do nothing
     * beyond their local UI work.
     */
    private IFindPasswordFlowCallback flowCallback;
    private Button btnSend;

    public interface IFindPasswordFlowCallback {
        void onPhoneNumBack();
        void onPhoneNumContinue(String phoneNum);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtils.getResourceID(activity,"R.layout.ug_find_pwd_phone_view"), container,false);
        txtPhoneNum = ResourceUtils.getViewByParent(root,"R.id.ug_phone_num");
        LinearLayout btnBack = ResourceUtils.getViewByParent(root,"R.id.ug_btn_back");
        btnBack.setClickable(true);
        btnSend = ResourceUtils.getViewByParent(root,"R.id.ug_phone_ok");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flowCallback != null){
                    flowCallback.onPhoneNumBack();
                }
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // Stops when checkEmpty returns true for the phone field, so no request is made
                  // for an empty number.
                  if(UGActivityHelper.checkEmpty(activity,txtPhoneNum,"R.string.ug_phone_empty")){
                      return;
                  }
                // A pending task under the shared key blocks a new send: the tip puts the task's
                // leftSecs, for example 42, into the ug_code_sent_quick_tip pattern instead of
                // calling doSendSMSCode.
                GlobalTimer.TDelayTask task = GlobalTimer.getInstance().getTask("phone_sms_code");
                  if(task != null){
                     ResourceUtils.showTip(activity,String.format(ResourceUtils.getString(activity,"R.string.ug_code_sent_quick_tip"),task.leftSecs));
                  }else{
                      doSendSMSCode(txtPhoneNum.getText().toString());
                  }
            }
        });
        return root;
    }

    // 执行发送sms的操作
    private void doSendSMSCode(final String phoneNum){
         showLoading();
        // The first argument is 1 here and 0 in PhoneSmsLoginFragment; both listener branches
        // switch to the UI thread with runOnUiThread before hiding the loading view or showing
        // anything.
        UserApi.sendSMSCode(1,phoneNum, new IApiListener() {
            @Override
            public void onFailed(int code, final String msg) {
                Log.e("XSDK","sms code send failed. code:"+code+"; msg:"+msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // On failure the screen stays as is, the server message is shown unchanged
                        // and no timer is started, so the user can retry at once.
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
                        ResourceUtils.showTip(activity,"R.string.ug_code_sent");
                        // The timer is started before the callback fires, so the 60-second
                        // throttle is already in place if the flow comes back to this screen.
                        appendTimeDelay();
                        if(flowCallback != null){
                            flowCallback.onPhoneNumContinue(phoneNum);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 追加任务延时控制
    private void appendTimeDelay(){
        // Both listener methods are empty: this screen shows no countdown and relies only on the
        // task existing to block resends.
        GlobalTimer.getInstance().delayRun("phone_sms_code", 60, new GlobalTimer.TTimerListener() {
            @Override
            public void onLeftTimeChanged(GlobalTimer.TDelayTask task) {
            }

            @Override
            public void onTimeOver() {
            }
        });
    }

    public void setFlowCallback(IFindPasswordFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }
}
