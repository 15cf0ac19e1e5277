/*
 * Holds one account's login state: identity, display names, token, age, social ID, password, and
 * flags for whether the account is new or still needs binding or a real-name check. Values arrive
 * either through the nine-argument constructor or through buildFromJSON. Both copy the login name
 * into the quick-login name and turn integer flags into booleans, treating only 1 as true. Online
 * info, login type and the floating-view flag are set only through their own setters.
 */
package com.game.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UUser {
    private String uid;
    private String name;
    private String loginName;
    //快登显示的帐号
    private String quickName;
    private boolean newAccount;
    private boolean needRealName;
    private boolean needBind;
    private String token;
    private int age;
    private String wxOpenID;
    private String password;
    /**
     * Online的用户信息
     */
    private UOnlineInfo onlineInfo;

    private int loginType;

    private int accountType;

    /**
     * Starts false, and neither the constructor nor buildFromJSON changes it.
     */
    private boolean hideFloatingView = false;

    public UUser() {
    }

    /**
     * Each int flag follows the same rule as the int setters: 1 gives true, and any other value,
     * such as 2 or -1, gives false. Account type, login type, password and online info keep their
     * defaults here.
     */
    public UUser(String uid, String name, String loginName, int newAccount, int needBind, int needRealName, int age, String token,
                 String wxOpenID) {
        this.uid = uid;
        this.name = name;
        this.loginName = loginName;
        // The quick-login name starts as the same string as the login name; a later setLoginName
        // does not update it.
        this.quickName = loginName;
        this.newAccount = newAccount == 1;
        this.needBind = needBind == 1;
        this.needRealName = needRealName == 1;
        this.token = token;
        this.age = age;
        this.wxOpenID = wxOpenID;
    }

    /**
     * Only uid and name are required, and a missing one throws JSONException before the later
     * fields are set. If name is the one missing, uid has already been overwritten. The other keys
     * fall back to "" for strings and 0 for numbers, so a missing needBind becomes false. Login
     * type, online info and the floating-view flag keep their earlier values.
     */
    public void buildFromJSON(JSONObject json) throws JSONException {
        setUid(json.getString("uid"));
        setName(json.getString("name"));
        setLoginName(json.optString("loginName", ""));
        // Runs after setLoginName, so the quick name copies the value just parsed, or "" when
        // loginName is absent.
        setQuickName(getLoginName());
        setNewAccount(json.optInt("newAccount", 0));
        setNeedBind(json.optInt("needBind", 0));
        setNeedRealName(json.optInt("needRealName", 0));
        setAccountType(json.optInt("accountType", 0));
        setToken(json.optString("token", ""));
        setAge(json.optInt("age", 0));
        // With no default given, optString yields "" for a missing key, so wxOpenID and password
        // are not null after parsing.
        setWxOpenID(json.optString("wxOpenID"));
        setPassword(json.optString("password"));

    }

    public int getAccountType() {
        return accountType;
    }

    public int getAge() {
        return age;
    }

    public String getLoginName() {
        return loginName;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getName() {
        return name;
    }

    public UOnlineInfo getOnlineInfo() {
        return onlineInfo;
    }

    public String getPassword() {
        return password;
    }

    public String getQuickName() {
        return quickName;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getWxOpenID() {
        return wxOpenID;
    }

    public boolean isHideFloatingView() {
        return hideFloatingView;
    }

    public boolean isNeedBind() {
        return needBind;
    }

    public boolean isNeedRealName() {
        return needRealName;
    }

    public boolean isNewAccount() {
        return newAccount;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setHideFloatingView(boolean hideFloatingView) {
        this.hideFloatingView = hideFloatingView;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeedBind(int needBind) {
        this.needBind = needBind == 1;
    }

    public void setNeedBind(boolean needBind) {
        this.needBind = needBind;
    }

    public void setNeedRealName(int needRealName) {
        this.needRealName = needRealName == 1;
    }

    public void setNeedRealName(boolean needRealName) {
        this.needRealName = needRealName;
    }

    public void setNewAccount(int newAccount) {
        this.newAccount = newAccount == 1;
    }

    public void setOnlineInfo(UOnlineInfo onlineInfo) {
        this.onlineInfo = onlineInfo;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setQuickName(String quickName) {
        this.quickName = quickName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setWxOpenID(String wxOpenID) {
        this.wxOpenID = wxOpenID;
    }
}
