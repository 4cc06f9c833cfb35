/*
 * React Native module, registered under the name Emads, that lets JavaScript initialize the ad SDK
 * with an app id and a logging flag.
 */
package com.em.ads.china;

import android.app.Application;

import com.em.ads.core.EmAds;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class EmadsModule extends ReactContextBaseJavaModule {
    private static final String TAG = "EmadsModule";
    private final ReactApplicationContext reactContext;

    public EmadsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void init(String appID, boolean enableLog) {
        // The application context is cast to Application for EmAds.init, which takes the log flag
        // before the app id, the reverse of the JavaScript call.
        EmAds.init(
                (Application) reactContext.getApplicationContext(),
                enableLog,
                appID);
    }

    @Override
    public String getName() {
        return "Emads";
    }
}
