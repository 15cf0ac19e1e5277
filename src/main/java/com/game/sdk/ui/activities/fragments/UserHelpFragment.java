/*
 * Screen that requests a UKefuInfo from KefuApi.getKefuInfo as soon as its view is built and
 * copies its WX, QQ and phone values into three labels. If the request fails, the server's message
 * is toasted and the labels keep their layout defaults. The only navigation is the back row,
 * reported through IUserHelpFlowCallback.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.KefuApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UKefuInfo;
import com.game.sdk.ui.base.BaseFragment;

public class UserHelpFragment extends BaseFragment {

	/**
	 * Package-private labels, filled from the API result; they are set in onCreateView before the
	 * request starts.
	 */
	TextView lblWX;
	TextView lblPhone;
	TextView lblQQ;
	private IUserHelpFlowCallback callback;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_find_pwd_help_view"), container, false);
		lblWX = ResourceUtils.getViewByParent(root, "R.id.ug_help_wx");
		lblPhone = ResourceUtils.getViewByParent(root, "R.id.ug_help_phone");
		lblQQ = ResourceUtils.getViewByParent(root, "R.id.ug_help_qq");
		
		LinearLayout btnBack = ResourceUtils.getViewByParent(root, "R.id.ug_btn_back");
		btnBack.setClickable(true);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onHelpBack();
				}
			}
		});
		// Called only after the three labels are looked up, because the success callback writes to
		// them. A fresh request is made each time the view is created.
		doGetKefuInfo();
		return root;
	}

	private void doGetKefuInfo(){
		KefuApi.getKefuInfo(new IApiListener<UKefuInfo>() {
			
			@Override
			public void onSuccess(final UKefuInfo kefuInfo) {
				Log.d("XSDK", "sdk get kefu info success");
				// Posted to the UI thread because the labels may only be changed there, whichever
				// thread delivers the result.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						lblWX.setText(kefuInfo.getKefuWX());
						lblQQ.setText(kefuInfo.getKefuQQ());
						lblPhone.setText(kefuInfo.getKefuPhone());
					}
				});
			}
			
			@Override
			public void onFailed(final int code, final String msg) {
				Log.e("XSDK", "sdk get kefu info failed. code:" + code + ";msg:" + msg);
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// No loading indicator is shown for this request, so failure only shows
						// the message.
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
	
	public void setFlowCallback(IUserHelpFlowCallback callback) {
		this.callback = callback;
	}
	
	public static interface IUserHelpFlowCallback {
		void onHelpBack();
	}
}
