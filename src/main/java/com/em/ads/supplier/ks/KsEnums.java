/*
 * Holds the constant tables that the KsAdSDK bidding reports need. AdnName maps a source's channel
 * number to the name string sent as the winning source. AdExposureFailureCode maps a
 * BiddingLoseType to a numeric failure code, and AdnType holds the numeric source kinds. Both
 * lookups scan values() in declaration order, and when nothing matches they fall back to OTHER.
 */
package com.em.ads.supplier.ks;

import com.em.ads.model.enums.BiddingLoseType;

/**
 * 快手涉及的枚举
 */
public class KsEnums {

    public enum AdnName {

        CHUANSHANJIA(3, "chuanshanjia"),

        GUANGDIANTONG(2, "guangdiantong"),

        BAIDU(1, "baidu"),

        OTHER(0, "other");

        private int channel;

        private String value;

        AdnName(int channel, String value) {
            this.channel = channel;
            this.value = value;
        }

        /**
         * Returns the first constant whose channel matches. Channels are unique, so 3 gives
         * "chuanshanjia", and any number not listed, such as -1 or 4, gives "other".
         */
        public static String getAdnName(int channel) {

            for (AdnName adnName : AdnName.values()) {
                if (adnName.getChannel() == channel) {
                    return adnName.getValue();
                }
            }
            return OTHER.getValue();
        }

        public int getChannel() {
            return channel;
        }

        public String getValue() {
            return value;
        }
    }

    public enum AdExposureFailureCode {
        OTHER(0, BiddingLoseType.OTHER),

        MEDIA_SIDE_PRICE_FILTER(1, BiddingLoseType.MEDIA_SIDE_PRICE_FILTER),

        /**
         * The shared LOW_PRICE lose type is sent to the SDK as bid-failed code 2.
         */
        BID_FAILED(2, BiddingLoseType.LOW_PRICE),

        CACHE_INVALID(3, BiddingLoseType.CACHE_INVALID),

        EXPOSURE_PRIORITY_REDUCED(4, BiddingLoseType.EXPOSURE_PRIORITY_REDUCED);

        private int value;

        private BiddingLoseType loseType;

        AdExposureFailureCode(int value, BiddingLoseType loseType) {
            this.value = value;
            this.loseType = loseType;
        }

        /**
         * Matches by equals on the stored lose type. A null or unlisted loseType gives OTHER's
         * code 0; for example, CACHE_INVALID gives 3.
         */
        public static int getAdExposureFailureCode(BiddingLoseType loseType) {

            if (loseType != null) {
                for (AdExposureFailureCode adExposureFailureCode : AdExposureFailureCode.values()) {
                    if (loseType.equals(adExposureFailureCode.getLoseType())) {
                        return adExposureFailureCode.getValue();
                    }
                }
            }

            return OTHER.getValue();
        }

        public BiddingLoseType getLoseType() {
            return loseType;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AdnType {
        KS_AD(1),

        THIRD_PARTY_AD(2),

        INDIVIDUAL_AD(3);

        private int value;

        AdnType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
