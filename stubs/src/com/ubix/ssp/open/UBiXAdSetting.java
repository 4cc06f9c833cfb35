/* Stand-in for the UBiX SSP (Merak) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ubix.ssp.open;

/** Launch settings; the stand-in's ads do not depend on them, so they are only accepted. */
public class UBiXAdSetting {

    public static class Builder {
        public Builder setUseTextureView(boolean useTextureView) {
            return this;
        }

        public Builder setPrivacyManager(UBiXAdPrivacyManager privacyManager) {
            return this;
        }

        public Builder setUserId(String userId) {
            return this;
        }

        public UBiXAdSetting build() {
            return new UBiXAdSetting();
        }
    }
}
