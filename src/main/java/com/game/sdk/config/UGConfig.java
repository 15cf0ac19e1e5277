/*
 * Holds the SDK configuration read from a server JSON object: login switches, app IDs and secrets,
 * report settings, protocol URLs and an optional version-update record. fromJson fills the fields
 * from one JSONObject. Seven keys are required and throw JSONException when absent, while the rest
 * fall back to defaults, so call fromJson before relying on the getters. The nested Version is
 * created only when the JSON has a "version" key. The setters let callers override single values
 * afterwards.
 */
package com.game.sdk.config;

import org.json.JSONException;
import org.json.JSONObject;

public class UGConfig {
	
	/**
	 * Update information parsed from the "version" sub-object. Its fields are boxed Integers and
	 * Strings, so they stay null until fromJson or the setters fill them.
	 */
	public static final class Version {
		private Integer forceUpdate;
		private String url;
		private Integer versionCode;
		private String versionDesc;
		private String versionName;
		public Integer getForceUpdate() {
			return forceUpdate;
		}
		public String getUrl() {
			return url;
		}
		public Integer getVersionCode() {
			return versionCode;
		}
		public String getVersionDesc() {
			return versionDesc;
		}
		public String getVersionName() {
			return versionName;
		}
		public boolean isForceUpdate() {
			// Unboxes forceUpdate, so it throws NullPointerException if forceUpdate was never set.
			// After fromJson it is at least 0. For example, 1 gives true, while 0 or 2 give false.
			return forceUpdate == 1;
		}
		public void setForceUpdate(Integer forceUpdate) {
			this.forceUpdate = forceUpdate;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public void setVersionCode(Integer versionCode) {
			this.versionCode = versionCode;
		}
		public void setVersionDesc(String versionDesc) {
			this.versionDesc = versionDesc;
		}
		public void setVersionName(String versionName) {
			this.versionName = versionName;
		}
		
	}
	
	private int autoRegState;
	private int bindState;
	private int coinSupport;
	private int showFloatingView;
    private String kefuQQ;
	private int loginEntryType;
	private int loginNormalState;
	/**
	 * The "normal" default survives only if fromJson is never called, because fromJson requires
	 * the "loginType" key.
	 */
	private String loginType = "normal";
    private String oneLoginSecret;
    private int oneLoginState;
    private String privacyProtocolURL;
    private String qqAppID;
    private int qqLoginState;

	/**
	 * These four start at 0, but fromJson reads them with getInt, so a missing key throws instead
	 * of keeping 0.
	 */
	private int rnState = 0;
	private int rnLimitState = 0;
	private int rnLoginState = 0;
	private int rnPayState = 0;
    private int onlineReportState;
	private int onlineReportIntervalMinutes;
	private int sandboxPay;
	private int smsLoginState;
	private String tapClientID;
	private String tapClientToken;
    private int tapLoginState;
    private String tapServerURL;
	private String userCenterURL;
	private String userProtocolURL;
	private Version version;
	private String wxAppID;
	private int wxLoginState;

	public UGConfig() {
	}

	/**
	 * The required keys are loginType, onlineReportState, onlineReportIntervalMinutes, rnState,
	 * rnLimitState, rnLoginState and rnPayState. Fields are assigned in order, so a failure leaves
	 * the object partly updated. For example, if "onlineReportState" is missing, loginNormalState,
	 * bindState, loginType and showFloatingView already hold the new values and every later field
	 * keeps its old one.
	 */
	public void fromJson(JSONObject json) throws JSONException {
		// loginNormalState, smsLoginState and loginEntryType default to 1 when the key is absent,
		// unlike the other optional state values, which default to 0.
		loginNormalState = json.optInt("loginNormalState", 1);
		bindState = json.optInt("bindState", 0);

		loginType = json.getString("loginType");

		//默认不显示悬浮窗
		showFloatingView = json.optInt("showFloatingView", 0);
		onlineReportState = json.getInt("onlineReportState");
		onlineReportIntervalMinutes = json.getInt("onlineReportIntervalMinutes");

        rnState = json.getInt("rnState");
		rnLimitState = json.getInt("rnLimitState");
		rnLoginState = json.getInt("rnLoginState");
		rnPayState = json.getInt("rnPayState");
		// optInt without a fallback gives 0 when "coinSupport" is absent or not a number.
		coinSupport = json.optInt("coinSupport");
		// An optional string key that is missing gives "" rather than null.
		userCenterURL = json.optString("userCenterURL", "");
		userProtocolURL = json.optString("userProtocolURL", "");
		privacyProtocolURL = json.optString("privacyProtocolURL", "");
		kefuQQ = json.optString("kefuQQ", "");

		wxLoginState = json.optInt("wxLoginState", 0);
		wxAppID = json.optString("wxAppID", "");

		// Read from the key "tapLoginStateNew", so a payload that carries only "tapLoginState"
		// leaves this at 0.
		tapLoginState = json.optInt("tapLoginStateNew", 0);
		tapClientID = json.optString("tapClientID", "");
		tapClientToken = json.optString("tapClientToken", "");
		tapServerURL = json.optString("tapServerURL", "");

		oneLoginState = json.optInt("oneLoginState", 0);
		oneLoginSecret = json.optString("oneLoginSecret", "");

		qqLoginState = json.optInt("qqLoginState", 0);
		qqAppID = json.optString("qqAppID", "");

		smsLoginState = json.optInt("smsLoginState", 1);
		autoRegState = json.optInt("autoRegState", 0);
		loginEntryType = json.optInt("loginEntryType", 1);
		//	 设置是否走沙盒支付的值
		sandboxPay = json.optInt("sandboxPay", 0);

		// has() is also true when the value is a JSON null, in which case getJSONObject throws
		// JSONException.
		if (json.has("version")) {
			JSONObject jVersion = json.getJSONObject("version");
			// A fresh Version replaces any earlier one. When the key is absent, the previous
			// version object, or null, is kept.
			version = new Version();
			// Missing nested keys default to 0 or "", so isForceUpdate cannot hit a null after
			// this block.
			version.versionCode = jVersion.optInt("versionCode", 0);
			version.versionName = jVersion.optString("versionName", "");
			version.url = jVersion.optString("url","");
			version.forceUpdate = jVersion.optInt("forceUpdate", 0);
			version.versionDesc = jVersion.optString("versionDesc", "");
		}
	}

	public int getAutoRegState() {
		return autoRegState;
	}

	public int getBindState() {
		return bindState;
	}

	public int getCoinSupport() {
		return coinSupport;
	}

	public String getKefuQQ() {
		return kefuQQ;
	}

	public int getLoginEntryType() {
		return loginEntryType;
    }

    public int getLoginNormalState() {
        return loginNormalState;
    }

	public String getLoginType() {
		return loginType;
	}

    public String getOneLoginSecret() {
        return oneLoginSecret;
    }

    public int getOneLoginState() {
        return oneLoginState;
    }

	public int getOnlineReportIntervalMinutes() {
		return onlineReportIntervalMinutes;
	}

	public int getOnlineReportState() {
		return onlineReportState;
	}

	public String getPrivacyProtocolURL() {
		return privacyProtocolURL;
	}

	public String getQqAppID() {
		return qqAppID;
	}

	public int getQqLoginState() {
		return qqLoginState;
	}

	public int getRnLimitState() {
		return rnLimitState;
	}

	public int getRnLoginState() {
		return rnLoginState;
	}

	public int getRnPayState() {
		return rnPayState;
	}

	public int getRnState() {
		return rnState;
	}

	public int getSandboxPay() {
		return sandboxPay;
	}

	public int getShowFloatingView() {
		return showFloatingView;
	}

	public int getSmsLoginState() {
		return smsLoginState;
	}

	public String getTapClientID() {
		return tapClientID;
	}

	public String getTapClientToken() {
		return tapClientToken;
	}

    public int getTapLoginState() {
        return tapLoginState;
    }

	public String getTapServerURL() {
		return tapServerURL;
	}

	public String getUserCenterURL() {
		return userCenterURL;
	}

	public String getUserProtocolURL() {
		return userProtocolURL;
	}

	/**
	 * Null until fromJson sees a "version" key or setVersion is called.
	 */
	public Version getVersion() {
		return version;
	}

	public String getWxAppID() {
		return wxAppID;
	}

	public int getWxLoginState() {
		return wxLoginState;
	}

	public void setAutoRegState(int autoRegState) {
		this.autoRegState = autoRegState;
	}

	public void setBindState(int bindState) {
		this.bindState = bindState;
	}

	public void setCoinSupport(int coinSupport) {
		this.coinSupport = coinSupport;
	}

	public void setKefuQQ(String kefuQQ) {
		this.kefuQQ = kefuQQ;
	}

	public void setLoginEntryType(int loginEntryType) {
		this.loginEntryType = loginEntryType;
	}

    public void setLoginNormalState(int loginNormalState) {
        this.loginNormalState = loginNormalState;
    }

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public void setOneLoginSecret(String oneLoginSecret) {
		this.oneLoginSecret = oneLoginSecret;
	}

	public void setOneLoginState(int oneLoginState) {
		this.oneLoginState = oneLoginState;
	}

	public void setOnlineReportIntervalMinutes(int onlineReportIntervalMinutes) {
		this.onlineReportIntervalMinutes = onlineReportIntervalMinutes;
	}

	public void setOnlineReportState(int onlineReportState) {
		this.onlineReportState = onlineReportState;
	}

	public void setPrivacyProtocolURL(String privacyProtocolURL) {
		this.privacyProtocolURL = privacyProtocolURL;
	}

	public void setQqAppID(String qqAppID) {
		this.qqAppID = qqAppID;
	}

	public void setQqLoginState(int qqLoginState) {
		this.qqLoginState = qqLoginState;
	}

	public void setRnLimitState(int rnLimitState) {
		this.rnLimitState = rnLimitState;
	}

	public void setRnLoginState(int rnLoginState) {
		this.rnLoginState = rnLoginState;
	}

	public void setRnPayState(int rnPayState) {
		this.rnPayState = rnPayState;
	}

	public void setRnState(int rnState) {
		this.rnState = rnState;
	}

	public void setSandboxPay(int sandboxPay) {
		this.sandboxPay = sandboxPay;
	}

	public void setShowFloatingView(int showFloatingView) {
		this.showFloatingView = showFloatingView;
	}

	public void setSmsLoginState(int smsLoginState) {
		this.smsLoginState = smsLoginState;
	}

	public void setTapClientID(String tapClientID) {
		this.tapClientID = tapClientID;
	}

	public void setTapClientToken(String tapClientToken) {
		this.tapClientToken = tapClientToken;
	}

    public void setTapLoginState(int tapLoginState) {
        this.tapLoginState = tapLoginState;
    }

	public void setTapServerURL(String tapServerURL) {
		this.tapServerURL = tapServerURL;
	}

	public void setUserCenterURL(String userCenterURL) {
		this.userCenterURL = userCenterURL;
	}

	public void setUserProtocolURL(String userProtocolURL) {
		this.userProtocolURL = userProtocolURL;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public void setWxAppID(String wxAppID) {
		this.wxAppID = wxAppID;
	}

	public void setWxLoginState(int wxLoginState) {
		this.wxLoginState = wxLoginState;
	}
}
