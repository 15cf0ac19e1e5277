/*
 * Two callbacks: one when a page begins loading and one when it finishes.
 */
package com.game.sdk.common.web;

/**
 * Page load events passed on by SimpleWVClient.
 */
public interface IWebPageListener {

    void onPageStarted();

    void onPageFinished();
}
