/* Stand-in for the UBiX SSP (Merak) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ubix.ssp.open;

import java.util.List;

/** Privacy switches and device values; the stand-in collects nothing, so they are only accepted. */
public class UBiXAdPrivacyManager {

    public static class Builder {
        public Builder setCanUseLocation(boolean canUse) {
            return this;
        }

        public Builder setCanUseWifiState(boolean canUse) {
            return this;
        }

        public Builder setCanUseWriteExternal(boolean canUse) {
            return this;
        }

        public Builder setCanUseMacAddress(boolean canUse) {
            return this;
        }

        public Builder setCanUseOaid(boolean canUse) {
            return this;
        }

        public Builder setCanUsePhoneState(boolean canUse) {
            return this;
        }

        public Builder setCanGetAppList(boolean canGet) {
            return this;
        }

        public Builder setCanUseAndroidId(boolean canUse) {
            return this;
        }

        public Builder setLocation(double longitude, double latitude) {
            return this;
        }

        public Builder setAppList(List<String> appList) {
            return this;
        }

        public Builder setDevImei(String imei) {
            return this;
        }

        public Builder setDevOaid(String oaid) {
            return this;
        }

        public Builder setAndroidId(String androidId) {
            return this;
        }

        public Builder setMacAddress(String macAddress) {
            return this;
        }

        public UBiXAdPrivacyManager build() {
            return new UBiXAdPrivacyManager();
        }
    }
}
