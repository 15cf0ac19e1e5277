/*
 * Base for payment screens. It holds the order being paid and the flow callback, loads pay
 * information for the logged-in user, and routes a created order result to a payment plugin chosen
 * by pay type and provider. Subclasses react through two hooks: onOrderChanged runs after
 * setOrder, and onPayInfoFetched runs on the UI thread after fetchPayInfo gets a successful reply.
 * Plugin outcomes are reposted to the UI thread and forwarded to the flow callback as success,
 * failure or cancel.
 */
package com.game.sdk.ui.activities.fragments;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.PayApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.PayInfo;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.UOrderResult;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.service.pay.IPlatformPayListener;
import com.game.sdk.service.pay.alipay.AliPayPugin;
import com.game.sdk.service.pay.mihua.MiHuaPayPlugin;
import com.game.sdk.service.pay.qrcode.QRCodePayPlugin;
import com.game.sdk.service.pay.weixin.WXPayPlugin;
import com.game.sdk.ui.base.BaseFragment;

public class CommonPayFragment extends BaseFragment {
	protected UOrder order;
	protected IPayFlowCallback flowCallback;

	/**
	 * 设置需要进行支付的订单
	 */
	public void setOrder(UOrder order) {
		// A null order is ignored, so the previous order stays and onOrderChanged is not called.
		if (order == null) {
			return;
		}
		this.order = order;
		onOrderChanged();
	}

	/**
	 * 设置支付流程的回调
	 */
	public void setFlowCallback(IPayFlowCallback callback) {
		this.flowCallback = callback;
	}

	/**
	 * 订单发生了变化，此时可做相应操作
	 */
	protected void onOrderChanged() {

	}

	/**
	 * 支付信息已获取成功，此时可做相应的操作
	 */
	protected void onPayInfoFetched(PayInfo payInfo) {

	}

	/**
	 * 通用的调用支付插件的方法
	 */
	protected void callPayPlugin(UOrder order, UOrderResult createOrderResult) {
		// Each outcome is reposted with runOnUiThread, so the flow callback runs on the UI thread
		// whatever thread the plugin reports from.
		IPlatformPayListener payResultListener = new IPlatformPayListener() {
			@Override
			public void onPaySuccess() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						flowCallback.onPaySuccess();
					}
				});
			}

			@Override
			public void onPayFailed(final String msg) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						flowCallback.onPayFailed(msg);
					}
				});
			}

			@Override
			public void onPayCanceled() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						flowCallback.onPayCancel();
					}
				});
			}
		};

		// Types 1, 3 and 7 fall through to one branch. A "mihua" provider (case-insensitive) takes
		// priority; otherwise type 3 goes to the WX plugin and types 1 and 7 go to the Ali plugin.
		// Example: type 7 from provider "MiHua" goes to MiHuaPayPlugin.
		switch (createOrderResult.getPayType()) {
			case 1:
				//ali pay
			case 3:
				//wx pay
			case 7:
				if ("mihua".equalsIgnoreCase(createOrderResult.getPayProvider())) {
					MiHuaPayPlugin.getInstance().pay(activity, false, createOrderResult.getOrderID(),
							createOrderResult.getOrderData(), payResultListener);
				} else if (createOrderResult.getPayType() == 3) {
					WXPayPlugin.getInstance().pay(activity, createOrderResult.getPayType(), false,
							createOrderResult.getOrderID(), createOrderResult.getOrderData(), payResultListener);
				} else {
					AliPayPugin.getInstance().pay(activity, createOrderResult.getPayType(), false,
							createOrderResult.getOrderID(), createOrderResult.getOrderData(), payResultListener);
				}
				break;
			case 4:
				//coin pay
				order.setOrderResult(createOrderResult);
				flowCallback.onPaySuccess();
				return;
			case 6:
				// Type 6 uses the mihua plugin for that provider and the WX plugin for any other.
				if ("mihua".equalsIgnoreCase(createOrderResult.getPayProvider())) {
					MiHuaPayPlugin.getInstance().pay(activity, false, createOrderResult.getOrderID(),
							createOrderResult.getOrderData(), payResultListener);
				} else {
					WXPayPlugin.getInstance().pay(activity, createOrderResult.getPayType(), false,
							createOrderResult.getOrderID(), createOrderResult.getOrderData(), payResultListener);
				}
				break;
			case 8: //qr pay
				QRCodePayPlugin.getInstance().pay(activity, false, createOrderResult.getOrderID(),
						createOrderResult.getOrderData(), payResultListener);
				break;
		}
		// Runs after the plugin's pay call returns, and also for pay types the switch does not
		// list. The flag tells the callback whether the mihua provider handled the order.
		if (flowCallback != null) {
			flowCallback.onPayBegin(createOrderResult.getPayType(), createOrderResult,
					"mihua".equalsIgnoreCase(createOrderResult.getPayProvider()));
		}
	}

	/**
	 * 获取支付的一些信息
	 */
	protected void fetchPayInfo() {
		final UUser user = LoginManager.getInstance().getCurrLoginUser();
		// Without a logged-in user no request is sent, so onPayInfoFetched never runs.
		if (user == null) {
			Log.e("XSDK", "fetchPayMethods failed. the user is null. user not login?");
			return;
		}

		PayApi.getPayInfo(user.getUid(), new IApiListener<PayInfo>() {
			@Override
			public void onFailed(final int code, final String msg) {
				Log.e("XSDK", "fetchPayInfo failed." + msg);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On failure the server message is shown as a tip, and the subclass hook
						// is not called.
						ResourceUtils.showTip(activity, msg);
					}
				});
			}

			@Override
			public void onSuccess(final PayInfo data) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onPayInfoFetched(data);
					}
				});
			}
		});
	}

	public interface IPayFlowCallback {
		/**
		 * 需要帮助
		 */
		void onPayNeedHelp();

		/**
		 * 支付取消
		 */
		void onPayCancel();

		/**
		 * 支付成功
		 */
		void onPaySuccess();

		/**
		 * 支付失败
		 */
		void onPayFailed(String msg);

		/**
		 * 开始调支付
		 */
		void onPayBegin(int payType, UOrderResult createOrderResult, boolean isMiHua);
	}
}
