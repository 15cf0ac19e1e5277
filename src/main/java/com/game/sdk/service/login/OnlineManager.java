/*
 * Tracks one online session per logged-in user with the server. startGame opens the session and
 * stores the returned info on the user; a daemon timer then sends updateTime every configured
 * interval, and each reply replaces that info so the next tick and stopGame use the latest session
 * ID. stopGame cancels the timer and closes the session. The volatile fields are read by the
 * caller's thread, API callbacks and the timer thread.
 */
package com.game.sdk.service.login;

import android.app.Activity;
import android.text.TextUtils;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserOnlineApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.UOnlineInfo;
import com.game.sdk.data.UUser;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Reports playing time for the user last passed to startGame. The heartbeat timer starts only
 * after the server accepts startGame, and not if stopGame came while that request was pending.
 */
public class OnlineManager {
	private static OnlineManager instance;

	private static final int LOCAL_CHECK_INTERVAL_SECS = 60;

	private volatile UUser user;

	/**
	 * Set by stopGame so a startGame reply arriving afterwards does not start the timer.
	 */
	private volatile boolean stopped;

	/**
	 * A cancelled Timer cannot be scheduled again, so each start creates a new one and
	 * stopOnlineTimeClock sets this to null.
	 */
	private volatile Timer onlineTimer = new Timer();

	private OnlineManager() {

	}

	public static OnlineManager getInstance() {
		if (instance == null) {
			instance = new OnlineManager();
		}
		return instance;
	}

	/**
	 * Does nothing when reporting is off or the interval is zero or less. Any running timer is
	 * stopped first, so at most one runs. Example: an interval of 300 gives the first tick after
	 * 300000 ms and then one every 300000 ms.
	 */
	private void startOnlineTimeClock() {
		if (!GlobalConfig.getInstance().isOnlineReportOpen()) {
			Log.d("XSDK", "online report is closed");
			return;
		}

		int sessionInterval = GlobalConfig.getInstance().getOnlineReportIntervalSecs();
		if (sessionInterval <= 0) {
			Log.d("XSDK", "online report interval is invalid." + sessionInterval);
			return;
		}

		stopOnlineTimeClock();

		Log.d("XSDK", "begin start local online timer to check online time.");
		try {
			onlineTimer = new Timer(true);
			onlineTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						// The session ID is an empty string when the user has no online info yet.
						UserOnlineApi.updateTime(user.getUid(),
								user.getOnlineInfo() == null ? "" : user.getOnlineInfo().getSessionID(),
								new IApiListener<UOnlineInfo>() {
									@Override
									public void onFailed(int code, String msg) {
										Log.e("XSDK", "online time timer upload failed.code:" + code
												+ ";msg:" + msg);
									}

									@Override
									public void onSuccess(UOnlineInfo info) {
										user.setOnlineInfo(info);
									}
								});

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}, sessionInterval * 1000L, sessionInterval * 1000L);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void stopOnlineTimeClock() {
		Log.d("XSDK", "begin stop local online timer.");
		if (onlineTimer != null) {
			try {
				onlineTimer.cancel();
				onlineTimer.purge();
				onlineTimer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void startGame(Activity activity, final UUser user) {
		if (activity == null || user == null) {
			return;
		}
		// Stored before the request so stopGame can close the session even if the server reply has
		// not arrived.
		this.user = user;
		stopped = false;
		UserOnlineApi.startGame(this.user.getUid(), new IApiListener<UOnlineInfo>() {
			@Override
			public void onFailed(int code, String msg) {
				Log.e("XSDK", "startGame failed.code:" + code + ";msg:" + msg);
			}

			@Override
			public void onSuccess(UOnlineInfo info) {
				user.setOnlineInfo(info);
				if (!stopped) {
					startOnlineTimeClock();
				}
			}
		});
	}

	public void stopGame() {
		if (user == null || TextUtils.isEmpty(user.getUid())) {
			return;
		}
		Log.d("XSDK", "OnlineManager stopGame.");
		stopped = true;
		stopOnlineTimeClock();

		// Uses the session ID from the latest start or update reply, or an empty string if none
		// arrived.
		UserOnlineApi.stopGame(user.getUid(),
				user.getOnlineInfo() == null ? "" : user.getOnlineInfo().getSessionID(),
				new IApiListener<UOnlineInfo>() {
					@Override
					public void onFailed(int code, String msg) {
						Log.d("XSDK", "stopGame failed.code:" + code + ";msg:" + msg);

					}

					@Override
					public void onSuccess(UOnlineInfo info) {
						Log.d("XSDK", "stopGame success.");
					}
				});
	}
}
