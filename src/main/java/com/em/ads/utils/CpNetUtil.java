/*
 * Sorts the device's active connection into a CpNetEnum whose int value goes into reports.
 * getNetType asks ConnectivityManager for the active network and maps it in order: no context
 * gives null, no active or unconnected network gives NONE, Wi-Fi gives WIFI, any other non-mobile
 * type gives UNKNOWN, and mobile networks are graded by subtype. The single shared instance holds
 * no state, so calls need no order.
 */
package com.em.ads.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The kind of network the device is on, for the start report.
 */
public class CpNetUtil {
    private static final CpNetUtil INSTANCE = new CpNetUtil();

    public static CpNetUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Null without a context; NONE when not connected.
     */
    public CpNetEnum getNetType(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return CpNetEnum.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return CpNetEnum.WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return CpNetEnum.UNKNOWN;
        }
        // Mobile grading: NR is 5G and LTE is 4G, the four listed older types are 2G, and every
        // other subtype, unknown ones included, falls to 3G; for example HSPA lands on the
        // default.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return CpNetEnum.MOBILE_5G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return CpNetEnum.MOBILE_4G;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return CpNetEnum.MOBILE_2G;
            default:
                return CpNetEnum.MOBILE_3G;
        }
    }

    public enum CpNetEnum {
        /**
         * getValue reports these numbers, 0 to 6, so the report does not rest on the constants'
         * declaration order.
         */
        NONE(0), WIFI(1), MOBILE_2G(2), MOBILE_3G(3), MOBILE_4G(4), MOBILE_5G(5), UNKNOWN(6);

        private final int value;

        CpNetEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
