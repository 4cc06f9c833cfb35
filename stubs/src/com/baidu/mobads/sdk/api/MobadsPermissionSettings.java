/* Stand-in for the Baidu Mobads ad SDK: an ad service, not rebuilt here. Called members only. */
package com.baidu.mobads.sdk.api;

/** The permissions only steer what the real SDK collects; the stand-in collects nothing. */
public class MobadsPermissionSettings {
    public static void setLimitPersonalAds(boolean limit) {
    }

    public static void setPermissionReadDeviceID(boolean allowed) {
    }

    public static void setPermissionLocation(boolean allowed) {
    }

    public static void setPermissionStorage(boolean allowed) {
    }

    public static void setPermissionAppList(boolean allowed) {
    }

    public static void setPermissionOAID(boolean allowed) {
    }

    public static void setPermissionDeviceInfo(boolean allowed) {
    }

    public static void setPermissionRunningApp(boolean allowed) {
    }

    public static void setPermissionAppUpdate(boolean allowed) {
    }
}
