/*
 * Runs the SDK login flow for the game's activity and carries the logged-in user into the game.
 * login uses a silent device login when configured; otherwise normalLogin picks the auto-login
 * dialog, phone one-tap login or LoginActivity. Each success path sets currLoginUser, which also
 * saves it to AccountStore, and may pass through ID card verification before onLoginSuccess.
 * onLoginSuccess runs the age-limit check and then doEnterGame, which notifies the listener, shows
 * the floating view, starts online-time reporting and records analytics. The one-tap result
 * listener is registered in init, and both init and login store the activity in context.
 */
package com.game.sdk.service.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.plugin.analytics.UGAnalytics;
import com.game.sdk.service.idcard.AgeLimitManager;
import com.game.sdk.service.idcard.IDCardManager;
import com.game.sdk.service.idcard.IIDCardListener;
import com.game.sdk.service.login.onelogin.AliYunOneLogin;
import com.game.sdk.service.login.onelogin.IOneLoginListener;
import com.game.sdk.service.login.qq.QQLoginPlugin;
import com.game.sdk.service.notice.NoticeManager;
import com.game.sdk.store.AccountStore;
import com.game.sdk.store.UserStore;
import com.game.sdk.support.floatingview2.FloatWindowService;
import com.game.sdk.ui.activities.LoginActivity;
import com.game.sdk.ui.activities.dialog.AutoLoginDialog;
import com.game.sdk.ui.activities.dialog.UserCenterDrawerDialog;
import com.game.sdk.utils.DeviceUtils;

public class LoginManager {
	/**
	 * Set to false by logout so the next normalLogin skips the auto-login dialog even with a
	 * stored token; doEnterGame sets it back to true.
	 */
	private boolean autoLogin = true;
	private Activity context;
	private UUser currLoginUser;
	private ILoginListener loginListener;
	/**
	 * Set only by normalLogin, not by silent login; cleared by onLoginSuccess, onLoginFailed and
	 * logout so a later normalLogin is allowed through.
	 */
	private volatile boolean logining = false;
	/**
	 * True only after doEnterGame runs; isLogin also needs a non-null currLoginUser, so logout
	 * clears both.
	 */
	private boolean loginSuc;
	private static LoginManager instance;
	/**
	 * Kept while the user center is open so extra clicks on the floating view don't open a second
	 * one; the closed listener resets it to null.
	 */
	private UserCenterDrawerDialog userCenterDrawerDialog;
	private LoginManager() {

	}
	
	
	 
	 /**
	  * Reached only from onLoginSuccess after the age check allows entry. loginSuc must be set
	  * first, because showFloatingView returns early unless isLogin is true.
	  */
	 private void doEnterGame() {
		 loginSuc = true;
			autoLogin = true;
			if (loginListener != null) {
				loginListener.onLoginSuccess(currLoginUser);
			}
			showFloatingView(context);
			OnlineManager.getInstance().startGame(context, currLoginUser);
			// record register event for sdk. 如果是注册，则发送注册事件
			if (currLoginUser.isNewAccount()) {
				UGAnalytics.getInstance().onRegister(currLoginUser.getAccountType(), currLoginUser,
						true);
			}
			// 不管是注册还是登录，点击游戏进入，一律做一次游戏进入的统计
			UGAnalytics.getInstance().onLogin(currLoginUser.getAccountType(), currLoginUser, true);

			// 登录成功，查看通知
			NoticeManager.getInstance().checkAndShowNotice(context, 2);
	 }

	/**
	 * Created on first call; all callers share this one instance and its login state.
	 */
	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	/**
	 * The logining check makes a second call a no-op until the current attempt succeeds, fails or
	 * is logged out.
	 */
	private synchronized void normalLogin() {
		if (logining) {
			Log.w("XSDK", "sdk now is logining... just ignored");
			return;
		}
		logining = true;
		AccountStore.UserAccountItem latestAccount = AccountStore.getInstance().getLastAccount();
		boolean autoLoginState = UserStore.getInstance().getAutoLoginState();
		// The auto-login dialog needs all four: a stored account, a non-empty token, the user's
		// saved auto-login choice, and autoLogin not cleared by logout.
		if (latestAccount != null && !TextUtils.isEmpty(latestAccount.getToken()) && autoLoginState
				&& autoLogin) { 
			// 用户选择过自动登录，则优先显示自动登录界面 //自动登录开启 && token不为空 && autologin开启
			AutoLoginDialog autoLoginDialog = new AutoLoginDialog(context, latestAccount);
			autoLoginDialog.setChangeAccountListener(new AutoLoginDialog.ChangeAccountListener() {
				@Override
				public void onChangeAccount(boolean changeToQuickLogin, boolean showQuickLogin) {
					Intent intent = new Intent(context, LoginActivity.class);
					// Example: changeToQuickLogin true and showQuickLogin false gives false here
					// and fillAccount true; changeToQuickLogin false always gives true.
					intent.putExtra("showQuickLogin", (showQuickLogin || (!changeToQuickLogin)));
					intent.putExtra("fillAccount", changeToQuickLogin);
					context.startActivity(intent);
				}

			});
			autoLoginDialog.show(); //显示autologindialog界面
		} else {
			// One-tap login is tried only when no account has been stored yet and the config
			// enables it with entry type 1; its result arrives in the listener set up by init.
			if (latestAccount == null && GlobalConfig.getInstance().isOneLoginOpen()
					&& GlobalConfig.getInstance().getLoginEntryType() == 1) {
				AliYunOneLogin.getInstance().startLogin(context);
			} else {
				startLoginActivity(true);
			}
		}
	}

	/**
	 * Called with true from normalLogin and with false after a one-tap failure; fillAccount is
	 * always false on this path.
	 */
	private void startLoginActivity(boolean showQuickLogin) {
		// 手机号一键登录未开启，或失败,跳转到LoginActivity
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("showQuickLogin", showQuickLogin);
		intent.putExtra("fillAccount", false);
		context.startActivity(intent);
	}

	/**
	 * Throws instead of returning null, so callers must run after init or login and while that
	 * activity is alive.
	 */
	public Activity getContext() {
		if (context == null) {
			throw new RuntimeException("curr login context is null");
		}
		if (context.isDestroyed()) {
			throw new RuntimeException("curr login context is destroyed");
		}
		return context;
	}

	public UUser getCurrLoginUser() {
		return currLoginUser;
	}

	public void hideFloatingView() {
		FloatWindowService.getInstance().hideFloatView();
	}

	/**
	 * Stores the activity for later dialogs and activities; the one-tap listener is registered
	 * only when one-tap login is enabled.
	 */
	public void init(final Activity context) {
		this.context = context;
		if (GlobalConfig.getInstance().isOneLoginOpen()) { // 阿里云一键登录
			String secret = GlobalConfig.getInstance().getOneLoginSecret();
			AliYunOneLogin.getInstance().initSDK(context, secret, new IOneLoginListener() {
				@Override
				public void onFailed(String msg) {
					if (!TextUtils.isEmpty(msg)) {
						ResourceUtils.showTipStr(LoginManager.this.context, msg);
					}
					Log.d("XSDK", "phone one login failed. goto normal login...");
					startLoginActivity(false);
				}

				@Override
				public void onSuccess(UUser user) {
					Log.d("XSDK", "phone one login success");
					setCurrLoginUser(user);
					// When the config asks for it and the user lacks real-name data, success waits
					// for the ID card result; a cancel is reported as a failure.
					if (GlobalConfig.getInstance().isShowIDCardAfterLogin()
							&& currLoginUser.isNeedRealName()) {
						// 在登录后显示实名认证
						IDCardManager.getInstance().startIDCardActivity(context,
								new IIDCardListener() {
									@Override
									public void onIDCardVerifyCanceled(UUser user) {
										// 如果在登录后弹出实名认证框，用户选择取消，则提示用户，登录失败
										onLoginFailed(2, -1, "idCard verify canceled");
									}

									@Override
									public void onIDCardVerifySuccess(UUser user) {
										// 如果在登录后弹出实名认证框，用户填写实名认证完毕，则提示用户，登录成功
										onLoginSuccess();
									}
								});
					} else {
						onLoginSuccess();
					}
				}
			});
		}
	}

	/**
	 * True between doEnterGame and logout.
	 */
	public boolean isLogin() {
		return loginSuc && currLoginUser != null;
	}

	/**
	 * Replaces the stored activity and listener on every call, so results go to the most recent
	 * caller.
	 */
	public void login(Activity context, ILoginListener loginListener) {
		this.context = context;
		this.loginListener = loginListener;

		// record login begin event for sdk.
		UGAnalytics.getInstance().onLoginBegin(); 
		if (GlobalConfig.getInstance().isSilentLogin()) {
			// 静默登录
			UserApi.silentLogin(DeviceUtils.getDeviceID(context),
					new IApiListener<UUser>() {
						@Override
						public void onFailed(final int code, final String msg) {
							// Posted to the UI thread so the listener and any dialog run there
							// whatever thread the API callback uses.
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									onLoginFailed(3, code, msg);
								}
							});
						}

						@Override
						public void onSuccess(UUser user) {
							// The user is stored and saved before the UI hop, so currLoginUser is
							// set when the runnable reads it.
							setCurrLoginUser(user);
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (GlobalConfig.getInstance().isShowIDCardAfterLogin()
											&& currLoginUser.isNeedRealName()) {
										// 在登录后显示实名认证
										IDCardManager.getInstance().startIDCardActivity(context,
												new IIDCardListener() {
													@Override
													public void onIDCardVerifyCanceled(
															UUser user) {
														// 如果在登录后弹出实名认证框，用户选择取消，则提示用户，登录失败
														onLoginFailed(3, -1,
																"idCard verify canceled");
													}

													@Override
													public void onIDCardVerifySuccess(UUser user) {
														// 如果在登录后弹出实名认证框，用户填写实名认证完毕，则提示用户，登录成功
														onLoginSuccess();
													}
												});
									} else {
										onLoginSuccess();
									}
								}
							});
						}

						
					});

		} else {
			normalLogin();
		}

	}

	/**
	 * Clears the listener first so no late result from an earlier attempt reaches the caller, then
	 * stops the floating view and online reporting.
	 */
	public void logout() {
		loginListener = null;
		currLoginUser = null;
		loginSuc = false;
		autoLogin = false;
		logining = false;
		FloatWindowService.getInstance().hideFloatView();
		// stop game for waitfor online time.
		OnlineManager.getInstance().stopGame();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		QQLoginPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void onDestroy() {
		// stop game for waitfor online time.
		OnlineManager.getInstance().stopGame();
	}

	/**
	 * The listener always receives code 1; loginType and the server code appear only in the log.
	 */
	public void onLoginFailed(final int loginType, final int code, final String errMsg) {
		logining = false;
		Log.e("XSDK",
				"sdk login failed. login type:" + loginType + ";error msg:" + errMsg + ";code:" + code);
		if (loginListener != null) {
			loginListener.onLoginFailed(1, errMsg);
		}
	}

	/**
	 * logining is cleared before the null check, so a missing user still lets a new login start.
	 * If the age check refuses entry, only a log line is written: the listener is not called and
	 * loginSuc stays false.
	 */
	public void onLoginSuccess() {
		Log.d("XSDK", "sdk login success. ");
		logining = false;
		if (currLoginUser == null) {
			Log.e("XSDK", "onLoginSuccess failed. curr login User is null");
			return;
		}
		AgeLimitManager.getInstance().checkAgeLimit(context, currLoginUser,
				new AgeLimitManager.IAgeLimitCheckListener() {
					@Override
					public void onCheckResult(boolean canEnter) {
						if (!canEnter) {
							Log.d("XSDK", "curr can not enter game. because of age limit.");
							return;
						}
						doEnterGame();
					}
				});

	}

	public void onPause(Activity activity) {
		FloatWindowService.getInstance().hideFloatView();
	}

	public void onResume(Activity activity) {
		showFloatingView(activity);
	}

	public void onStart(Activity activity) {

	}

	public void onStop(Activity activity) {

	}

	/**
	 * Every success path goes through here, so each logged-in user is also saved to AccountStore
	 * for the next auto-login.
	 */
	public void setCurrLoginUser(UUser currLoginUser) {
		this.currLoginUser = currLoginUser;
		//保存user信息到AccountStore
		AccountStore.getInstance().saveAccount(currLoginUser);
	}

	/**
	 * Each guard returns silently: no live activity, no user, the game config or the user's own
	 * setting hides it, or doEnterGame has not run yet.
	 */
	public void showFloatingView(final Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (currLoginUser == null) {
			return;
		}
		if (!GlobalConfig.getInstance().isShowFloatingView()) {
			Log.d("XSDK",
					"floating view is hide for curr game. if you want to show, you can switch it in the management console.");
			return;
		}
		if (currLoginUser.isHideFloatingView()) {
			Log.d("XSDK", "floating view is hide from user center. don't show floating view.");
			return;
		}
		if (!isLogin()) {
			return;
		}
		FloatWindowService.getInstance().showFloatView(activity);
		// The listener is replaced on each call and opens the user center on the activity passed
		// here.
		FloatWindowService.getInstance().setListener(new FloatWindowService.IFloatingViewListener() {
			@Override
			public void onViewClicked() {
				Log.d("XSDK", "floating view on clicked....");
				if (userCenterDrawerDialog == null) {
					userCenterDrawerDialog = new UserCenterDrawerDialog(activity);
					userCenterDrawerDialog
							.setClosedListener(new UserCenterDrawerDialog.IUserCenterClosedListener() {
								@Override
								public void onClosed() {
									Log.d("XSDK", "user center view closed....");
									userCenterDrawerDialog = null;
								}
							});
					userCenterDrawerDialog.show();
				} else {
					Log.d("XSDK", "user center view already exists....");
				}

			}
		});
	}
}
