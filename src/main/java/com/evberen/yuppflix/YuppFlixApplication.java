/*
 * Enables usage tracking once per process, in onCreate, before any activity of the app is created.
 */
package com.evberen.yuppflix;

import android.app.Application;

import com.evberen.yuppflix.analytics.YFLocalytics;

/**
 * The app's Application (named in the manifest). Turns on usage tracking, which every screen's
 * YFLocalytics calls expect.
 */
public class YuppFlixApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // YFLocalytics casts the context it is given to this class when tracking is enabled.
        YFLocalytics.getInstance().init(this, true);
    }
}
