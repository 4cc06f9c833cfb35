/*
 * Groups the integer codes used for Baidu bidding into four enums: auction type, loss reason, ad
 * type and ad network id. Reason, Adt and AdnId each have a static lookup that turns an input into
 * one of these codes. Each lookup falls back to its OTHER entry when nothing matches.
 */
package com.em.ads.supplier.baidu;

import com.em.ads.model.enums.BiddingLoseType;

public class BDEnums {

    /**
     * Auction types with fixed codes 1 to 4; the ordinal is not used.
     */
    public enum Bidt {
        LAYERED(1), PRICE_TAGS(2), BIDDING(3), OTHER(4);

        private int value;

        Bidt(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum Reason {
        OTHER(900, BiddingLoseType.OTHER),
        TIME_OUT(100, BiddingLoseType.TIME_OUT),
        NO_PRICE(201, BiddingLoseType.NO_PRICE),
        LOW_PRICE(203, BiddingLoseType.LOW_PRICE);

        private int value;
        private BiddingLoseType loseType;

        Reason(int value, BiddingLoseType loseType) {
            this.value = value;
            this.loseType = loseType;
        }

        /**
         * Linear search by loss type. For example, LOW_PRICE yields 203, TIME_OUT yields 100, and
         * a null or unmatched type yields 900, OTHER's value.
         */
        public static int getReason(BiddingLoseType loseType) {
            if (loseType != null) {
                for (Reason reason : values()) {
                    if (loseType.equals(reason.getLoseType())) {
                        return reason.getValue();
                    }
                }
            }
            //默认值“其他”
            return OTHER.getValue();
        }

        public BiddingLoseType getLoseType() {
            return loseType;
        }

        public int getValue() {
            return value;
        }
    }


    public enum Adt {
        HORIZONTAL_IMG(1),
        VERTICAL_IMG(2),
        HORIZONTAL_VDO(3),
        VERTICAL_VDO(4),
        THREE_IMG(5),
        BANNER(6),
        OTHER(7);

        private int value;

        Adt(int value) {
            this.value = value;
        }

        /**
         * The input number and the enum order differ. For example, 2 returns BANNER's 6, 3 returns
         * VERTICAL_IMG's 2, 4 to 7 all return 4, and anything else returns OTHER's 7.
         */
        public static int getAdt(int adFormat) {
            switch (adFormat) {
                case 1:
                    return HORIZONTAL_IMG.getValue();
                case 2:
                    return BANNER.getValue();
                case 3:
                    return VERTICAL_IMG.getValue();
                case 4:
                case 5:
                case 6:
                case 7:
                    return VERTICAL_VDO.getValue();
                default:
                    return OTHER.getValue();

            }
        }

        public int getValue() {
            return value;
        }
    }


    public enum AdnId {

        /**
         * The first number is the channel searched by getAdnId and the second is the returned
         * code; several networks share the channel -99.
         */
        CSJ(3, 1),
        GDT(2, 2),
        KS(4, 3),
        SIGMOB(-99, 4),
        TOPON(-99, 5),
        TB(-99, 6),
        PDD(-99, 7),
        JD(-99, 8),
        BAIDU(1, 9),
        OTHER(0, 10);

        private int channel;
        private int value;

        AdnId(int channel, int value) {
            this.channel = channel;
            this.value = value;
        }

        /**
         * The first match in declaration order wins. Channel -99 therefore always gives SIGMOB's
         * 4, never TOPON, TB, PDD or JD. Channel 1 gives 9, and an unknown channel gives 10.
         */
        public static int getAdnId(int channel) {
            for (AdnId dl : values()) {
                if (dl.getChannel() == channel) {
                    return dl.getValue();
                }
            }
            //默认值“其他”
            return OTHER.getValue();
        }

        public int getChannel() {
            return channel;
        }

        public int getValue() {
            return value;
        }
    }
}
