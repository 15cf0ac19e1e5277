// Stand-in for the carrier one-tap login SDK (com.mobile.auth.gatewayauth): TokenRet, a result read from the JSON the
// TokenResultListener is given ({"code": ..., "msg": ..., "token": ...}).
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRet {
    private String code;
    private String token;

    /**
     * Null when the text is not a JSON object.
     */
    public static TokenRet fromJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            TokenRet ret = new TokenRet();
            // Only code and token are read here; the SDK's TokenRet also keeps the msg of the JSON
            // (getMsg).
            ret.code = obj.optString("code", null);
            ret.token = obj.optString("token", null);
            return ret;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
