/*
 * Uploads a role snapshot (type, server, role, level, VIP, timestamps, extra data) to
 * "/user/role/upload" together with uid, deviceID and the sub-channel. The reply body is not read:
 * success is reported as onSuccess(null), and failures are passed on unchanged.
 */
package com.game.sdk.api.impl;

import android.text.TextUtils;

import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.IResponseCallback;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.data.URoleData;

import org.json.JSONObject;

public class RoleApi {

    /**
     * Takes a raw listener because success carries no data.
     */
    public static void upload(URoleData roleData, String uid, String deviceID, final IApiListener listener){
        new ApiRequest.Builder("/user/role/upload")
        .addParam("type", roleData.getType() + "")
        .addParam("uid", uid)
        .addParam("serverID", roleData.getServerID())
        .addParam("roleID", roleData.getRoleID())
        .addParam("channelID", GlobalConfig.getInstance().getSubChannel() + "")
        .addParam("deviceID", deviceID)
        .addParam("roleName", TextUtils.isEmpty(roleData.getRoleName()) ? "" : roleData.getRoleName())
        .addParam("roleLevel", TextUtils.isEmpty(roleData.getRoleLevel()) ? "1" : roleData.getRoleLevel())
        .addParam("serverName", TextUtils.isEmpty(roleData.getServerName()) ? "" : roleData.getServerName())
        .addParam("vip", TextUtils.isEmpty(roleData.getVip()) ? "" : roleData.getVip())
        .addParam("createTime", roleData.getCreateTime() + "")
        .addParam("lastLevelUpTime", roleData.getLastLevelUpTime() + "")
        .addParam("extraData", TextUtils.isEmpty(roleData.getExtraData()) ? "" : roleData.getExtraData())
        .build()
        .execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                listener.onSuccess(null);
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }
}
