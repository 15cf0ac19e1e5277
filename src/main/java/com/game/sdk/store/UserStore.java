/*
 * Lazily created singleton that stores only the auto-login flag, as an int in StoreUtils.
 */
package com.game.sdk.store;

import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.common.utils.StoreUtils;

public class UserStore {
	private final String KEY = "ug.store.user";
	private final String AUTO_LOGIN_KEY = "ug.store.autoLogin";
	
	private static UserStore instance = null;
	
	private UserStore() {
	}
	
	public static UserStore getInstance() {
		if (instance == null) {
			instance = new UserStore();
		}
		return instance;
	}
	
	public boolean getAutoLoginState() {
		// Reads 1 when nothing is saved, so auto-login stays on until saveAutoLoginState(false)
		// writes 0.
		return StoreUtils.getInt(UGApplicationWrapper.getCurrApplication(), AUTO_LOGIN_KEY, 1) == 1;
	}
	
	public void saveAutoLoginState(boolean enabled) {
		StoreUtils.putInt(UGApplicationWrapper.getCurrApplication(), AUTO_LOGIN_KEY, enabled ? 1 : 0);
	}
}
