/* Stand-in for the GDT / YLH (Tencent Youlianghui) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.qq.e.comm.managers;

import android.content.Context;

import com.qq.e.comm.util.StandIn;

import java.util.Map;

public class GDTAdSdk {
    private static volatile Context context;
    private static volatile String appId;

    public static void initWithoutStart(Context context, String appId) {
        GDTAdSdk.context = context;
        GDTAdSdk.appId = appId;
    }

    /** Succeeds (asynchronously) once initWithoutStart has given an app id. */
    public static void start(final OnStartListener listener) {
        final String id = appId;
        final boolean ok = !StandIn.isEmpty(id);
        StandIn.print("init " + id + (ok ? " ok" : " failed: no app id (initWithoutStart)"));
        if (listener != null) {
            StandIn.post(() -> {
                if (ok) {
                    listener.onStartSuccess();
                } else {
                    listener.onStartFailed(new IllegalStateException("no app id: call initWithoutStart first"));
                }
            });
        }
    }

    /** The bidding-token manager, once an app id is known; else null. */
    public static IGDTAdManager getGDTAdManger() {
        final String id = appId;
        return StandIn.isEmpty(id) ? null : new Manager(id);
    }

    private static final class Manager implements IGDTAdManager {
        private final String appId;

        Manager(String appId) {
            this.appId = appId;
        }

        @Override
        public String getBuyerId(Map<String, Object> payload) {
            return "gdt-buyer-" + appId;
        }

        @Override
        public String getSDKInfo(String posId) {
            return StandIn.isEmpty(posId) ? null : "gdt-sdkinfo-" + appId + "-" + posId;
        }
    }

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }
}
