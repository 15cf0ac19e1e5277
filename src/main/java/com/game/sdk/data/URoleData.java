/*
 * Plain holder of a role's details, with a getter and a setter per field and no checks. The game
 * fills it before each submit.
 */
package com.game.sdk.data;

/**
 * Role data filled by the game and passed to submit. type: 1 create role, 2 enter game, 3 level up.
 * createTime and lastLevelUpTime are the game's timestamps, sent as given.
 */
public class URoleData {

    /**
     * A boxed Integer, so it stays null until it is set, and unboxing it into an int then throws
     * NullPointerException.
     */
    private Integer type;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    /**
     * Level and vip are text, so their format is whatever the game passes in.
     */
    private String roleLevel;
    private String vip;
    /**
     * Both timestamps are primitive longs and default to 0 when the game leaves them unset.
     */
    private long createTime;
    private long lastLevelUpTime;
    /**
     * Free text carried along with the role data, stored and returned without any check.
     */
    private String extraData;

    public Integer getType() {
        return type;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getVip() {
        return vip;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getLastLevelUpTime() {
        return lastLevelUpTime;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLastLevelUpTime(long lastLevelUpTime) {
        this.lastLevelUpTime = lastLevelUpTime;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
