/*
 * Typed outcome of one platform call: a parsed result on success, or a code and message on
 * failure.
 */
package com.game.sdk.api;

/**
 * Result of one platform API call (see the api.impl classes). Called on the HTTP client's worker
 * thread. code is one of the ApiRequest.R_CODE_* values.
 */
public interface IApiListener<T> {

    void onSuccess(T result);

    void onFailed(int code, String msg);
}
