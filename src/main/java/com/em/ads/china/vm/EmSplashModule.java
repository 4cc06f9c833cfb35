/*
 * Exposes a splash ad to React Native under the name EmSplash. loadAndShow builds a listener that
 * forwards each ad lifecycle callback as an event for the given container. If the React context
 * and container are both present, it then creates the EmSplash in the current activity and starts
 * it. The failure and close callbacks also destroy the splash that raised them.
 */
package com.em.ads.china.vm;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.em.ads.china.base.AbstractViewModule;
import com.em.ads.core.splash.EmSplash;
import com.em.ads.core.splash.EmSplashListener;
import com.em.ads.model.consts.EmAdError;
import com.em.ads.utils.EmLog;
import com.facebook.react.bridge.ReactApplicationContext;

/***
 * RN中，splash的触发入口
 */

public class EmSplashModule extends AbstractViewModule {

    private static final String TAG = "EmSplashModule";
    private static final String MODULE_NAME = "EmSplash";


    /**
     * Holds the splash from the latest loadAndShow call.
     */
    private EmSplash emSplash;

    public EmSplashModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }


    /**
     * Does nothing until a splash has been created. It is called from the failure and close
     * callbacks, each with its own splash.
     */
    public void destroy(EmSplash emSplash) {
        if (emSplash != null) {
            emSplash.destroy();
        }
    }

    @Override
    public void loadAndShow(final ViewGroup container) {

        // One-slot holder so the listener, built before the splash exists, can destroy its own
        // splash later. It stays null if a callback comes before it is filled, or if the guard
        // below returns.
        final EmSplash[] current = new EmSplash[1];
        EmSplashListener splashListener = new EmSplashListener() {
            @Override
            public void onAdSucceed() {
                EmLog.i(TAG, "#onAdSucceed");
                sendEvent(container, AD_SUCCEED, null);
            }

            @Override
            public void onAdFailed(EmAdError error) {
                EmLog.i(TAG, "#onAdFailed");
                sendEvent(container, AD_FAILED, null);
                destroy(current[0]);
            }

            @Override
            public void onAdExposure() {
                EmLog.i(TAG, "#onAdExposure");
                sendEvent(container, AD_EXPOSURE, null);
            }

            @Override
            public void onAdClicked() {
                EmLog.i(TAG, "#onAdClicked");
                sendEvent(container, AD_CLICKED, null);
            }

            @Override
            public void onAdClose() {
                EmLog.i(TAG, "#onAdClose");
                sendEvent(container, AD_CLOSE, null);
                destroy(current[0]);
            }
        };

        // Checked after the listener is built but before anything is created, so a missing context
        // or container only logs and returns: no splash is made and no event is sent.
        if (reactContext == null || container == null) {
            EmLog.e(TAG, "reactContext or container is null");
            return;
        }

        // 1. 实例化闪屏
        emSplash = new EmSplash(reactContext.getCurrentActivity(), container, splashListener);
        current[0] = emSplash;
        // 2. 加载并展示广告
        emSplash.loadAndShow();
    }


    @NonNull//NonNull  注解表示一个参数、域或值是永远不会为空的。
    @Override
    public String getName() {
        return MODULE_NAME;
    }

}
