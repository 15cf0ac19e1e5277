/*
 * Login form that checks the name and password fields, sends them with the device ID to the user
 * API, and reports the logged-in user to a flow callback. The register, back and
 * forgotten-password links also hand navigation to that callback. Settings made before the view
 * exists are kept in fields: hideBack is applied when the view is built, and a stored user name is
 * written into the field on each onResume. Server replies are handled on the UI thread, where the
 * loading indicator is hidden before a toast or tip appears.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.ui.widgets.ExtendEditText;
import com.game.sdk.utils.DeviceUtils;

public class LoginFragment extends BaseFragment {
	public interface ILoginFlowCallback {
		/**
		 * 切换至注册页面
		 */
		void onLoginGotoRegister();

		/**
		 * 点击了通过手机登录
		 * 如果需要自定义返回登录的view，请自定义
		 * 点击该按钮返回即可
		 */
		void onLoginBackTo();

		/**
		 * 切换到找回密码页面
		 */
		void onLoginGotoFindPassword();

		/**
		 * 登录成功
		 */
		void onLoginSuccess(UUser user);
	}

	/**
	 * Every navigation click checks this for null, so clicks made before setFlowCallback are
	 * ignored.
	 */
	private ILoginFlowCallback flowCallback;
	private ExtendEditText txtUserName;
	private ExtendEditText txtPassword;
	private LinearLayout btnLoginBack;

	//是否隐藏返回按钮
	private boolean hideBack = false;
	//密码是否可见
	private boolean pwdVisible = false;
	/**
	 * Holds the name last given to setUsername. onCreateView does not fill the field itself, so
	 * onResume copies this value in.
	 */
	private String userName;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(ResourceUtils.getResourceID(activity,
				"R.layout.ug_login_view"), container, false);

		txtUserName = ResourceUtils.getViewByParent(rootView, "R.id.ug_login_username");
		txtPassword = ResourceUtils.getViewByParent(rootView, "R.id.ug_login_password");
		Button btnLogin = ResourceUtils.getViewByParent(rootView, "R.id.ug_login_ok");
		TextView txtRegister = ResourceUtils.getViewByParent(rootView, "R.id.ug_login_register");
		txtRegister.setClickable(true);
		btnLoginBack = ResourceUtils.getViewByParent(rootView, "R.id.ug_login_with_phone");
		// setHideBack may have run before the view existed, so the stored flag is applied here.
		// Later changes go through setHideBack directly.
		btnLoginBack.setVisibility(hideBack ? View.GONE : View.VISIBLE);
		TextView txtForgetPwd = ResourceUtils.getViewByParent(rootView, "R.id.ug_login_forget_password");
		txtForgetPwd.setClickable(true);
		LinearLayout btnSwitch = ResourceUtils.getViewByParent(rootView, "R.id.ug_password_switch");
		btnSwitch.setClickable(true);
		final ImageView imgEye = ResourceUtils.getViewByParent(rootView, "R.id.ug_password_switch_img");

		btnSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is flipped first, so the helper and the eye icon both follow the new
				// state.
				pwdVisible = !pwdVisible;
				UGActivityHelper.switchPasswordVisibility(txtPassword, pwdVisible);
				if (pwdVisible) {
					imgEye.setImageResource(ResourceUtils.getResourceID(v.getContext(), "R.drawable.ug_password_show"));
				} else {
					imgEye.setImageResource(ResourceUtils.getResourceID(v.getContext(), "R.drawable.ug_password_hidden"));
				}
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A true result from checkEmpty aborts the click. The name is checked before the
				// password, and doLogin runs only when both pass.
				if (UGActivityHelper.checkEmpty(activity, txtUserName,
						"R.string.ug_username_empty")) {
					return;
				}
				if (UGActivityHelper.checkEmpty(activity, txtPassword,
						"R.string.ug_password_empty")) {
					return;
				}
				doLogin(txtUserName.getText().toString(), txtPassword.getText().toString());
			}
		});

		txtRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flowCallback != null) {
					flowCallback.onLoginGotoRegister();
				}
			}
		});

		btnLoginBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flowCallback != null) {
					flowCallback.onLoginBackTo();
				}
			}
		});

		txtForgetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flowCallback != null) {
					flowCallback.onLoginGotoFindPassword();
				}
			}
		});

		return rootView;
	}

	/**
	 * 设置回调
	 */
	public void setFlowCallback(ILoginFlowCallback callback) {
		this.flowCallback = callback;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		//如果其他界面传递过来了用户名，自动使用传递过来的用户名
		if (!TextUtils.isEmpty(userName)) {
			setUsername(userName);
		}
	}
	
	/*
	 * 设置用户名
	 */
	public void setUsername(String userName) {
		this.userName = userName;
		// Before onCreateView the field is null, so the name is only stored and applied later in
		// onResume.
		if (this.txtUserName != null) {
			this.txtUserName.setText(userName);
		}
	}

	/**
	 * 隐藏返回按钮
	 */
	public void setHideBack(boolean hide) {
		hideBack = hide;
		if (btnLoginBack != null) {
			btnLoginBack.setVisibility(hide ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * 登录请求
	 *
	 * @param username 用户名
	 * @param pwd      密码
	 */
	private void doLogin(final String username, String pwd) {
		// Loading is shown before the request, and both reply paths hide it on the UI thread.
		showLoading();
		String deviceID = DeviceUtils.getDeviceID(activity);
		UserApi.login(username, pwd, deviceID, new IApiListener<UUser>() {
			@Override
			public void onFailed(final int code, final String msg) {
				Log.e("XSDK", "sdk login failed. code:" + code + ";msg:" + msg);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
						// On failure the server message is toasted and the form stays open for
						// another attempt.
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onSuccess(final UUser data) {
				Log.d("XSDK", "sdk login success");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
						// The name the user typed, not a server value, is stored with setQuickName
						// before the callback receives the user.
						data.setQuickName(username);
						ResourceUtils.showTip(activity, "R.string.ug_login_suc");
						if (flowCallback != null) {
							flowCallback.onLoginSuccess(data);
						}
					}
				});
			}
		});
	}
}
