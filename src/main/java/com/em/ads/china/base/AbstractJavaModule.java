/*
 * Base for React Native native modules that pass ad SDK callbacks to JavaScript as global device
 * events. Subclasses build each event name by prefixing their module name to the suffixes below,
 * then call sendEvent with an optional payload.
 */
package com.em.ads.china.base;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * 原生Module基类
 */
public abstract class AbstractJavaModule extends ReactContextBaseJavaModule {

    /**
     * These are suffixes appended to a module name, so "EmReward" + AD_FAILED gives the event
     * "EmReward-onAdFailed".
     */
    protected static final String AD_SUCCEED = "-onAdSucceed";
    protected static final String AD_EXPOSURE = "-onAdExposure";
    protected static final String AD_CLICKED = "-onAdClicked";
    protected static final String AD_CLOSE = "-onAdClose";
    protected static final String AD_FAILED = "-onAdFailed";
    protected final ReactApplicationContext reactContext;

    protected AbstractJavaModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * 发送事件
     */
    public void sendEvent(String name, @Nullable WritableMap params) {
        // The null check skips the emit instead of throwing.
        ReactContext reactContext = this.reactContext;
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(name, params);
        }
    }
}
