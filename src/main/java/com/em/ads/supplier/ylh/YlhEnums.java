/*
 * Holds constants for the ylh supplier: AdnId string codes, and BiddingLossReason, which turns the
 * shared BiddingLoseType into this supplier's numeric loss code.
 */
package com.em.ads.supplier.ylh;

import com.em.ads.model.enums.BiddingLoseType;

public class YlhEnums {

    /**
     * Each constant carries a string code from "1" to "4", returned by getValue.
     */
    public enum AdnId {
        YLH_BIDDING_AD("1"),            // 优量汇竞价广告
        THIRD_PARTY_AD("2"),            // 第三方广告
        INDIVIDUAL_AD("3"),             // 单个广告
        YLH_AD("4");                    // 优量汇广告

        private String value;

        AdnId(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 1：价格低
     * 2：无广告返回
     * 101：没有竞争对手
     * 10001：其他错误
     */
    public enum BiddingLossReason {
        LOW_PRICE(1, BiddingLoseType.LOW_PRICE),    // 价格低
        NO_AD(2, BiddingLoseType.NO_AD),            // 无广告
        NOT_COMPETITION(101, BiddingLoseType.NOT_COMPETITION),  // 没有竞争对手
        OTHER(10001, BiddingLoseType.OTHER);       // 其他

        private int value;

        private BiddingLoseType loseType;

        BiddingLossReason(int value, BiddingLoseType loseType) {
            this.value = value;
            this.loseType = loseType;
        }

        /**
         * Searches the four reasons in order. For example, LOW_PRICE yields 1 and NOT_COMPETITION
         * yields 101, while a null or unmatched type falls back to OTHER, which is 10001.
         */
        public static int getBiddingLossReason(BiddingLoseType loseType) {
            if (loseType != null) {
                for (BiddingLossReason reason : BiddingLossReason.values()) {
                    if (loseType.equals(reason.getLoseType())) {
                        return reason.getValue();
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
}
