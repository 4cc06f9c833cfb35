/*
 * Maps each SDK channel to an integer code, a short tag and a display name. The lookups by tag or
 * by code return null when nothing matches.
 */
package com.em.ads.model.enums;

/**
 * SDK渠道
 */
public enum SdkChannelEnum {
    BAIDU(1, "bd", "百度"),
    YLH(2, "ylh", "优量汇"),
    CSJ(3, "csj", "穿山甲"),
    KS(4, "ks", "快手"),
    PAG(5, "pag", "Pangle"),
    GOOGLE(7, "google", "谷歌"),
    OBLATIX(9, "oblatix", "海视_萤石云"),
    QIMING(10, "qiming", "有容_启明");
    private final int value;
    private final String tag;
    private final String channel;

    SdkChannelEnum(int value, String tag, String channel) {
        this.value = value;
        this.tag = tag;
        this.channel = channel;
    }

    public static SdkChannelEnum getEnumByTag(String tag) {
        for (SdkChannelEnum typeEnum : values()) {
            // Matching is exact and case-sensitive, and a null tag matches nothing, so the method
            // returns null.
            if (typeEnum.getTag().equals(tag)) {
                return typeEnum;
            }
        }
        return null;
    }

    public static SdkChannelEnum getEnumByValue(int value) {
        for (SdkChannelEnum typeEnum : values()) {
            if (typeEnum.getValue() == value) {
                return typeEnum;
            }
        }
        return null;
    }

    public static String getTagByValue(int value) {
        SdkChannelEnum sdkChannelEnum = getEnumByValue(value);
        // Unknown codes fall back to BAIDU, so getTagByValue(6) returns "bd" because no constant
        // has code 6. This method never returns null.
        return (sdkChannelEnum == null ? BAIDU : sdkChannelEnum).getTag();
    }

    public String getChannel() {
        return channel;
    }

    public String getTag() {
        return tag;
    }

    public int getValue() {
        return value;
    }
}
