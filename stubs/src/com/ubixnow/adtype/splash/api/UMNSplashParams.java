/* Stand-in for the UBiX Now (UMN) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ubixnow.adtype.splash.api;

public class UMNSplashParams {
    final String slotId;

    private UMNSplashParams(String slotId) {
        this.slotId = slotId;
    }

    public static class Builder {
        private String slotId;

        public Builder setSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        /** Size hint in dp; the stand-in's splash fills the container it is shown in. */
        public Builder setSplashHeight(int height) {
            return this;
        }

        /** Size hint in dp; the stand-in's splash fills the container it is shown in. */
        public Builder setSplashWidth(int width) {
            return this;
        }

        public UMNSplashParams build() {
            return new UMNSplashParams(slotId);
        }
    }
}
