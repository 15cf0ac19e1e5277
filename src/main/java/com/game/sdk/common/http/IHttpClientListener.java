package com.game.sdk.common.http;

/**
 * Result of one HttpClient request. Both methods are called on the client's worker thread.
 */
public interface IHttpClientListener {

    /**
     * The server answered HTTP 200; body is the response text (UTF-8).
     */
    void onSuccess(String body);

    /**
     * Any other HTTP status, or a network/IO error.
     */
    void onFail();
}
