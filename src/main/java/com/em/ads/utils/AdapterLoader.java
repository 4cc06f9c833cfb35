/*
 * Maps a network tag to a package and class prefix, appends the ad type's name, and builds that
 * class by reflection; an unknown tag or any reflective failure is logged and gives null.
 */
package com.em.ads.utils;

import android.app.Activity;

import com.em.ads.core.BaseSupplierAdapter;
import com.em.ads.model.enums.AdType;

import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;

/**
 * Builds a network's adapter for an ad type by name:
 * com.em.ads.supplier.&lt;package&gt;.&lt;Prefix&gt;&lt;AdType name&gt;Adapter(SoftReference&lt;Activity&gt;, setting).
 */
public class AdapterLoader {
    private static final String TAG = "AdapterLoader";

    /**
     * Null for an unknown network tag, or a network without that ad type.
     */
    public static BaseSupplierAdapter getSDKLoader(String sdkTag, AdType adType, SoftReference<Activity> activity, Object setting) {
        String name;
        // A null tag becomes empty and falls to the default branch, since a switch on a null
        // String throws.
        switch (sdkTag == null ? "" : sdkTag) {
            case "bd": name = "baidu.BD"; break;
            case "csj": name = "csj.Csj"; break;
            case "ks": name = "ks.KS"; break;
            case "ylh": name = "ylh.Ylh"; break;
            case "oblatix": name = "oblatix.Oblatix"; break;
            case "qiming": name = "qiming.QiMing"; break;
            default:
                EmLog.e(TAG, "#getSDKLoader：unknown sdkTag=" + sdkTag);
                return null;
        }
        // For tag ks this is com.em.ads.supplier.ks.KS, then adType.getName(), then Adapter.
        String className = "com.em.ads.supplier." + name + adType.getName() + "Adapter";
        try {
            // The first public two-argument constructor found is used; with none, the loop ends
            // and null is returned.
            for (Constructor<?> constructor : Class.forName(className).getConstructors()) {
                if (constructor.getParameterTypes().length == 2) {
                    return (BaseSupplierAdapter) constructor.newInstance(activity, setting);
                }
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            EmLog.e(TAG, "#getSDKLoader：no adapter " + className, e);
        }
        return null;
    }
}
