/* Stand-in for the UMeng analytics SDK (an analytics service): records init. Called members only. */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static String wrapperType;
    private static String wrapperVersion;
    private static String initialised;

    private static void setWraperType(String type, String version) {
        wrapperType = type;
        wrapperVersion = version;
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        initialised = "appkey=" + appkey + " channel=" + channel + " deviceType=" + deviceType
                + " wrapper=" + wrapperType + "/" + wrapperVersion;
        System.out.println("[umeng] init " + initialised);
    }

    /** What the last init recorded, or null before it. */
    public static String getInitRecord() {
        return initialised;
    }
}
