/*
 * Wraps the user-center HTTP endpoints as static calls that report back through listeners. Each
 * public method builds an ApiRequest for one path, adds string parameters, executes it, and turns
 * the IResponseCallback result into a call on the caller's IApiListener. Login, registration and
 * binding responses go through parseLoginResult, which turns the response's "data" object into a
 * UUser tagged with a login type fixed per method. Message responses go through parseMessageResult
 * instead. Transport failures pass through unchanged, and a success whose payload cannot be parsed
 * becomes onFailed with ApiRequest.R_CODE_EXCEPTION. Each branch calls the listener once, and no
 * state is kept between calls.
 */
package com.game.sdk.api.impl;

import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.IResponseCallback;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.UMessage;
import com.game.sdk.data.UUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心的接口
 */
public class UserApi {
	/**
	 * 自动登录
	 * @param loginType	登录类型，原样写入解析出的用户
	 * @param uid	
	 * @param token
	 * @param deviceId
	 * @param listener
	 */
	public static void autoLogin(final int loginType, String uid, String token, String deviceId, final IApiListener<UUser> listener) {
		// Unlike the other login endpoints, this one sends no channelID. loginType is not sent
		// either; it is only written into the parsed user.
		new ApiRequest.Builder("/user/autoLogin")
			.addParam("uid", uid)
			.addParam("token", token)
			.addParam("deviceID", deviceId)
			.build().execute(new IResponseCallback() {
				
				@Override
				public void onSuccess(JSONObject data) {
					// The parse result is null when the response has no "data" object or when
					// UUser.buildFromJSON throws JSONException, and that case is reported as
					// R_CODE_EXCEPTION instead of success.
					UUser user = parseLoginResult(loginType, data);
					if(user != null) {
						listener.onSuccess(user);
	                } else {
	            		listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "login response parse failed");
	                }					
				}
				
				@Override
				public void onFailed(int code, String msg) {
					// Server or transport failures reach the listener with their original code and
					// message.
					listener.onFailed(code, msg);					
				}
			});		
	}
	
	/**
	 * 绑定手机号
	 * @param uid
	 * @param phoneNum	手机号
	 * @param code	验证码
	 * @param listener
	 */
	public static void bind(String uid, String phoneNum, String code, final IApiListener listener) {
		// Only the outcome of the request matters here, because the success branch ignores the
		// response body.
		new ApiRequest.Builder("/user/bind")
			.addParam("uid", uid)
			.addParam("phoneNum", phoneNum)
			.addParam("code", code)
			.build().execute(new IResponseCallback() {
				@Override
				public void onFailed(int code, String msg) {
					listener.onFailed(code, msg);
				}
				
				@Override
				public void onSuccess(JSONObject data) {
					// Success carries no payload, so listeners passed to this call must accept
					// null; the raw IApiListener type lets any listener be passed.
					listener.onSuccess(null);
				}
			});
	}
	
	/**
	 * 获取信息
	 * @param posType	位置类型
	 * @param listener
	 */
	public static void getMessage(int posType, final IApiListener<UMessage> listener) {
		// posType is sent as its decimal string, so 3 is sent as "3".
		new ApiRequest.Builder("/user/message")
			.addParam("posType", posType+"")
			.build().execute(new IResponseCallback() {
				
				@Override
				public void onSuccess(JSONObject data) {
				   // A null result means the response had no "data" object or
				   // UMessage.buildFromJSON threw.
				   UMessage message = parseMessageResult(data);
                   if(message != null) {
                       listener.onSuccess(message);
                   } else {
                       listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "get message response parse failed");
                   }
				}
				
				@Override
				public void onFailed(int code, String msg) {
                   listener.onFailed(code, msg);					
				}
			});

	}
	
	/**
	 * 用户名登录
	 * @param username	 
	 * @param password
	 * @param deviceId
	 * @param listener
	 */
	public static void login(String username, String password, String deviceId, final IApiListener<UUser> listener) {
		// channelID comes from GlobalConfig's sub-channel, joined to an empty string, so whatever
		// getSubChannel returns is sent in its string form.
		new ApiRequest.Builder("/user/login")
			.addParam("username", username)
			.addParam("password", password)
			.addParam("deviceID", deviceId)
			.addParam("channelID", ""+GlobalConfig.getInstance().getSubChannel())
			.build().execute(new IResponseCallback() {
				@Override
				public void onFailed(int code, String msg) {
					listener.onFailed(code, msg);					
				}
				
				@Override
				public void onSuccess(JSONObject data) {
          	        // Username login tags the user with login type 1, the same value that
          	        // registerWithUserName and registerWithAuto use.
          	        UUser user = parseLoginResult(1, data);
                    if(user != null) {
                        listener.onSuccess(user);
                    } else {
                    	listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "login response parse failed");
                    }
				}			
			});	
	}
	
	/**
	 * 凭token登录
	 * @param token	token
	 * @param deviceId
	 * @param listener
	 */
	public static void oneLogin(String token, String deviceId, final IApiListener<UUser> listener) {
		new ApiRequest.Builder("/user/oneLogin")
			.addParam("token", token)
			.addParam("deviceID", deviceId)
			.addParam("channelID", ""+GlobalConfig.getInstance().getSubChannel())
			.build().execute(new IResponseCallback() {					
				@Override
				public void onFailed(int code, String msg) {
					listener.onFailed(code, msg);					
				}
				
				@Override
				public void onSuccess(JSONObject data) {
          	       // Token login tags the user with login type 2, the same value that phoneLogin
          	       // and registerWithPhone use.
          	       UUser user = parseLoginResult(2, data);
                   if(user != null) {
                       listener.onSuccess(user);
                   } else {
                       listener.onFailed(ApiRequest.R_CODE_EXCEPTION,"one login response parse failed");
                   }
				}
			});
	}
		
	/**
	 * 解析用户登录结果数据
	 * @param loginType
	 * @param data
	 * @return 解析失败时为null
	 */
	private static UUser parseLoginResult(int loginType, JSONObject data) {
		try {
			// optJSONObject returns null when "data" is missing or is not a JSON object, so both
			// cases give null instead of throwing.
			JSONObject obj = data.optJSONObject("data");
			if(obj == null) return null;
			
			UUser user = new UUser();
			// buildFromJSON can throw JSONException, which the catch below handles. The data
			// argument itself must not be null, because only JSONException is caught here.
			user.buildFromJSON(obj);
			// The type is set after buildFromJSON, so the caller's loginType is the final value on
			// the user whatever the JSON held.
			user.setLoginType(loginType);
			
			return user;
		} catch (JSONException e) {
			// The failure is logged under the tag "XSDK" and falls through to return null, which
			// every caller reports as R_CODE_EXCEPTION.
			Log.e("XSDK", "login failed. response parse failed with exception.", e);
		}
		
		return null;
	}
	
	/**
	 * 解析获取的消息
	 * @param data
	 * @return 解析失败时为null
	 */
	private static UMessage parseMessageResult(JSONObject data) {
		try {
			// This follows the same rules as parseLoginResult: a missing or non-object "data"
			// gives null, and a JSONException from buildFromJSON is logged and also gives null.
			JSONObject obj = data.optJSONObject("data");
			if(obj == null) return null;
			
			UMessage message = new UMessage();
			message.buildFromJSON(obj);
			
			return message;
		} catch (JSONException e) {
			Log.e("XSDK", "get message failed. response parse failed with exception.", e);
		}
		
		return null;
	}

	/**
	 * 手机号登录或注册
	 * @param phoneNum	手机号
	 * @param code	验证码
	 * @param deviceId
	 * @param isRegister 为true时走 /user/loginWithPhone，否则走 /user/loginPhoneWithoutRegister
	 * @param listener
	 */
	public static void phoneLogin(
			String phoneNum, String code, String deviceId, boolean isRegister, final IApiListener listener) {
		// When isRegister is true the call goes to /user/loginWithPhone; when it is false it goes
		// to /user/loginPhoneWithoutRegister. Both use the same parameters and the same parsing.
		String url = !isRegister ? "/user/loginPhoneWithoutRegister" : "/user/loginWithPhone";
		
		new ApiRequest.Builder(url)
			.addParam("phoneNum", phoneNum)
			.addParam("code", code)
			.addParam("deviceID", deviceId)
			.addParam("channelID", ""+GlobalConfig.getInstance().getSubChannel())		
			.build().execute(new IResponseCallback() {		
				
				@Override
				public void onSuccess(JSONObject data) {
                    // Phone login tags the user with login type 2, whichever of the two endpoints
                    // was used.
                    UUser user = parseLoginResult(2, data);
                    if(user != null) {
                    	// The listener is raw-typed here, but on success it always receives a
                    	// UUser.
                    	listener.onSuccess(user);
                    } else {
                       listener.onFailed(ApiRequest.R_CODE_EXCEPTION,"phone login response parse failed");
                    }					
				}

				@Override
				public void onFailed(int code, String msg) {
					listener.onFailed(code, msg);
				}
			});
	}

	/**
	 * qq帐号绑定 
	 * @param accessToken
	 * @param openId
	 * @param uid	用户 ID
	 * @param listener
	 */
	public static void qqBind(String accessToken, String openId, String uid, final IApiListener<UUser> listener) {
		// QQ binding sends only the QQ credentials and the uid, with no deviceID or channelID. The
		// openId is sent under the lowercase key "openid".
		new ApiRequest.Builder("/user/center/bindQQ")
			.addParam("accessToken", accessToken)
			.addParam("openid", openId)
			.addParam("uid", uid)
			.build().execute(new IResponseCallback() {
				
				@Override
				public void onFailed(int code, String msg) {
					listener.onFailed(code, msg);					
				}
				
				@Override
				public void onSuccess(JSONObject data) {
                   // Binding and qqLogin both tag the user with login type 8, so a user returned
                   // from a QQ bind carries the same type as one from a QQ login.
                   UUser user = parseLoginResult(8, data);
                   if(user != null) {
                       listener.onSuccess(user);
                   } else {
                       listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "wx bind response parse failed");
                   }
				}
			});
	}
	
	/**
	 * QQ登录
	 * @param deviceId	设备号
	 * @param accessToken QQ登陆返回的token
	 * @param openId QQ登陆返回的openId
	 * @param listener
	 */
	public static void qqLogin(String deviceId, String accessToken, String openId, final IApiListener<UUser> listener) {
		new ApiRequest.Builder("/user/qqLogin")
			.addParam("deviceID", deviceId)
			.addParam("accessToken", accessToken)
			.addParam("openid", openId)
			.addParam("channelID", ""+GlobalConfig.getInstance().getSubChannel())
			.build().execute(new IResponseCallback() {
				
				@Override
				public void onFailed(int code, String msg) {
				   listener.onFailed(code, msg);					
				}
				
				@Override
				public void onSuccess(JSONObject data) {
                   UUser user = parseLoginResult(8, data);
                   if(user != null) {
                       listener.onSuccess(user);
                   } else {
                       listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "qq login response parse failed");
                   }
				}
			});
	}
	
	/**
	 * 自动注册
	 * @param deviceId
	 * @param listener
	 */
	public static void registerWithAuto(String deviceId, final IApiListener<UUser> listener) {
		// Only the device ID and the channel are sent; the request carries no user credentials.
		new ApiRequest.Builder("/user/autoRegister")
			.addParam("deviceID", deviceId)
			.addParam("channelID", ""+GlobalConfig.getInstance().getSubChannel())
			.build().execute(new IResponseCallback() {
				
				@Override
				public void onFailed(int code, String msg) {
					listener.onFailed(code, msg);
				}
				
				@Override
				public void onSuccess(JSONObject data) {
					// Auto-registration tags the user with login type 1, like username login.
					UUser user = parseLoginResult(1, data);
                    if(user != null) {
                       listener.onSuccess(user);
                    } else {
                       listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "registerWithUserName response parse failed");
                    }					
				}
			});
	}
	
	/**
	 * 手机注册
	 * @param phoneNum	手机号
	 * @param code	验证码
	 * @param pwd	
	 * @param deviceId 设备号
	 * @param listener
	 */
	public static void registerWithPhone(String phoneNum, String code, String pwd,
			String deviceId, final IApiListener<UUser> listener) {
		// The password is sent together with the SMS code and the phone number in one request.
		new ApiRequest.Builder("/user/registerWithPhone")
			.addParam("phoneNum", phoneNum)
			.addParam("code", code)
			.addParam("password", pwd)
			.addParam("deviceID", deviceId)
			.addParam("channelID", ""+GlobalConfig.getInstance().getSubChannel())
			.build().execute(new IResponseCallback() {
				@Override
				public void onFailed(int code, String msg) {
					listener.onFailed(code, msg);
				}
				
				@Override
				public void onSuccess(JSONObject data) {
                  // Phone registration tags the user with login type 2, like phoneLogin and
                  // oneLogin.
                  UUser user = parseLoginResult(2, data);
                  if(user != null) {
                      listener.onSuccess(user);
                  } else {
                      listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "registerWithPhone response parse failed");
                  }					
				}
			});	
	}
	
	/**
	 * 用户名注册
	 * @param userName	用户名
	 * @param pwd	密码
	 * @param deviceId	设备号
	 * @param listener
	 */
	public static void registerWithUserName(String userName, String pwd, String deviceId, final IApiListener<UUser> listener) {
		// The user name is sent under the key "username", the same key that login uses.
		new ApiRequest.Builder("/user/registerWithName")
			.addParam("username", userName)
			.addParam("password", pwd)
			.addParam("deviceID", deviceId)
			.addParam("channelID", ""+GlobalConfig.getInstance().getSubChannel())
			.build().execute(new IResponseCallback() {
				@Override
				public void onFailed(int code, String msg) {
					listener.onFailed(code, msg);	
				}
				
				@Override
				public void onSuccess(JSONObject data) {
                  UUser user = parseLoginResult(1, data);
                  if(user != null) {
                      listener.onSuccess(user);
                  } else {
                      listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "registerWithUserName response parse failed");
                  }					
				}				
			});
	}
	
	/**
	 * 重置密码
	 * @param phoneNum 手机号
	 * @param code 验证码
	 * @param pwd 密码
	 * @param listener
	 */
	public static void resetPassword(String phoneNum, String code, String pwd, final IApiListener listener) {
		// No uid or device ID is sent; the account is identified only by the phone number and its
		// SMS code.
		new ApiRequest.Builder("/user/resetPassword")
			.addParam("password", pwd)
			.addParam("phoneNum", phoneNum)
			.addParam("code", code)
			.build().execute(new IResponseCallback() {
				@Override
				public void onFailed(int code, String msg) {
					listener.onFailed(code, msg);					
				}
				
				@Override
				public void onSuccess(JSONObject data) {
					// Success carries no payload, so the listener receives null.
					listener.onSuccess(null);
				}
			});
	}
	
	/**
	 * 给新的手机发送验证码
	 * @param phone 手机号
	 * @param listener
	 */
	public static void sendCodeForNoneExistsPhoneNum(String phone, final IApiListener listener) {
		// This sends the same request as sendSMSCode(2, phone, listener), with validType fixed to
		// the string "2".
		new ApiRequest.Builder("/user/smsCode")
				.addParam("phoneNum", phone)
				.addParam("validType", "2")
				.build().execute(new IResponseCallback() {
					
					@Override
					public void onFailed(int code, String msg) {
						listener.onFailed(code, msg);
					}
					
					@Override
					public void onSuccess(JSONObject data) {
						listener.onSuccess(null);						
					}
			});
	}
	
	/**
	 * 发送短信验证码
	 * @param validType 1-已存在手机号码类型 2-未存在手机号码类型 
	 * @param phoneNum 手机号码
	 * @param listener 
	 */
	public static void sendSMSCode(final int validType, String phoneNum, final IApiListener listener) {
		// validType is sent as its decimal string, so 1 becomes "1". Values other than 1 and 2 are
		// sent to the server without being checked here.
		new ApiRequest.Builder("/user/smsCode")
				.addParam("phoneNum", phoneNum)
				.addParam("validType", validType+"")
				.build().execute(new IResponseCallback() {
					
					@Override
					public void onFailed(int code, String msg) {
						listener.onFailed(code, msg);
					}
					
					@Override
					public void onSuccess(JSONObject data) {
						listener.onSuccess(null);						
					}
			});
	}
	
	/**
	 * 无感登录
	 * @param deviceId 设备号
	 * @param listener
	 */
	public static void silentLogin(String deviceId, final IApiListener<UUser> listener) {
		new ApiRequest.Builder("/user/silentLogin")
			.addParam("deviceID", deviceId)
			.addParam("channelID", ""+GlobalConfig.getInstance().getSubChannel())
			.build().execute(new IResponseCallback() {
				@Override
				public void onFailed(int code, String msg) {
					listener.onFailed(code, msg);					
				}
				
				@Override
				public void onSuccess(JSONObject data) {
                  // Silent login tags the user with login type 3, a value that no other method
                  // here uses.
                  UUser user = parseLoginResult(3, data);
                  if(user != null) {
                      listener.onSuccess(user);
                  } else {
                      listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "silent login response parse failed");
                  }					
				}
			});
	}
	
	/**
	 * 帐号绑定
	 * @param uid	用户ID
	 * @param openId
	 * @param tokenData JSON字符串
	 * @param listener
	 */
	public static void tapBind(String uid, String openId, String tokenData, final IApiListener<UUser> listener) {
		// tokenData goes to the server as an unparsed string. The openId key here is "openID",
		// unlike "openid" in the QQ calls.
		new ApiRequest.Builder("/user/center/bindTapTap")
			.addParam("uid", uid)
			.addParam("openID", openId)
			.addParam("tokenData", tokenData)
			.build().execute(new IResponseCallback() {
				
				@Override
				public void onFailed(int code, String msg) {
					listener.onFailed(code, msg);					
				}
				
				@Override
				public void onSuccess(JSONObject data) {
                   // Binding and tapLogin both tag the user with login type 6.
                   UUser user = parseLoginResult(6, data);
                   if(user != null) {
                       listener.onSuccess(user);
                   } else {
                       listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "tap bind response parse failed");
                   }
				}
			});		
	}
	
	/**
	 * tap登陆
	 * @param deviceId	设备号
	 * @param openId	
	 * @param tokenData JSON字符串
	 * @param listener
	 */
	public static void tapLogin(String deviceId, String openId, String tokenData, final IApiListener<UUser> listener) {
		new ApiRequest.Builder("/user/tapLogin")
				.addParam("deviceID", deviceId)
				.addParam("openID", openId)
				.addParam("tokenData", tokenData)
				.addParam("channelID", ""+GlobalConfig.getInstance().getSubChannel())
				.build().execute(new IResponseCallback() {
					
					@Override
					public void onFailed(int code, String msg) {
						listener.onFailed(code, msg);	
					}
					
					@Override
					public void onSuccess(JSONObject data) {
                    // tapLogin tags the user with login type 6, as tapBind does.
                    UUser user = parseLoginResult(6, data);
					if(user != null) {
					      listener.onSuccess(user);
					  } else {
					      listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "tap login response parse failed");
					  }												
						
					}
				});
	}
	
	/**
	 * 身份证验证
	 * @param uid	用户ID
	 * @param idCard	身份证
	 * @param name	姓名
	 * @param listener
	 */
	public static void verifyIDCard(String uid, String idCard, String name, final IApiListener<Boolean> listener) {
		new ApiRequest.Builder("/user/idCardVerify")
			.addParam("uid", uid)
			.addParam("idCard", idCard)
			.addParam("name", name)
			.build().execute(new IResponseCallback() {
				@Override
				public void onFailed(int code, String msg) {
					listener.onFailed(code, msg);					
				}
				
				@Override
				public void onSuccess(JSONObject data) {
					// The response is read inline here instead of through a parse helper, so there
					// is no JSONException path.
					JSONObject obj = data.optJSONObject("data");
					if(obj == null) {
						// This failure is reported with code -1 rather than R_CODE_EXCEPTION, and
						// the return stops the listener from also getting onSuccess.
						listener.onFailed(-1, "data parse failed");
						return;
					}
					
					// A missing limitState defaults to 0. Only exactly 1 maps to true, so a value
					// of 2 gives false.
					int limitState = obj.optInt("limitState", 0);
					listener.onSuccess(limitState == 1 ? true:false);

				}
			});
	}

	/**
	 * 微信帐号绑定 
	 * @param code	微信登陆返回的code值
	 * @param uid	用户 ID
	 * @param listener
	 */
	public static void wxBind(String code, String uid, final IApiListener<UUser> listener) {
		// Only the WeChat code and the uid are sent, with no deviceID or channelID.
		new ApiRequest.Builder("/user/center/bindWX")
			.addParam("code", code)
			.addParam("uid", uid)
			.build().execute(new IResponseCallback() {
				
				@Override
				public void onFailed(int code, String msg) {
					listener.onFailed(code, msg);					
				}
				
				@Override
				public void onSuccess(JSONObject data) {
                  // Binding and wxLogin both tag the user with login type 4.
                  UUser user = parseLoginResult(4, data);
                  if(user != null) {
                      listener.onSuccess(user);
                  } else {
                      listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "wx bind response parse failed");
                  }
			  }
		  });		
	}
	
	/**
	 * 微信登录
	 * @param deviceId	设备号
	 * @param code 微信登陆返回的code值
	 * @param listener
	 */
	public static void wxLogin(String deviceId, String code, final IApiListener<UUser> listener) {
		new ApiRequest.Builder("/user/wxLogin")
				.addParam("deviceID", deviceId)
				.addParam("code", code)
				.addParam("channelID", ""+GlobalConfig.getInstance().getSubChannel())
				.build().execute(new IResponseCallback() {
					
					@Override
					public void onFailed(int code, String msg) {
						listener.onFailed(code, msg);
					}
					
					@Override
					public void onSuccess(JSONObject data) {
	                   // WeChat login tags the user with login type 4, as wxBind does.
	                   UUser user = parseLoginResult(4, data);
	                   if(user != null) {
	                       listener.onSuccess(user);
	                   } else {
	                       listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "wx login response parse failed");
	                   }
					}
				});
	}
}
