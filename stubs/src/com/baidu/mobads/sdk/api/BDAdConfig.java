/* Stand-in for the Baidu Mobads ad SDK: an ad service, not rebuilt here. Called members only. */
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class BDAdConfig {
    private final String appsid;
    private final BDAdInitListener listener;

    private BDAdConfig(String appsid, BDAdInitListener listener) {
        this.appsid = appsid;
        this.listener = listener;
    }

    /** Succeeds (asynchronously) for any non-empty app id. */
    public void init() {
        final boolean ok = !StandIn.isEmpty(appsid);
        StandIn.print("init " + appsid + (ok ? " ok" : " failed: appsid is empty"));
        final BDAdInitListener target = listener;
        if (target != null) {
            StandIn.post(() -> {
                if (ok) {
                    target.success();
                } else {
                    target.fail();
                }
            });
        }
    }

    public interface BDAdInitListener {
        void fail();

        void success();
    }

    public static class Builder {
        private String appsid;
        private BDAdInitListener listener;

        public Builder setAppsid(String appsid) {
            this.appsid = appsid;
            return this;
        }

        /**
         * This stub ignores the arguments of setAppName, setDebug, setHttps, setSplashLog,
         * setWXAppid and setDialogParams, and build ignores its Context; only the app id and the
         * init listener reach init, whereas the SDK applies these settings.
         */
        public Builder setAppName(String appName) {
            return this;
        }

        public Builder setDebug(boolean debug) {
            return this;
        }

        public Builder setHttps(boolean https) {
            return this;
        }

        public Builder setSplashLog(boolean log) {
            return this;
        }

        public Builder setWXAppid(String wxAppId) {
            return this;
        }

        public Builder setDialogParams(BDDialogParams params) {
            return this;
        }

        public Builder setBDAdInitListener(BDAdInitListener listener) {
            this.listener = listener;
            return this;
        }

        public BDAdConfig build(Context context) {
            return new BDAdConfig(appsid, listener);
        }
    }
}
