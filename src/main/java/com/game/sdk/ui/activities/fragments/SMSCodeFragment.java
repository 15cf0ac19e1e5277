/*
 * Middle step of the phone flow: it shows the target number masked, lets the user request an SMS
 * code, and hands the phone number and the typed code to the host through ISMSCodeFlowCallback
 * without checking the code itself. Sending calls UserApi.sendSMSCode; on success it starts a
 * 60-second countdown on the shared GlobalTimer under the key "phone_sms_code", and the resend
 * button stays disabled while its label counts down. The countdown is held by GlobalTimer rather
 * than by the fragment, so onResume looks the task up by key and reattaches the button to the time
 * left.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.GUtils;
import com.game.sdk.common.utils.GlobalTimer;
import com.game.sdk.common.utils.GlobalTimer.TDelayTask;
import com.game.sdk.common.utils.GlobalTimer.TTimerListener;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.ui.widgets.ExtendEditText;

public class SMSCodeFragment extends BaseFragment {

	private TextView txtPhone;
	private TextView btnSend;
	private Button btnContinue;
	private ExtendEditText txtSmsCode;
	private String phoneNum;
	
	private ISMSCodeFlowCallback flowCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_sms_code_view"), container, false);
		txtSmsCode = ResourceUtils.getViewByParent(root, "R.id.ug_sms_code");
		txtPhone = ResourceUtils.getViewByParent(root, "R.id.ug_sms_phone_txt");
		// setPhoneNum may run before or after the view exists, so both places fill the label when
		// txtPhone and a non-empty number are both present. Whichever runs second does the update.
		if (txtPhone != null && !TextUtils.isEmpty(phoneNum)) {
			txtPhone.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_send_sms_tip"), GUtils.markPhone(this.phoneNum)));
		}
		
		LinearLayout btnBack = ResourceUtils.getViewByParent(root, "R.id.ug_btn_back");
		btnBack.setClickable(true);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (flowCallback != null) {
					flowCallback.onSMSCodeBack();
				}
			}
		});
		
		btnSend = ResourceUtils.getViewByParent(root, "R.id.ug_sms_phone_resend");
		btnSend.setClickable(true);
		btnSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Covers a host that never set a number: only a prompt is shown, and no request is
				// made.
				if (TextUtils.isEmpty(phoneNum)) {
					Toast.makeText(activity, ResourceUtils.getString(activity, 
							"R.string.ug_input_phone_tip"), Toast.LENGTH_SHORT).show();
					return;
				}
				doSendSMSCode(phoneNum);
			}
		});
		btnContinue = ResourceUtils.getViewByParent(root, "R.id.ug_sms_ok");
		btnContinue.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only emptiness is checked; the code is passed on as typed for the next step to
				// use.
				if (UGActivityHelper.checkEmpty(activity, txtSmsCode,
						"R.string.ug_input_phone_code")) {
					return;
				}
				if (flowCallback != null) {
					flowCallback.onSMSCodeContinue(phoneNum, txtSmsCode.getText().toString());
				}
			}
		});
		
		return root;
	}
	
	/**
	 * @param delaySeconds 超时时间s
	 */
	private void appendTimeDelay(int delaySeconds) {
		// Disables resend at once, then registers the countdown under the fixed key so a later
		// getTask with that key finds it. delaySeconds is 60 for a fresh send, or the seconds left
		// when resuming.
		if (btnSend != null) {
			btnSend.setEnabled(false);
		}
		GlobalTimer.getInstance().delayRun("phone_sms_code", delaySeconds, new TTimerListener() {
			
			@Override
			public void onTimeOver() {
				// Timer callbacks check for a null activity and post to the UI thread before
				// touching the button.
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (btnSend != null) {
								btnSend.setEnabled(true);
								// When time runs out the button is enabled again and relabelled
								// for resending.
								btnSend.setText(ResourceUtils.getString(activity, "R.string.ug_resend_sms"));
							}
						}
					});
				}
			}
			
			@Override
			public void onLeftTimeChanged(final TDelayTask task) {
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (btnSend != null) {
								// Each tick rewrites the label from the task's seconds left,
								// formatted into the ug_send_sms_time template.
								btnSend.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_send_sms_time"), task.getLeftSecs()));
							}
						}
					});
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		// Relies on btnSend from onCreateView, which the fragment lifecycle runs before onResume.
		// If, say, 42 seconds are left after the view was rebuilt, the button is disabled and
		// shows 42 at once instead of waiting for a tick. A new 42-second delay is then
		// registered, so this view receives the callbacks.
		TDelayTask task = GlobalTimer.getInstance().getTask("phone_sms_code");
		if (task != null) {
			btnSend.setEnabled(false);
			btnSend.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_send_sms_time"), task.getLeftSecs()));
			appendTimeDelay(task.getLeftSecs());
		}
		super.onResume();
	}
	
	private void doSendSMSCode(String phone) {
		showLoading();
		//账号类型0 手机号
		UserApi.sendSMSCode(0, phone, new IApiListener() {
			
			@Override
			public void onSuccess(Object obj) {
				
				Log.d("XSDK", "sdk sms code send success");
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						hideLoading();
						// The countdown starts only after the server confirms the send. A failed
						// send leaves the button enabled, so the user can retry at once.
						appendTimeDelay(60);
						ResourceUtils.showTip(activity, "R.string.ug_code_sent");
					}
				});
			}
			
			@Override
			public void onFailed(final int code, final String msg) {
				Log.e("XSDK", "sms code send failed. code:" + code + "; msg:" + msg);
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Loading is cleared on failure too, and the server's message is shown
						// unchanged.
						hideLoading();
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
	
	public void setFlowCallback(ISMSCodeFlowCallback flowCallback) {
		this.flowCallback = flowCallback;
	}
	
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
		if (txtPhone != null && !TextUtils.isEmpty(phoneNum)) {
			txtPhone.setText(String.format(ResourceUtils.getString(activity,
					"R.string.ug_send_sms_tip"), GUtils.markPhone(this.phoneNum)));
		}
	}

	/**
	 * Back goes to the previous step. Continue carries the phone number and the unverified code.
	 */
	public static interface ISMSCodeFlowCallback {
		void onSMSCodeBack();
		void onSMSCodeContinue(String phoneNum, String smsCode);
	}
}
