/*
 * Final step of a password reset: the user enters a code and a new password, the inputs are
 * checked here, and then the phone number, code and password go to UserApi.resetPassword. The
 * phone number is not typed on this screen; the host passes it in through setPhoneNum. Success and
 * back taps go to the host through the IResetPasswordFlowCallback set with setFlowCallback. A
 * loading indicator covers the request, and both results are applied on the UI thread.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.ui.widgets.ExtendEditText;

public class ResetPasswordFragment extends BaseFragment {

	/**
	 * Starts false, so the new password is hidden at first. Each tap of the switch flips it, and
	 * both the field's visibility and the icon are then set from the new value.
	 */
	private boolean passwordVisible = false;
	private String phoneNum;
	private IResetPasswordFlowCallback flowCallback;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_find_pwd_reset_view"), container, false);
		final ExtendEditText txtCode = ResourceUtils.getViewByParent(root, "R.id.ug_sms_code");
		final ExtendEditText txtNewPassword = ResourceUtils.getViewByParent(root, "R.id.ug_new_password");
		Button okButton = ResourceUtils.getViewByParent(root, "R.id.ug_reset_ok");
		LinearLayout btnBack = ResourceUtils.getViewByParent(root, "R.id.ug_btn_back");
		btnBack.setClickable(true);
		//密码显示隐藏转换
		LinearLayout pwdLayout = ResourceUtils.getViewByParent(root, "R.id.ug_password_switch");
		pwdLayout.setClickable(true);
		final ImageView passwordImage = ResourceUtils.getViewByParent(root, "R.id.ug_password_switch_img");
		pwdLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordVisible = !passwordVisible;
				UGActivityHelper.switchPasswordVisibility(txtNewPassword, passwordVisible);
				if(passwordVisible){
					passwordImage.setImageResource(ResourceUtils.getResourceID(v.getContext(), "R.drawable.ug_password_show"));
		        }else {
					passwordImage.setImageResource(ResourceUtils.getResourceID(v.getContext(), "R.drawable.ug_password_hidden"));
				};
			}
		});
		//确认重置按钮点击
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: code, then password, then length. The first failure
				// shows its message and stops, so no request is sent.
				if (UGActivityHelper.checkEmpty(activity, txtCode, "R.string.ug_code_empty")) {
					return;
				}
				if (UGActivityHelper.checkEmpty(activity, txtNewPassword, "R.string.ug_password_empty")) {
					return;
				}
				// Allows 6 to 20 characters inclusive. A 5-character password shows the length
				// message, lengths 6 and 20 pass, and 21 is rejected.
				if(txtNewPassword.getText().toString().length()<6
						|| txtNewPassword.getText().toString().length()>20){
					Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_password_length_error"), Toast.LENGTH_SHORT)
					.show();
					return;
				}
				doReset(txtCode.getText().toString(), txtNewPassword.getText().toString());
			}
		});
		
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (flowCallback != null) {
					flowCallback.onResetPasswordBack();
				}
			}
		});
		
		return root;
	}

	private void doReset(String code, String newPassword) {
		// The loading shown here is cleared by hideLoading in both the success and the failure
		// runnable, so it ends whichever way the listener reports.
		showLoading();
		// phoneNum is whatever setPhoneNum last stored; it stays null if the host never called it.
		UserApi.resetPassword(phoneNum, code, newPassword, new IApiListener() {
			
			@Override
			public void onSuccess(Object obj) {
				Log.d("XSDK", "sdk reset password success");
				// The listener's results are posted to the UI thread because they touch views and
				// toasts, whichever thread calls the listener.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						hideLoading();
						ResourceUtils.showTip(activity, "R.string.ug_reset_password_suc");
						if (flowCallback != null) {
							flowCallback.onResetPasswordSuccess();
						}
					}
				});
			}
			
			@Override
			public void onFailed(final int code, final String msg) {
				Log.e("XSDK", "sdk reset password failed. code:" + code + ";msg:" + msg);
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						hideLoading();
						// The server's message is shown unchanged. The fields keep their text, so
						// the user can correct them and tap confirm again.
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
	
	
	public void setFlowCallback(IResetPasswordFlowCallback flowCallback) {
		this.flowCallback = flowCallback;
	}
	
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	
	/**
	 * Implemented by the host to move between steps: success after the server accepts the reset,
	 * back when the back row is tapped. Both calls are skipped if no callback was set.
	 */
	public static interface IResetPasswordFlowCallback {
		void onResetPasswordSuccess();
		
		void onResetPasswordBack();
	}

}
