/*
 * Reads the app's version name and the Settings ANDROID_ID through the Application in
 * GlobalConst.app. A missing app, an unknown package or a null value all become the empty string,
 * so callers never get null.
 */
package com.em.ads.utils;

import android.app.Application;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.em.ads.model.consts.GlobalConst;

/**
 * Facts of the device and app for the reports; "" before EmAds.init has set the application.
 */
public class DeviceUtil {
    public static String getAppVersionName() {
        Application app = GlobalConst.app;
        try {
            return app == null ? "" : app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAndroidId() {
        Application app = GlobalConst.app;
        String id = app == null ? null : Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
