/*
 * Initialises the Umeng common SDK for a React Native host. It first tags the SDK with a wrapper
 * type and version by reflection on UMConfigure, then calls UMConfigure.init with the caller's
 * arguments.
 */
package com.garreza.langfang;

import android.annotation.TargetApi;
import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RNUMConfigure {
    @TargetApi(19)
    private static void setUmengWrapperType(String wrapperType, String wrapperVersion) {
        try {
            Class<?> aClass = Class.forName("com.umeng.commonsdk.UMConfigure");
            // The method is looked up by its declared name and made accessible so it can be called
            // by reflection. Any lookup or invocation failure is only printed, so init still runs.
            Method setWrapperTypeMethod = aClass.getDeclaredMethod("setWraperType", String.class, String.class);
            setWrapperTypeMethod.setAccessible(true);
            // The receiver is null because the method is invoked as a static method.
            setWrapperTypeMethod.invoke(null, wrapperType, wrapperVersion);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * RN版本获取友盟SDK需要通过此初始化
     */
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        // Runs before UMConfigure.init, so the wrapper type is already set when init runs.
        setUmengWrapperType("react-native", "2.0");
        UMConfigure.init(context, appkey, channel, deviceType, pushSecret);
    }
}
