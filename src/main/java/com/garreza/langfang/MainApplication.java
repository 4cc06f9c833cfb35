/*
 * Sets up the React Native host with the app's package and the ad package. At start-up it
 * configures services from manifest meta-data: the ad API base URL, MMKV storage, the ad SDK's API
 * domain, and Umeng with its app key and channel.
 */
package com.garreza.langfang;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.em.ads.china.EmadsPackage;
import com.em.ads.request.ApiUrls;
import com.oblatix.adsdk.data.cache.OblatixAdVariable;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.tencent.mmkv.MMKV;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Developer support is on exactly in debug builds.
            return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            List<ReactPackage> packages = new ArrayList<>();
            packages.add(new LangfangPackage());
            packages.add(new EmadsPackage());
            return packages;
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Each value comes from a meta-data entry in the manifest; Bundle.getString returns
            // null for an absent key, and that null is passed on as is.
            Bundle meta = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            ApiUrls.setBaseUrl(meta.getString("EM_API_BASE"));
            MMKV.initialize(this);
            OblatixAdVariable.INSTANCE.getAPI_DOMAIN().set(meta.getString("OBLATIX_API_DOMAIN"));
            RNUMConfigure.init(this, meta.getString("UMENG_APPKEY"), meta.getString("UMENG_CHANNEL"),
                    UMConfigure.DEVICE_TYPE_PHONE, null);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package is not expected to fail, so a failure becomes an
            // unchecked exception that stops start-up.
            throw new IllegalStateException(e);
        }
    }
}
