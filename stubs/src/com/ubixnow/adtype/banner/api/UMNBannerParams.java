/* Stand-in for the UBiX Now (UMN) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ubixnow.adtype.banner.api;

public class UMNBannerParams {
    final String slotId;
    /** Size in dp; 0 when not given. */
    final int width;
    final int height;

    private UMNBannerParams(String slotId, int width, int height) {
        this.slotId = slotId;
        this.width = width;
        this.height = height;
    }

    public static class Builder {
        private String slotId;
        private int width;
        private int height;

        public Builder setSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public UMNBannerParams build() {
            return new UMNBannerParams(slotId, width, height);
        }
    }
}
