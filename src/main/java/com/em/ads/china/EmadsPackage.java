/*
 * Registers the ad SDK with React Native. createNativeModules returns the SDK initializer together
 * with the interstitial, full-screen and reward modules, which expose methods but no view.
 * createViewManagers returns the splash, banner, native express and draw managers, which render
 * ads as native views.
 */
package com.em.ads.china;

import com.em.ads.china.nm.EmFullScreenModule;
import com.em.ads.china.nm.EmInterstitialModule;
import com.em.ads.china.nm.EmRewardModule;
import com.em.ads.china.vm.EmBannerModule;
import com.em.ads.china.vm.EmDrawModule;
import com.em.ads.china.vm.EmNativeExpressModule;
import com.em.ads.china.vm.EmSplashModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class EmadsPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {

        // A fresh list is built on each call, so each React context gets its own module instances.
        List<NativeModule> modules = new ArrayList<>();

        modules.add(new EmadsModule(reactContext));
        modules.add(new EmInterstitialModule(reactContext));
        modules.add(new EmFullScreenModule(reactContext));
        modules.add(new EmRewardModule(reactContext));

        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The vm package classes go here because they are view managers despite their Module
        // suffix.
        List<ViewManager> viewManagers = new ArrayList<>();
        viewManagers.add(new EmSplashModule(reactContext));
        viewManagers.add(new EmBannerModule(reactContext));
        viewManagers.add(new EmNativeExpressModule(reactContext));
        viewManagers.add(new EmDrawModule(reactContext));
        return viewManagers;
    }

}
