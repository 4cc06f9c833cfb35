/* Stand-in for the QiMing ADX ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ja.adx.qiming.config;

public class InitConfig {
    private final String appId;
    private final boolean debug;
    private final boolean agreePrivacyStrategy;
    private final boolean canUseLocation;
    private final boolean canUsePhoneState;
    private final boolean canUseWifiState;

    private InitConfig(Builder builder) {
        appId = builder.appId;
        debug = builder.debug;
        agreePrivacyStrategy = builder.agreePrivacyStrategy;
        canUseLocation = builder.canUseLocation;
        canUsePhoneState = builder.canUsePhoneState;
        canUseWifiState = builder.canUseWifiState;
    }

    /** Read by the stand-in's init. */
    public String getAppId() {
        return appId;
    }

    public static class Builder {
        private String appId;
        private boolean debug;
        private boolean agreePrivacyStrategy;
        private boolean canUseLocation;
        private boolean canUsePhoneState;
        private boolean canUseWifiState;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder agreePrivacyStrategy(boolean agree) {
            this.agreePrivacyStrategy = agree;
            return this;
        }

        public Builder isCanUseLocation(boolean canUse) {
            this.canUseLocation = canUse;
            return this;
        }

        public Builder isCanUsePhoneState(boolean canUse) {
            this.canUsePhoneState = canUse;
            return this;
        }

        public Builder isCanUseWifiState(boolean canUse) {
            this.canUseWifiState = canUse;
            return this;
        }

        public InitConfig build() {
            return new InitConfig(this);
        }
    }
}
