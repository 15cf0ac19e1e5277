/*
 * Shows the name and password of a user created by automatic registration, and hands that user
 * back through a callback when the close button is pressed. The user can be supplied before or
 * after the view exists. setUserInfo stores it and fills the text views only if they are already
 * bound, while onCreateView fills them from the stored user. Either call order therefore ends with
 * both fields populated.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.ui.base.BaseFragment;

public class AutoRegisterTipFragment extends BaseFragment {
	public interface IAutoRegisterTipFlowCallback {
		/**
		 * 关闭自动注册提示
		 */
		void onAutoRegisterTipClose(UUser user);
	}

	private IAutoRegisterTipFlowCallback callback;
	private UUser user;

	TextView txtUserName;
	TextView txtPassword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(ResourceUtils.getResourceID(activity,
				"R.layout.ug_auto_reg_suc_view"), container, false);

		txtUserName = ResourceUtils.getViewByParent(rootView, "R.id.ug_username");
		txtPassword = ResourceUtils.getViewByParent(rootView, "R.id.ug_password");
		Button btnClose = ResourceUtils.getViewByParent(rootView, "R.id.ug_close");

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A close click with no callback set does nothing. The user passed on is null if
				// setUserInfo was never called.
				if (callback != null) {
					callback.onAutoRegisterTipClose(user);
				}
			}
		});

		if (user != null) {
			txtUserName.setText(user.getName());
			txtPassword.setText(user.getPassword());
		}

		return rootView;
	}

	/**
	 * 设置回调
	 */
	public void setFlowCallback(IAutoRegisterTipFlowCallback callback) {
		this.callback = callback;
	}

	/**
	 * 设置注册的用户信息，在activity创建fragment后即可调用该方法
	 */
	public void setUserInfo(UUser user) {
		this.user = user;
		// Before onCreateView the views are still null, so the user is only stored here and shown
		// when the view is built.
		if (txtUserName != null) {
			txtUserName.setText(user.getName());
		}
		if (txtPassword != null) {
			txtPassword.setText(user.getPassword());
		}
	}
}
