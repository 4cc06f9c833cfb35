package com.em.ads.model.enums;

/**
 * Reasons a bid was lost. The constants carry no numeric code of their own.
 */
public enum BiddingLoseType {
    /** 价格低 */
    LOW_PRICE,

    /** 无广告 */
    NO_AD,

    /** 未参竞 */
    NOT_COMPETITION,

    /** 媒体侧价格下限扣量 */
    MEDIA_SIDE_PRICE_FILTER,

    /** 缓存失败 */
    CACHE_INVALID,

    /** 曝光优先级降低 */
    EXPOSURE_PRIORITY_REDUCED,

    /** 竞价超时 */
    TIME_OUT,

    /** 无价格 */
    NO_PRICE,

    /** 其他 */
    OTHER
}
