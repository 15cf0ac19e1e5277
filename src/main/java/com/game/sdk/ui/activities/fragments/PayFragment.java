/*
 * Payment screen built on CommonPayFragment. It shows the order price, fetches the user's pay
 * methods, lets the user pick one from a dialog, and creates the order on the server before
 * handing the result to callPayPlugin. Choosing a method writes its id into the order as the pay
 * type and recomputes a discounted price from the pay info. For type 4 it also compares the coins
 * needed with the balance, which can disable the pay button. On an emulator a QR code method with
 * id 8 is put first in the list.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.PayApi;
import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.PayInfo;
import com.game.sdk.data.PayMethod;
import com.game.sdk.data.UOrderResult;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.ui.activities.dialog.PayListDialog;
import com.game.sdk.utils.DeviceUtils;

import java.text.DecimalFormat;
import java.util.List;

public class PayFragment extends CommonPayFragment {
	private List<PayMethod> payMethods;
	//默认的支付价格
	TextView txtPayPrice;
	//支付方式图标
	ImageView imgPayMethodIcon;
	//当前支付方式名
	TextView txtPayMethodName;
	//当游戏币支付时，显示余额等信息
	LinearLayout coinDescWrapper;
	//余额描述信息
	TextView txtCoinDesc;
	//支付按钮
	Button btnPay;
	//当前支付方式
	private PayMethod currPayMethod;
	//当前获取到的支付信息
	private PayInfo currPayInfo;

	/**
	 * Prices are held in cents and shown with two decimals. Example: 650 / 100.0 gives "6.50".
	 */
	DecimalFormat df = new DecimalFormat("0.00");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(ResourceUtils.getResourceID(activity,
				"R.layout.ug_pay_view"), container, false);

		LinearLayout btnCancel = ResourceUtils.getViewByParent(rootView, "R.id.ug_btn_close");
		btnCancel.setClickable(true);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flowCallback != null) {
					flowCallback.onPayCancel();
				}
			}
		});
		TextView txtHelp = ResourceUtils.getViewByParent(rootView, "R.id.ug_pay_help");
		txtHelp.setClickable(true);
		txtHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flowCallback != null) {
					flowCallback.onPayNeedHelp();
				}
			}
		});
		txtPayPrice = ResourceUtils.getViewByParent(rootView, "R.id.ug_pay_price");
		// setOrder may have run before the view existed, and onOrderChanged skips while the label
		// is null, so the price is set here.
		if (order != null) {
			txtPayPrice.setText(df.format(order.getPrice() / 100.0));
		}

		imgPayMethodIcon = ResourceUtils.getViewByParent(rootView, "R.id.ug_pay_icon");
		txtPayMethodName = ResourceUtils.getViewByParent(rootView, "R.id.ug_pay_curr_method");
		coinDescWrapper = ResourceUtils.getViewByParent(rootView, "R.id.ug_coin_desc_wrapper");
		coinDescWrapper.setVisibility(View.GONE);
		txtCoinDesc = ResourceUtils.getViewByParent(rootView, "R.id.ug_coin_desc");
		// ARGB value: fully opaque red.
		txtCoinDesc.setTextColor(0xffff0000);
		btnPay = ResourceUtils.getViewByParent(rootView, "R.id.ug_pay_ok");

		btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createOrder();
			}
		});

		LinearLayout btnSwitch = ResourceUtils.getViewByParent(rootView, "R.id.ug_pay_method_switch");
		btnSwitch.setClickable(true);
		btnSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPayList();
			}
		});

		// A fetch starts on each view creation. The reply arrives in onPayInfoFetched on the UI
		// thread.
		fetchPayInfo();

		return rootView;
	}

	/**
	 * 每次订单变化时都通知刷新金额
	 */
	@Override
	public void onOrderChanged() {
		//每次订单变化时都会影响显示的价格，所以这里必须做如下处理
		if (txtPayPrice != null) {
			// Shows the full price. Only refreshCurrPayMethod writes a discounted figure to this
			// label.
			txtPayPrice.setText(df.format(order.getPrice() / 100.0));
		}
	}
	
	/**
	 * 每次获取到支付信息后都通知刷新数据
	 */
	@Override
	public void onPayInfoFetched(PayInfo info) {
		if (info == null) {
			return;
		}
		currPayInfo = info;
		payMethods = info.getMethods();
		// checkSimulator runs only for a non-empty list, so on an emulator the QR entry is
		// inserted before index 0 is taken as the default.
		if (payMethods != null && payMethods.size() > 0) {
			//如果是在电脑模拟器中，添加二维码支付方式
			checkSimulator();
			//如果有可用的支付方式，默认使用第一个支付方式
			refreshCurrPayMethod(payMethods.get(0));
		} else {
			ResourceUtils.showTip(activity, "R.string.ug_no_pay_methods");
		}
	}


	/**
	 * 检查当前是否在模拟器中
	 * 是的话，要把二维码支付方式
	 * 添加到最前面
	 */
	private void checkSimulator() {
		if (!DeviceUtils.isEmulator(UGApplicationWrapper.getCurrApplication())) {
			Log.d("XSDK", "curr device is not simulator. no qrcode support.");
			return;
		}
		PayMethod qrMethod = new PayMethod();
		// Id 8 matches the QR branch in callPayPlugin. The method string "qrcode" makes the icon
		// name ug_icon_qrcode in refreshCurrPayMethod.
		qrMethod.setId(8);
		qrMethod.setBalance(0);
		qrMethod.setDiscount(0);
		qrMethod.setMethod("qrcode");
		qrMethod.setName(ResourceUtils.getString(activity, "R.string.ug_pay_type_qrcode"));
		// Inserts into the same list kept in payMethods, so the pay list dialog shows the QR entry
		// too.
		payMethods.add(0, qrMethod);
	}

	/**
	 * 尝试创建订单
	 */
	private void createOrder() {
		UUser user = LoginManager.getInstance().getCurrLoginUser();
		if (user == null) {
			Log.e("XSDK", "createOrder failed. the user is null. user not login?");
			return;
		}
		// A pay type already on the order (above 0) is kept; otherwise the chosen method's id is
		// used. If there is still none, a tip is shown and no request is sent.
		if (order.getPayType() <= 0 && currPayMethod != null) {
			order.setPayType(currPayMethod.getId());
		}
		if (order.getPayType() <= 0) {
			ResourceUtils.showTip(activity, "R.string.ug_no_pay_methods");
			return;
		}
		showLoading();
		PayApi.createOrder(order, user.getUid(), DeviceUtils.getDeviceID(activity), 0L, 0L,
				new IApiListener<UOrderResult>() {
					@Override
					public void onFailed(final int code, final String msg) {
						Log.e("XSDK", "pay failed. createOrder failed. code:" + code + ";msg:" + msg);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoading();
								// Code 1 shows the server's own message, while other codes show a
								// generic string. The flow callback hears a failure in both cases.
								if (code == 1) {
									ResourceUtils.showTip(activity, msg);
								} else {
									ResourceUtils.showTip(activity, "R.string.ug_create_order_failed");
								}
								flowCallback.onPayFailed("create order failed");
							}
						});
					}

					@Override
					public void onSuccess(final UOrderResult createOrderResult) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoading();
								Log.d("XSDK", "create order success. begin call pay plugin");
								callPayPlugin(order, createOrderResult);
							}
						});
					}
				});
	}

	/**
	 * 设置当前显示的支付方式
	 */
	private void refreshCurrPayMethod(PayMethod method) {
		if (method == null) {
			return;
		}
		currPayMethod = method;
		// The icon resource name is built from the method string, e.g. "qrcode" gives
		// R.drawable.ug_icon_qrcode.
		imgPayMethodIcon.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_" +
				currPayMethod.getMethod()));
		txtPayMethodName.setText(currPayMethod.getName());
		// Re-enabled on every switch, because a coin shortfall for type 4 disables it.
		btnPay.setEnabled(true);
		
		if (order != null) {
			//更新订单的支付方式
			order.setPayType(currPayMethod.getId());
			//设置了支付折扣，需要根据折扣计算真实的价格
			int discountPrice = order.getPrice();
			// The discount is on a ten-point scale, and only values below 10 change the price.
			// Example: 999 cents at 8 gives floor(999*8/10) = floor(799.2) = 799, shown as "7.99".
			// A result of 0 becomes 1 cent. At 10 or more the label keeps what it showed before.
			if (currPayInfo != null && currPayInfo.getDiscount() < 10) {
				discountPrice = (int) Math.floor(order.getPrice() * currPayInfo.getDiscount() / 10F);
				//如果折扣后小于1分钱，价格算1分钱
				discountPrice = discountPrice > 0 ? discountPrice : 1;
				//刷新显示的金额
				txtPayPrice.setText(df.format(discountPrice / 100.0));
			}
			//如果是游戏币支付，显示余额描述
			if (order.getPayType() == 4) {
				coinDescWrapper.setVisibility(View.VISIBLE);
				// Needed coins are the price divided by 10, rounded up, e.g. 799 cents gives
				// ceil(79.9) = 80. The balance text divides the coin count by 10, so 125 is shown
				// as "12.50".
				long orderCoins = (long) Math.ceil(discountPrice / 10F);
				long userCoins = currPayInfo == null ? 0 : currPayInfo.getCoin();
				String coinsDesc = new DecimalFormat("0.00").format(userCoins / 10D);
				// When the needed coins exceed the balance, the pay button stays disabled until
				// another method is chosen.
				if (orderCoins > userCoins) {
					//游戏币不足
					txtCoinDesc.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_pay_coin_desc_not"),
							currPayInfo.getCoin(), coinsDesc));
					btnPay.setEnabled(false);
				} else {
					//游戏币充足
					txtCoinDesc.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_pay_coin_desc_normal"),
							currPayInfo.getCoin(), coinsDesc, orderCoins));
				}
			} else {
				// The coin panel is hidden for every pay type other than 4.
				coinDescWrapper.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 显示支付列表
	 */
	private void showPayList() {
		// Choices from the dialog go through refreshCurrPayMethod, so they update the pay type,
		// price and coin panel the same way the default choice does.
		PayListDialog.show(activity, payMethods, new PayListDialog.PayMethodChangedListener() {
			@Override
			public void onPayMethodChanged(PayMethod newMethod) {
				refreshCurrPayMethod(newMethod);
			}
		});
	}
}
