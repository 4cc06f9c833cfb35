/* Stand-in for the UBiX Now (UMN) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ubixnow.adtype.reward.api;

public class UMNRewardParams {
    final String slotId;

    private UMNRewardParams(String slotId) {
        this.slotId = slotId;
    }

    public static class Builder {
        private String slotId;

        public Builder setSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        /** Size hint in dp; the stand-in's reward video covers the activity's content. */
        public Builder setRewardHeight(int height) {
            return this;
        }

        /** Size hint in dp; the stand-in's reward video covers the activity's content. */
        public Builder setRewardWidth(int width) {
            return this;
        }

        public UMNRewardParams build() {
            return new UMNRewardParams(slotId);
        }
    }
}
