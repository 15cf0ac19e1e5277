/*
 * Passes each application hook to UGApplicationWrapper after the framework's own step. As a
 * result, the wrapper always sees an attached base context and an application whose onCreate has
 * already run.
 */
package com.game.sdk.app;

import android.app.Application;
import android.content.Context;

/**
 * The Application a game declares (or extends) so that the SDK's three application hooks run.
 */
public class UGApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        UGApplicationWrapper.onAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UGApplicationWrapper.onCreate(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        UGApplicationWrapper.onTerminate(this);
    }
}
