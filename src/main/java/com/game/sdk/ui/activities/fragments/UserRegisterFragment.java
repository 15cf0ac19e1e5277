/*
 * Username registration screen: it collects a username and password, requires the protocol
 * checkbox, and registers through UserApi.registerWithUserName together with the device ID from
 * DeviceUtils. The protocol text gets two tappable ranges that open ProtocolWebDialog with the
 * user protocol and privacy protocol URLs from GlobalConfig. On success, the returned UUser is
 * given the typed username as its quick name and passed to the host through IRegisterFlowCallback;
 * back taps go to the host the same way. Failures show the server's message and leave the form as
 * it was.
 */
package com.game.sdk.ui.activities.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.common.utils.ValidateUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.ui.activities.dialog.ProtocolWebDialog;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.ui.widgets.ExtendEditText;
import com.game.sdk.ui.widgets.NoUnderlineClickableSpan;
import com.game.sdk.utils.DeviceUtils;

public class UserRegisterFragment extends BaseFragment {

	/**
	 * Starts false, so the password is hidden at first; each tap of the switch flips it and sets
	 * both the field and the icon.
	 */
	private boolean passwordVisible = false;
	private ExtendEditText txtUserName;
	private ExtendEditText txtPassword;
	private IRegisterFlowCallback flowCallback;
	private CheckBox checkProtocol;
	private Button continueButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_register_user_view"),
				container, false);
		txtUserName = ResourceUtils.getViewByParent(root, "R.id.ug_register_username");
		txtPassword = ResourceUtils.getViewByParent(root, "R.id.ug_register_password");
		LinearLayout btnBack = ResourceUtils.getViewByParent(root, "R.id.ug_back_login");
		continueButton = ResourceUtils.getViewByParent(root, "R.id.ug_register_ok");
		checkProtocol = ResourceUtils.getViewByParent(root, "R.id.ug_protocol_check");
		TextView tipView = ResourceUtils.getViewByParent(root, "R.id.ug_protocol_txt");

		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(ResourceUtils.getString(activity, "R.string.ug_protocol_tip"));
		// The clickable ranges are fixed character offsets into the ug_protocol_tip string. They
		// only fall on the intended words while every variant of that string keeps the same
		// layout, and a string shorter than an end offset makes setSpan throw
		// IndexOutOfBoundsException.
		builder.setSpan(new NoUnderlineClickableSpan(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ProtocolWebDialog.showDialog(activity,
						ResourceUtils.getString(activity,"R.string.ug_protocol_user"),
						GlobalConfig.getInstance().getUserProtocolURL());
			}
		}), 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new NoUnderlineClickableSpan(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ProtocolWebDialog.showDialog(activity, ResourceUtils.getString(activity, "R.string.ug_protocol_private"),
						GlobalConfig.getInstance().getPrivacyProtocolURL());
			}
		}), 15, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The text is set again below, after the color spans and the movement method; that final
		// setText is the one that shows all four spans.
		tipView.setText(builder);
		// The color ranges are also fixed offsets into the same string, set separately from the
		// clickable ranges.
		builder.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")),
				7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")),
				14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// LinkMovementMethod passes taps on the text to the clickable spans; without it the spans
		// are drawn but do nothing.
		tipView.setMovementMethod(LinkMovementMethod.getInstance());
		tipView.setText(builder);
		
		
		//密码显示隐藏逻辑
		LinearLayout pwdLayout = ResourceUtils.getViewByParent(root, "R.id.ug_password_switch");
		pwdLayout.setClickable(true);
		final ImageView passwordImage = ResourceUtils.getViewByParent(root, "R.id.ug_password_switch_img");
		
		pwdLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordVisible = !passwordVisible;
				UGActivityHelper.switchPasswordVisibility(txtPassword, passwordVisible);
				if(passwordVisible){
					passwordImage.setImageResource(ResourceUtils.getResourceID(v.getContext(), "R.drawable.ug_password_show"));
		        }else {
					passwordImage.setImageResource(ResourceUtils.getResourceID(v.getContext(), "R.drawable.ug_password_hidden"));
				};
			}
		});
		//返回按钮点击监听
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (flowCallback != null) {
					flowCallback.onFromUserRegisterBack();
				}
			}
		});
		continueButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order, and the first failure toasts and stops: empty
				// username, empty password, username format per ValidateUtils.isMatchedUserName,
				// password length, then the checkbox. For example, a valid name with a 4-character
				// password and an unticked box shows only the length message.
				String userName = txtUserName.getText().toString();
				String password = txtPassword.getText().toString();
				if(TextUtils.isEmpty(userName)){
					Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_username_empty"), Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(password)){
					Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_password_empty"), Toast.LENGTH_SHORT).show();
					return;
				}
				if(!ValidateUtils.isMatchedUserName(userName)){
					Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_username_length_error"), Toast.LENGTH_SHORT).show();
					return;					
				}
				// Allows 6 to 20 characters inclusive: 20 passes, 21 fails.
				if(password.length()<6 || password.length()>20){
					Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_password_length_error"), Toast.LENGTH_SHORT).show();
					return;
				}
				if (!checkProtocol.isChecked()) {// 勾选协议
					Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_protocol_toast"), Toast.LENGTH_SHORT)
					.show();
					return;
				}
				doRegister(userName, password);
			}
		});

		return root;
	}
	
	public void setFlowCallback(IRegisterFlowCallback flowCallback) {
		this.flowCallback = flowCallback;
	}
	
	/**
	 * username is final because the success callback captures it to set the quick name; password
	 * is only passed through.
	 */
	private void doRegister(final String username, String password) {
		showLoading();
		// The device ID is read from the activity when the request is made.
		UserApi.registerWithUserName(username, password, DeviceUtils.getDeviceID(activity),
				new IApiListener<UUser>() {

					@Override
					public void onSuccess(final UUser user) {
						Log.d("XSDK", "sdk register with username success");
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideLoading();
								// Before the host receives the user object in
								// onUserNameRegisterSuccess, it is given the name the user typed.
								user.setQuickName(username);
								ResourceUtils.showTip(activity, "R.string.ug_register_suc");
								if (flowCallback != null) {
									flowCallback.onUserNameRegisterSuccess(user);
								}
							}
						});
					}

					@Override
					public void onFailed(final int code, final String msg) {
						Log.e("XSDK", "sdk register with username failed. code:" + code + ";msg:" + msg);
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideLoading();
								// Loading is cleared before the server's message is toasted; the
								// inputs are kept so the user can resubmit.
								Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
	}

	/**
	 * Implemented by the host: back returns to the previous screen, and success receives the
	 * registered user with its quick name already set.
	 */
	public static interface IRegisterFlowCallback {

		void onFromUserRegisterBack();
		
		void onUserNameRegisterSuccess(UUser user);
	}
}
