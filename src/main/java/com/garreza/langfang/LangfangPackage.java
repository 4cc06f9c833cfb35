/*
 * Registers the app's native modules with React Native. Each React context gets new instances of
 * the three modules and no view managers. MainApplication adds this package to its host's package
 * list.
 */
package com.garreza.langfang;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's own modules: speech synthesis, recognition and wake-up, and WeChat.
 */
public class LangfangPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new BaiduTtsModule(reactContext));
        modules.add(new BaiDuVoiceModule(reactContext));
        modules.add(new WechatMoudle(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
