/*
 * Keeps the accounts that have logged in on this device, keyed by uid, and persists them as a
 * Base64-encoded JSON array under one StoreUtils key. The lazily created singleton loads the
 * stored list once in its constructor. Every later add, update or removal edits the in-memory map
 * and then rewrites the whole stored list. Readers get the accounts sorted newest login first, so
 * the first entry is the last-used account.
 */
package com.game.sdk.store;

import android.text.TextUtils;

import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.Base64;
import com.game.sdk.common.utils.StoreUtils;
import com.game.sdk.data.UUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountStore {
	private final String KEY = "ug.store.account";
	private final String PHONE_KEY = "ug.store.phone";

	private static AccountStore instance = null;
	/**
	 * Keyed by uid, so there is at most one item per uid; map order is unspecified, which is why
	 * readers sort.
	 */
	private Map<String, UserAccountItem> accounts = new HashMap<String, AccountStore.UserAccountItem>();

	private AccountStore() {
		deserializeAccounts();
	}

	/**
	 * Items go in in array order, so a uid stored twice keeps its later entry. A JSONException
	 * stops the loop at the bad element but keeps the items read before it.
	 */
	private void deserializeAccounts() {
		String str = StoreUtils.getString(UGApplicationWrapper.getCurrApplication(), KEY);
		if (!TextUtils.isEmpty(str)) {
			str = Base64.decode(str);
			try {
				JSONArray array = new JSONArray(str);
				for (int i = 0; i < array.length(); i++) {
					UserAccountItem item = new UserAccountItem();
					item.fromJSONObject(array.getJSONObject(i));
					accounts.put(item.getUid(), item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static AccountStore getInstance() {
		if (instance == null) {
			instance = new AccountStore();
		}
		return instance;
	}

	/**
	 * An item whose toJSONObject throws is left out of this write, so it drops out of storage
	 * while staying in memory.
	 */
	private void serializeAccounts() {
		JSONArray array = new JSONArray();
		Collection<UserAccountItem> list = accounts.values();
		Iterator<UserAccountItem> itr = list.iterator();
		while (itr.hasNext()) {
			try {
				array.put(itr.next().toJSONObject());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String str = array.toString();

		str = Base64.encode(str);

		StoreUtils.putString(UGApplicationWrapper.getCurrApplication(), KEY, str);
	}

	public List<UserAccountItem> getAccountList() {
		List<UserAccountItem> list = new ArrayList<UserAccountItem>(accounts.values());
		
		// Taking the sign of the long difference avoids the overflow an int cast could cause on
		// large gaps. Example: lhs 2000 and rhs 1000 give rl = -1000, so -1 and lhs sorts first.
		Collections.sort(list, new Comparator<UserAccountItem>(){
            @Override
            public int compare(UserAccountItem lhs, UserAccountItem rhs) { // 按照上次登录时间由近及远排列
                long rl = rhs.lastLoginTime - lhs.lastLoginTime;
                return rl == 0 ? 0 : (rl > 0 ? 1 : -1);
            }
        });
		return list;
	}

	public int getAccountSize() {
		return accounts.size();
	}

	/**
	 * Returns the item with the largest lastLoginTime, or null when no account is stored.
	 */
	public UserAccountItem getLastAccount() {
		List<UserAccountItem> list = getAccountList();
		if (list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}

	public void removeAccount(UserAccountItem item) {
		accounts.remove(item.getUid());
		serializeAccounts();
	}

	/**
	 * The match ignores case and removes every matching item; an empty name returns without
	 * rewriting storage.
	 */
	public void removeAccountByName(String name) {
		if (TextUtils.isEmpty(name))
			return;
		Set<Entry<String, UserAccountItem>> set = accounts.entrySet();
		Iterator<Entry<String, UserAccountItem>> itr = set.iterator();
		while (itr.hasNext()) {
			if (name.equalsIgnoreCase(itr.next().getValue().getName())) {
				itr.remove();
			}
		}
		serializeAccounts();
	}
	
	/**
	 * The uid is compared ignoring case but the name must match exactly; an empty uid returns
	 * without saving.
	 */
	public void removeAccountByUidAndName(String name, String uid) {
		if (TextUtils.isEmpty(uid))
			return;
		Set<Entry<String, UserAccountItem>> set = accounts.entrySet();
		Iterator<Entry<String, UserAccountItem>> itr = set.iterator();
		while (itr.hasNext()) {
			UserAccountItem item = itr.next().getValue();
			if (uid.equalsIgnoreCase(item.getUid()) && name.equals(item.getName())) { // 不能只删除accounts里以uid为名的项, 还要同时判断哪个Entry的UserAccountItem的name与当前账号的name属性相等, 否则可能会删除其它列表项
				itr.remove();
			}
		}
		serializeAccounts();
	}

	/**
	 * A known uid gets a fresh item with the current time and a count one higher, so a stored 3
	 * becomes 4; a new uid starts at 1. Any exception is logged and returns false.
	 */
	public boolean saveAccount(UUser user) {
		try {
			int loginCount = 1;
			if (accounts.containsKey(user.getUid())) {
				UserAccountItem existing = accounts.remove(user.getUid());
				if (existing != null) {
					loginCount = existing.getTotalLoginCount() + 1;
				}
			}
			accounts.put(user.getUid(), new UserAccountItem(user, System.currentTimeMillis(), loginCount));
			serializeAccounts();
			return true;
		} catch (Exception e) {
			Log.e("XSDK", "saveAccount failed." + e.getMessage(), e);
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Replaces the item only if its uid is already stored; an unknown uid is ignored, yet storage
	 * is still rewritten and true returned.
	 */
	public boolean updateAccount(UserAccountItem ua) {
		try {
			if (accounts.containsKey(ua.getUid())) {
				accounts.put(ua.getUid(), ua);
			}
			serializeAccounts();
			return true;
		} catch (Exception e) {
			Log.e("XSDK", "updateAccount failed." + e.getMessage(), e);
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * toJSONObject and fromJSONObject use the same seven keys, so a written item reads back with
	 * the same values.
	 */
	public static class UserAccountItem {
		private String uid;
		private String name;
		private String token;
		private int accountType;
		private int loginType = 0; // 普通登录为1, 手机登录为2
		private int totalLoginCount = 0;
		private long lastLoginTime = 0;

		public UserAccountItem() {

		}

		public UserAccountItem(UUser user, long lastLoginTime, int totalLoginCount) {
			this.uid = user.getUid();
			// Uses the quick name when it is non-empty, otherwise the login name.
			this.name = TextUtils.isEmpty(user.getQuickName()) ? user.getLoginName() : user.getQuickName();
			this.token = user.getToken();
			this.accountType = user.getAccountType();
			this.loginType = user.getLoginType();
			this.lastLoginTime = lastLoginTime;
			this.totalLoginCount = totalLoginCount;
		}

		/**
		 * Missing keys take the org.json opt defaults, so the numeric fields become 0.
		 */
		public void fromJSONObject(JSONObject obj) {
			uid = obj.optString("uid");
			name = obj.optString("name");
			token = obj.optString("token");
			accountType = obj.optInt("accountType");
			loginType = obj.optInt("loginType", 0);
			totalLoginCount = obj.optInt("totalLoginCount");
			lastLoginTime = obj.optLong("lastLoginTime");
		}

		public int getAccountType() {
			return accountType;
		}
		
		public long getLastLoginTime() {
			return lastLoginTime;
		}

		public int getLoginType() {
			return loginType;
		}
		
		public String getName() {
			return name;
		}

		public String getToken() {
			return token;
		}

		public int getTotalLoginCount() {
			return totalLoginCount;
		}

		public String getUid() {
			return uid;
		}
		
		public boolean isNormalAccount() {
			return loginType == 1;
		}
		
		public boolean isPhone() {
			return loginType == 2;
		}

		/**
		 * The default accountType of 0 is outside 1 to 3, so an item never given a type counts as
		 * social.
		 */
		public boolean isSocialAccount() { // 账号类型1、2、3以外的都视为社交账号
			return !(accountType == 1 || accountType == 2 || accountType == 3);
		}

		public void setAccountType(int accountType) {
			this.accountType = accountType;
		}

		public void setLastLoginTime(long lastLoginTime) {
			this.lastLoginTime = lastLoginTime;
		}
		
		public void setLoginType(int loginType) {
			this.loginType = loginType;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public void setTotalLoginCount(int totalLoginCount) {
			this.totalLoginCount = totalLoginCount;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public JSONObject toJSONObject() throws JSONException {
			JSONObject obj = new JSONObject();
			obj.put("uid", uid);
			obj.put("name", name);
			obj.put("token", token);
			obj.put("accountType", accountType);
			obj.put("loginType", loginType);
			obj.put("totalLoginCount", totalLoginCount);
			obj.put("lastLoginTime", lastLoginTime);
			
			return obj;
		}
	}
}
