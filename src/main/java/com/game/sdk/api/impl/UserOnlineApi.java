/*
 * Starts, updates, stops and queries a user's online play time through four /user/online
 * endpoints. startGame sends only the uid, while query, stop and update also send a sessionID.
 * Each successful response is parsed by parseOnlineResult into a UOnlineInfo, and a missing or
 * unparseable "data" object becomes onFailed with R_CODE_EXCEPTION. Transport failures pass
 * through with their own code and message. The class holds no state, so the caller must keep any
 * session ID between calls.
 */
package com.game.sdk.api.impl;

import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.IResponseCallback;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.UOnlineInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线时长上报
 */
public class UserOnlineApi {
	
	/**
	 * 解析游戏在线信息结果
	 * @param data
	 * @return 解析失败时为null
	 */
	private static UOnlineInfo parseOnlineResult(JSONObject data) {
		try {
			// optJSONObject gives null when "data" is missing or is not an object, and that null
			// goes back to the caller without an exception.
			JSONObject obj = data.optJSONObject("data");
			if(obj == null) return null;
			
			UOnlineInfo info = new UOnlineInfo();
			info.buildFromJSON(obj);
			
			return info;
		} catch (JSONException e) {
			// A JSONException from buildFromJSON is logged under "XSDK" and falls through to
			// return null.
			Log.e("XSDK", "parseOnlineResult failed. response parse failed with exception.", e);
		}
		return null;
	}
	
	/**
	 * 查询在线信息
	 * @param uid	用户Id
	 * @param sessionId	会话Id
	 * @param listener
	 */
	public static void queryOnlineInfo(String uid, String sessionId, final IApiListener<UOnlineInfo> listener) {
		new ApiRequest.Builder("/user/online/query")
			.addParam("uid", uid+"")
			.addParam("sessionID", sessionId)
			.build().execute(new IResponseCallback() {
				
				@Override
				public void onFailed(int code, String msg) {
					listener.onFailed(code, msg);
				}
				
				@Override
				public void onSuccess(JSONObject data) {
                  // A null result becomes an R_CODE_EXCEPTION failure, so the listener gets
                  // exactly one callback.
                  UOnlineInfo info = parseOnlineResult(data);
                  if(info != null) {
                      listener.onSuccess(info);
                  } else {
                      listener.onFailed(ApiRequest.R_CODE_EXCEPTION,"queryOnlineInfo response parse failed");
                  }    									
				}
			});
	}

	/**
	 * 开始在线计时
	 * @param uid	用户Id
	 * @param listener
	 */
	public static void startGame(String uid, final IApiListener<UOnlineInfo> listener) {
		// No sessionID is sent when timing starts.
		new ApiRequest.Builder("/user/online/start")
			.addParam("uid", uid+"")
			.build().execute(new IResponseCallback() {
				
				@Override
				public void onFailed(int code, String msg) {
					listener.onFailed(code, msg);					
				}
				
				@Override
				public void onSuccess(JSONObject data) {
                   UOnlineInfo info = parseOnlineResult(data);
                   if(info != null) {
                       listener.onSuccess(info);
                   } else {
                       listener.onFailed(ApiRequest.R_CODE_EXCEPTION,"startGame response parse failed");
                   }  									
				}
			});		
	}
	
	/**
	 * 停止在线计时
	 * @param uid	用户Id
	 * @param sessionId	会话Id
	 * @param listener
	 */
	public static void stopGame(String uid, String sessionId, final IApiListener<UOnlineInfo> listener) {
		new ApiRequest.Builder("/user/online/stop")
			.addParam("uid", uid+"")
			.addParam("sessionID", sessionId)
			.build().execute(new IResponseCallback() {
				
				@Override
				public void onFailed(int code, String msg) {
					listener.onFailed(code, msg);					
				}
				
				@Override
				public void onSuccess(JSONObject data) {
                 UOnlineInfo info = parseOnlineResult(data);
                 if(info != null) {
                    listener.onSuccess(info);
                 } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION,"stopGame response parse failed");
                 }
				}
			});
	}

	/**
	 * 上报在线时长
	 * @param uid	用户ID
	 * @param sessionId	在线时长会话ID
	 * @param listener
	 */
	public static void updateTime(String uid, String sessionId, final IApiListener<UOnlineInfo> listener) {
		new ApiRequest.Builder("/user/online/update")
			.addParam("uid", uid+"")
			.addParam("sessionID", sessionId)
			.build().execute(new IResponseCallback() {
				
				@Override
				public void onFailed(int code, String msg) {
					listener.onFailed(code, msg);					
				}
				
				@Override
				public void onSuccess(JSONObject data) {
                   UOnlineInfo info = parseOnlineResult(data);
                   if(info != null) {
                       listener.onSuccess(info);
                   } else {
                       listener.onFailed(ApiRequest.R_CODE_EXCEPTION,"updateTime response parse failed");
                   }						
				}
			});
	}
}
