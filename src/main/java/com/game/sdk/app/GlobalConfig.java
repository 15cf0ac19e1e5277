/*
 * Collects the SDK's settings from three sources. App ID, key and orientation are copied from init
 * params in setInitParams. Local params and the sub channel come from loadLocalParams, which reads
 * an asset properties file and manifest meta-data. The remote UGConfig is stored by setConfig.
 * Most getters read UGConfig and fall back to a fixed default while it is null: empty string for
 * text, false for most switches, but true for the ID card checks, normal login and the floating
 * view. Flags are ints and count as on only when equal to 1, except the ID card check, which is
 * off only when 0.
 */
package com.game.sdk.app;

import android.content.Context;
import android.text.TextUtils;

import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ApkHelper;
import com.game.sdk.common.utils.GUtils;
import com.game.sdk.config.UGConfig;
import com.game.sdk.data.UInitParams;
import com.game.sdk.data.UParams;

public class GlobalConfig {
    /**
     * Created lazily on the first getInstance call and shared by every caller afterwards.
     */
    private static GlobalConfig instance;

    /**
     * Stays null until setConfig runs, so every getter that reads it checks for null first.
     */
    private UGConfig config;
    /**
     * Loaded only on the first loadLocalParams call; until then getLocalConfig and getLocalConfigs
     * log an error and return null.
     */
    private UParams localParams;

    private String appID;
    private String appKey;
    private int orientation;

    /**
     * Starts at 0 and keeps that value when the meta-data entry is missing or cannot be parsed as
     * an integer.
     */
    private Integer subChannelID = 0;

    private GlobalConfig() {
    }

    public static GlobalConfig getInstance() {
        if (instance == null) {
            instance = new GlobalConfig();
        }

        return instance;
    }
    /**
     * Reads the context from UGApplicationWrapper, so the application must be recorded there
     * first. A value such as "12" becomes 12. A value that fails to parse only prints a stack
     * trace and leaves the previous value in place.
     */
    private void parseSubChannel() {
        Context context = UGApplicationWrapper.getCurrApplication();
        String channelStr = GUtils.getMetaData(context, "XSDK_CHANNEL_ID");
        if(! TextUtils.isEmpty(channelStr)){
            try {
                this.subChannelID = Integer.valueOf(channelStr);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
    public String getAppID() {
        return appID;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Returns the raw real-name state from the config, or 1 when no config has been set.
     */
    public int getIDCardType() {
        if (config == null) {
            Log.d("XSDK", "config is null");
            return 1;
        }

        return config.getRnState();
    }

    public String getKefuQQ() {
        if (config == null) {
            return "";
        }

        return config.getKefuQQ();
    }

    public String getLocalConfig(String key) {
        if (localParams == null) {
            Log.e("XSDK", "getLocalConfig failed. localParams is null, maybe not set UGApplication");
            return null;
        }

        return localParams.getString(key);
    }

    public UParams getLocalConfigs() {
        if (localParams == null) {
            Log.e("XSDK", "getLocalConfigs failed. localParams is null, maybe not set UGApplication");
            return null;
        }

        return localParams;
    }
    public int getLoginEntryType(){
        if(config == null){
            return 1;
        }
        return config.getLoginEntryType();
    }

    public String getOneLoginSecret() {
        if (config == null) {
            return "";
        }

        return config.getOneLoginSecret();
    }
    /**
     * Returns seconds, with 0 meaning reporting is off or there is no config. An interval below 1
     * minute is replaced by 5 minutes. For example, 0 gives 5 * 60 = 300, and 3 gives 180.
     */
    public int getOnlineReportIntervalSecs() {
        if (config == null) {
            Log.d("XSDK", "config is null");
            return 0;
        }

        if (config.getOnlineReportState() != 1) {
            Log.w("XSDK", "online report is closed");
            return 0;
        }

        int minutes = config.getOnlineReportIntervalMinutes() >= 1 ? config.getOnlineReportIntervalMinutes() : 5;
        return minutes * 60;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getPrivacyProtocolURL() {
        if (config == null) {
            return "";
        }

        return config.getPrivacyProtocolURL();
    }

    public String getQQAppID() {
        if (config == null) {
            return "";
        }

        return config.getQqAppID();
    }

    public int getSubChannel(){
        Log.d("XSDK", "getSubChannel::curr client sub channel is " + this.subChannelID);
        // Guards against null because the field is a boxed Integer.
        return this.subChannelID == null ? 0:this.subChannelID;
    }
    public String getTapClientID() {
        if (config == null) {
            return "";
        }

        return config.getTapClientID();
    }

    public String getTapClientToken() {
        if (config == null) {
            return "";
        }

        return config.getTapClientToken();
    }

    public String getTapServerURL() {
        if (config == null) {
            return "";
        }

        return config.getTapServerURL();
    }

    /**
     * Trims the URL and strips every trailing slash so callers can append paths directly. For
     * example, " host/api// " becomes "host/api". A null or empty value gives "".
     */
    public String getUserCenterURL() {
        if (config == null) {
            return "";
        }

        String url = config.getUserCenterURL();
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        // 去空格
        url = url.trim();

        // 去掉末尾的/
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        return url;
    }

    public String getUserProtocolURL() {
        if (config == null) {
            return "";
        }

        return config.getUserProtocolURL();
    }

    /**
     * Unlike the string getters, this returns null rather than an empty default when no config has
     * been set.
     */
    public UGConfig.Version getVersion() {
        if (config == null) {
            return null;
        }

        return config.getVersion();
    }

    public String getWxAppID() {
        if (config == null) {
            return "";
        }

        return config.getWxAppID();
    }

    public boolean isAutoRegOpen() {
        if (config == null) {
            return false;
        }

        return config.getAutoRegState() == 1;
    }

    public boolean isBindOpen() {
        if (config == null) {
            Log.d("XSDK", "config is null");
            return false;
        }

        if (config.getBindState() != 1) {
            Log.w("XSDK", "phone auto bind is closed");
            return false;
        }

        return true;
    }

    public boolean isCoinSupport() {
        if (config == null) {
            Log.d("XSDK", "config is null");
            return false;
        }

        return config.getCoinSupport() == 1;
    }
    /**
     * Checks isIDCardOpen first. That method returns true without a config, so the null branch
     * below also defaults to true and the limit counts as on.
     */
    public boolean isIDCardLimitOpen() {
        if (!isIDCardOpen()) {
            return false;
        }

        if (config == null) {
            Log.d("XSDK", "config is null");
            return true;
        }

        return config.getRnLimitState() == 1;
    }


    /**
     * The config-less default is true, so ID card checks stay on until a config explicitly sets
     * the state to 0.
     */
    public boolean isIDCardOpen() {
        if (config == null) {
            Log.d("XSDK", "config is null");
            return true;
        }

        if (config.getRnState() == 0) {
            Log.w("XSDK", "id card check is closed");
            return false;
        }

        return true;
    }

    public boolean isLoginNormalTypeOpen() {
        if (config == null) {
            Log.d("XSDK", "config is null");
            return true;
        }

        if (config.getLoginNormalState() != 1) {
            Log.w("XSDK", "normal login type is closed");
            return false;
        }

        return true;
    }

    public boolean isOneLoginOpen() {
        if (config == null) {
            return false;
        }

        return config.getOneLoginState() == 1;
    }

    public boolean isOnlineReportOpen() {
        if (config == null) {
            Log.d("XSDK", "config is null");
            return false;
        }

        if (config.getOnlineReportState() != 1) {
            Log.w("XSDK", "online report is closed");
            return false;
        }

        return true;
    }

    /**
     * Orientation is 0 until setInitParams runs, so the result depends on whether the landscape
     * constant equals 0.
     */
    public boolean isOrientationLandscape() {
        return orientation == UInitParams.ORIENTATION_LANDSCAPE;
    }

    public boolean isQQLoginOpen() {
        if (config == null) {
            return false;
        }

        return config.getQqLoginState() == 1;
    }

    public boolean isSandboxPay() {
        if (config == null) {
            return false;
        }

        return config.getSandboxPay() == 1;
    }

    public boolean isShowFloatingView() {
        if (config == null) {
            Log.d("XSDK", "config is null");
            return true;
        }

        return config.getShowFloatingView() == 1;
    }
    /**
     * Follows the same gating as isIDCardLimitOpen, but reads the login flag.
     */
    public boolean isShowIDCardAfterLogin() {
        if (!isIDCardOpen()) {
            return false;
        }

        if (config == null) {
            Log.d("XSDK", "config is null");
            return true;
        }

        return config.getRnLoginState() == 1;
    }
    /**
     * Follows the same gating as isIDCardLimitOpen, but reads the pay flag.
     */
    public boolean isShowIDCardBeforePay() {
        if (!isIDCardOpen()) {
            return false;
        }

        if (config == null) {
            Log.d("XSDK", "config is null");
            return true;
        }

        return config.getRnPayState() == 1;
    }

    /**
     * The literal is the receiver of equalsIgnoreCase, so a null login type yields false instead
     * of throwing.
     */
    public boolean isSilentLogin() {
        if (config == null) {
            Log.d("XSDK", "config is null");
            return false;
        }

        return "silent".equalsIgnoreCase(config.getLoginType());
    }

    public boolean isSmsLoginOpen() {
        if (config == null) {
            return false;
        }

        return config.getSmsLoginState() == 1;
    }

    public boolean isTapLoginOpen() {
        if (config == null) {
            return false;
        }

        return config.getTapLoginState() == 1;
    }

    public boolean isWxLoginOpen() {
        if (config == null) {
            return false;
        }

        return config.getWxLoginState() == 1;
    }

    /**
     * The sub channel is re-parsed on every call, while local params are built only once and then
     * kept.
     */
    public void loadLocalParams(Context context) {
        this.parseSubChannel();
        if (localParams == null) {
            localParams = new UParams(ApkHelper.getAssetPropConfig(context, "ug_dev.properties"));
        }
    }

    /**
     * Passing null returns every config-based getter to its default.
     */
    public void setConfig(UGConfig config) {
        this.config = config;
    }

    /**
     * Copies the three values at once; the params argument must not be null.
     */
    public void setInitParams(UInitParams params) {
        this.appID = params.getAppID();
        this.appKey = params.getAppKey();
        this.orientation = params.getOrientation();
    }
}
