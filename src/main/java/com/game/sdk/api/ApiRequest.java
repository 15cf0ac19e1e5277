/*
 * Builds signed POST requests to the game server and turns the server's JSON reply into a
 * callback. Builder collects a path and the non-empty parameters. execute adds any missing common
 * fields, signs them, and posts through HttpClient to the URL from getUrl. The reply's "code" is
 * then mapped to a callback: server 0 goes to onSuccess with the whole JSON, server 2 goes to
 * R_CODE_TOKEN_INVALID, and any other value goes to R_CODE_FAIL. A reply that will not parse gives
 * R_CODE_RESPONSE_ERROR, and a transport failure gives R_CODE_NETWORK_ERROR.
 */
package com.game.sdk.api;

import android.text.TextUtils;

import com.game.sdk.XPlatform;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.common.http.HttpClient;
import com.game.sdk.common.http.IHttpClientListener;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.SignUtils;
import com.game.sdk.utils.PackIDUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiRequest {
    /**
     * R_CODE_* values are what callbacks receive, and S_CODE_* values are what the server puts in
     * "code". The two sets differ: server 2 (token invalid) is reported as 5, and server 1 is
     * reported as 1.
     */
    public static final int R_CODE_SUCCESS = 0;
    public static final int R_CODE_FAIL = 1;
    public static final int R_CODE_NETWORK_ERROR = 2;
    public static final int R_CODE_RESPONSE_ERROR = 3;
    public static final int R_CODE_EXCEPTION = 4;
    public static final int R_CODE_TOKEN_INVALID = 5;

    public static final int S_CODE_TOKEN_INVALID = 2;
    public static final int S_CODE_SUCCESS = 0;
    public static final int S_CODE_FAILURE = 1;

    /**
     * A server code of -1 matches no case in execute, so it reaches the default branch and is
     * reported as R_CODE_FAIL.
     */
    public static final int S_CODE_EXCEPTION = -1;

    private String url;
    private Map<String, String> params;

    private ApiRequest() {
    }

    public void execute(final IResponseCallback callback) {
        // Makes sure the map exists before the defaults below are inserted into it.
        if(this.params == null){
            this.params = new HashMap<>();
        }

        // A value the caller supplied under the same key is kept; only absent keys get the
        // default.
        if(!this.params.containsKey("appID")){
            this.params.put("appID", GlobalConfig.getInstance().getAppID());
        }

        if(!this.params.containsKey("timestamp")){
            // Whole seconds since the epoch as a decimal string; for example, 1700000000123 ms
            // becomes "1700000000".
            this.params.put("timestamp", (System.currentTimeMillis()/1000) + "");
        }

        if(!this.params.containsKey("packID")) {
            this.params.put("packID", PackIDUtils.getSubPackID(UGApplicationWrapper.getCurrApplication()));
        }

        // This must come after appID, timestamp and packID are inserted, so that those fields are
        // covered by the signature. A "sign" supplied by the caller is sent as is.
        if(!this.params.containsKey("sign")){
            this.params.put("sign", SignUtils.sign(this.params, GlobalConfig.getInstance().getAppKey()));
        }

        // execute changes the request's own params map in place, so a second call on the same
        // ApiRequest reuses the first timestamp and signature.
        HttpClient.getInstance().post(getUrl(url), params, new IHttpClientListener() {
            @Override
            public void onSuccess(String result) {
                Log.d("XSDK", "api request result. url:"+ url +"; result:"+result);
                if(callback != null){
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        // A missing or non-integer "code" counts as failure (1), and it reaches
                        // the callback as R_CODE_FAIL.
                        int code = resultJson.optInt("code", S_CODE_FAILURE);
                        String msg = resultJson.optString("msg", "");
                        switch (code){
                            case S_CODE_SUCCESS:
                                callback.onSuccess(resultJson);
                                break;
                            case S_CODE_TOKEN_INVALID:
                                callback.onFailed(R_CODE_TOKEN_INVALID, msg);
                                break;
                            case S_CODE_FAILURE:
                            default:
                                callback.onFailed(R_CODE_FAIL, msg);
                                break;
                        }
                    } catch (Exception e) {
                        Log.e("XSDK", "api request failed", e);
                        callback.onFailed(R_CODE_RESPONSE_ERROR, "api response parse failed");
                    }
                }
            }

            @Override
            public void onFail() {
                if(callback != null){
                    callback.onFailed(R_CODE_NETWORK_ERROR, "api request failed. network error");
                }
            }
        });
    }

    protected String getBaseUrl() {
        String baseUrl = XPlatform.getInstance().getCustomServerUrl();
        if(TextUtils.isEmpty(baseUrl)){
            baseUrl = GlobalConfig.getInstance().getLocalConfig("ug.server.url");
        }

        while (baseUrl.endsWith("/")){
            baseUrl = baseUrl.substring(0, baseUrl.length() -1);
        }
        return baseUrl;
    }

    /**
     * An empty path gives the bare base URL. A path beginning with "http" (this includes "https")
     * is used unchanged. Any other path gets a leading "/" if it lacks one and then the base in
     * front; for example, "user/kefu" becomes base + "/user/kefu".
     */
    protected String getUrl(String path){
        if(TextUtils.isEmpty(path)){
            return getBaseUrl();
        }
        if(!path.startsWith("http") && !path.startsWith("https")){
            if(!path.startsWith("/")){
                path = "/" + path;
            }
            path = getBaseUrl() + path;
        }
        return path;
    }

    /**
     * Holds the raw path as given; it is resolved against the base URL only when execute runs.
     */
    public static class Builder{
        private String url;
        private Map<String, String> params;

        public Builder(String url){
            this.url = url;
            this.params = new HashMap<>();
        }

        /**
         * A pair whose key or value is null or empty is logged and dropped. The server then sees
         * that field as absent, not as an empty string.
         */
        public Builder addParam(String key, String val){
            if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val)) {
                this.params.put(key, val);
            }else {
                Log.d("XSDK", "ApiRequest ignore a null param." + "key:"+key + ";val:"+val);
            }
            return this;
        }

        /**
         * Hands over its own map by reference, so params added to this Builder after build also
         * appear in the request.
         */
        public ApiRequest build(){
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.url = this.url;
            apiRequest.params = this.params;
            return apiRequest;
        }
    }
}
