/* Stand-in for the UBiX Now (UMN) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ubixnow.core.api;

public class UMNAdConfig {
    final String appId;

    private UMNAdConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private String appId;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /** The stand-in prints only its fixed lines, so the debug switch changes nothing. */
        public Builder setDebug(boolean debug) {
            return this;
        }

        /** The stand-in collects no device data, so the privacy config is only accepted. */
        public Builder setPrivacyConfig(UMNPrivacyConfig privacyConfig) {
            return this;
        }

        public UMNAdConfig build() {
            return new UMNAdConfig(appId);
        }
    }
}
