/*
 * Unlike IApiListener, this hands over the untyped JSONObject and leaves parsing to whoever
 * receives it.
 */
package com.game.sdk.api;

import org.json.JSONObject;

/**
 * Raw result of an ApiRequest: the whole server answer on success (server code 0), otherwise an
 * ApiRequest.R_CODE_* value and a message. Called on the HTTP client's worker thread.
 */
public interface IResponseCallback {

    void onSuccess(JSONObject response);

    void onFailed(int code, String msg);
}
