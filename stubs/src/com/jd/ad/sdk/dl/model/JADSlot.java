/* Stand-in for the JD (JADYun) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.jd.ad.sdk.dl.model;

/**
 * The real SDK takes floats for size and tolerate time; the callers pass Int and Long from Kotlin,
 * which does not widen them, so this stand-in takes the types as used.
 */
public class JADSlot {
    private final String slotID;

    private JADSlot(String slotID) {
        this.slotID = slotID;
    }

    public String getSlotID() {
        return slotID;
    }

    public static class Builder {
        private String slotID;

        public Builder setSlotID(String slotID) {
            this.slotID = slotID;
            return this;
        }

        /** Size hint in px; the stand-in's splash view fills the container it is put in. */
        public Builder setSize(int width, int height) {
            return this;
        }

        /** Load timeout; the stand-in answers at once. */
        public Builder setTolerateTime(long tolerateTime) {
            return this;
        }

        /** The stand-in's splash always runs 5 seconds. */
        public Builder setSkipTime(int skipTime) {
            return this;
        }

        /** The whole stand-in splash is clickable. */
        public Builder setSplashClickAreaType(int type) {
            return this;
        }

        public JADSlot build() {
            return new JADSlot(slotID);
        }
    }
}
