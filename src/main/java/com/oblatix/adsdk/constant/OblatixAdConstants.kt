/*
 * Collects the SDK-wide constants: numeric codes for ad sources, positions, templates, bidding
 * loss and show or click styles, plus timeouts and String constants. BaiduAdConstants and
 * GdtAdConstants read the source, position, template and BIDDINGLOSS_* codes to build their own
 * numbering. Changing a value here therefore changes what those mappings return. The only computed
 * member is the processor count, which is fixed when the object first loads.
 */
package com.oblatix.adsdk.constant

object OblatixAdConstants {
    const val PROCESS_NAME_MAIN = "com.oblatix.adsdk"
    const val IO_BUFFER_SIZE = 4 * 1024
    /**
     * These three timeouts are three orders of magnitude larger than the AD_*_LOAD_TIMEOUT and
     * AD_SHOW_TIMEOUT values (5000 against 5). Confirm the unit each consumer expects before using
     * one in place of another.
     */
    const val AD_REQUEST_TIMEOUT = 5000L
    const val AD_SPLASH_TOKEN_TIMEOUT = 500L    // 开屏token超时时间
    const val AD_TOKEN_TIMEOUT = 2000L    //广告token超时时间
    const val AD_SDK_THIRD_PART = "thirdPart"
    const val AD_LOAD_TIMEOUT = 5L
    const val AD_VIDEO_LOAD_TIMEOUT = 30L
    const val AD_IMAGES_LOAD_TIMEOUT = 15L
    const val AD_GIF_LOAD_TIMEOUT = 10L
    const val AD_IMAGE_LOAD_TIMEOUT = 5L
    const val AD_SHOW_TIMEOUT = 5L
    const val AD_IMAGE_MAX_CACHE_SIZE = 200
    const val AD_FLING_MIN_DP = "minDp"
    const val AD_FLING_DEFAULT_DP = 50
    const val AD_SDK_NETWORK_NAME = "oblatix"
    const val AD_SCHEMA_HTTP = "http"
    const val APP_ID = "ys7"
    const val ANDROID_TYPE = 3
    /**
     * These bidding modes (0 to 2) form a separate set from BaiduAdConstants.AD_BIDDING_TYPE_* (1
     * to 4), and equal numbers do not mean the same mode.
     */
    const val AD_BIDDING_TYPE_NONE = 0 //非竞价
    const val AD_BIDDING_TYPE_MANUAL = 1  // 手动定义的竞价
    const val AD_BIDDING_TYPE_RTB = 2  // 广告平台的竞价

    const val DEFAULT_HOT_INTERVAL = 15
    const val DEFAULT_COLD_INTERVAL = 30
    const val DEFAULT_EXPOSED_TIMES = 3
    const val DEFAULT_SKIP_INTERVAL = 30
    const val DEFAULT_SKIP_TIMES = 2
    const val DEFAULT_SKIP_CONTINUS = 2
    const val AD_DEFAULT_COUNT_DOWN = 5
    const val AD_MAX_COUNT_DOWN = 6
    const val AD_REWARD_BIDDING_INFO = "adAndVideoSDKBiddingInfo"  //激励视频使用竞价信息的key
    const val AD_BANNER_BIDDING_INFO = "adAndBannerSDKBiddingInfo"//banner使用竞价信息的key
    const val AD_BIDDING_INFO = "adAndSDKBiddingInfo"
    const val AD_BIDDING_SDK_INFO = "SDKInfo"
    const val AD_BIDDING_SDK_TOKEN = "sdkToken"
    const val AD_BIDDING_APP_ID = "appId"  //竞价需要的appId
    const val AD_BIDDING_BUYER_ID = "buyerId"//竞价需要的buyerId
    const val AD_BIDDING_POS_ID = "posId"
    const val AD_BIDDING_SLOT_ID = "ysSlotId"
    const val AD_BIDDING_SOURCE_ID = "adSource"//接口下发的广告源id
    const val AD_CATEGORY_API = 1
    const val AD_CATEGORY_SDK = 2
    const val AD_CATEGORY_DIRECT = 3

    /**
     * These are the position types read by BaiduAdConstants.getAdMaterialType. They are numbered
     * independently of the OblatixAdType enum.
     */
    const val AD_TYPE_SPLASH = 1
    const val AD_TYPE_BANNER = 2
    const val AD_TYPE_ICON = 3
    const val AD_TYPE_INTERSTITIAL = 4
    const val AD_TYPE_NATIVE = 5    //原生广告
    const val AD_TYPE_INFORMATION = 6    //信息流广告

    //关于广告竞价
    const val BIDDINGLOSS_LOW_PRICE = 1//价格比拼失败
    const val BIDDINGLOSS_TIME_OUT = 2//超时无响应
    const val BIDDINGLOSS_NO_AD = 3//无广告填充
    const val BIDDINGLOSS_AD_DATA_ERROR = 4//广告返回数据异常
    const val BIDDINGLOSS_OTHER = 5

    const val BIDDINGADNID_NORMAL = 1
    const val BIDDINGADNID_HB = 2
    const val BIDDINGADNID_OWN_AD = 3  //自售广告
    const val BIDDINGADNID_OTHER = 4    //其他

    const val LOSS_REASON = "LOSS_REASON" //竞价失败原因
    const val IS_WINNER = "IS_WINNER"  //竞价是否胜出
    const val COST_PRICE = "WIN_PRICE"  //结算价格
    const val WIN_PRICE = "WIN_PRICE"
    const val DISPLAY_PRICE = "DISPLAY_PRICE"
    const val HIGHEST_LOSS_PRICE = "WIN_PRICE"//最高对手报价

    /**
     * Show types and click types number the same gestures differently: shaking is 1 as a show type
     * but 2 as a click type, and flinging is 6 against 1. Keep the two sets apart.
     */
    const val AD_SHOW_TYPE_SHAKE = 1 // 摇一摇
    const val AD_SHOW_TYPE_FLING = 6 // 甩手机动画
    const val AD_SHOW_TYPE_CLICK = 7 //点击开屏广告样式
    const val AD_SHOW_TYPE_REDPACKET = 8 // 红包广告样式

    const val AD_CLICK_TYPE_MANUAL = 0// 非摇一摇，甩手机动画的其他类样式
    const val AD_CLICK_TYPE_SHAKE = 2//摇一摇
    const val AD_CLICK_TYPE_FLING = 1//图片甩手机样式
    const val AD_CLICK_TYPE_REDPACKET = 3 //红包样式点击
    const val AD_CLICK_TYPE_SDK = -1  //SDK内部点击
    const val ADX_OAID_CERT_URL = "adxCertUrl"
    // 渠道配置
    const val AD_CONFIG_OPEN_SCREEN_INTERVAL = "openSreenInterval"
    const val AD_CONFIG_OPEN_SREEN_HOT_INTERVAL = "openSreenHotInterval"
    const val AD_CONFIG_OPEN_SCREEN_DURING = "openScreenDuring"
    const val AD_CONFIG_SHOW_TIMES = "adPvTimes"
    const val AD_CONFIG_SKIP_TIMES = "skipTimesDay"
    const val AD_CONFIG_SKIP_INTERVAL = "skipIntervalMin"

    const val AD_REDPACKET_PICTUR_NUM = "smallPictureNum"
    const val AD_REDPACKET_PICTUR_URL = "smallPictureUrl"
    const val AD_REDPACKET_MOVING_SPEED = "movingSpeed"
    const val AD_SKIP_TO_CLOSED = "skipToCloseAd"  //跳过广告时是否按关闭处理
    const val AD_SKIP_TYPE = "adSkipButtonType"
    const val AD_CLOSE_REQ_FLAG = "closeAdUserReqFlag"  //关闭广告的用户请求标记
    const val AD_SOURCE_TYPE_OBLATIX = 1//萤石自己的广告
    const val AD_SOURCE_TYPE_THIRD = 2//第三方的广告
    const val REWARD_AD_TIMEOUT = "adRewardVideoTimeout"  //激励视频超时
    const val AD_TOTAL_TIMEOUT = "adTotalTimeOut"//整体超时
    const val AD_LEVEL_TIMEOUT = "adLevelTimeOut"//单层超时
    const val AD_OPEN_SHOW_CONFIG = "androidOpenShowConfig"//开屏广告样式配置

    /**
     * getAdMaterialType reads these together with an AD_TYPE_* position. It never tests 1 and 2,
     * so they fall into each position's default, for example V for a splash.
     */
    const val AD_TEMPLATE_HALF_SCREEN_IMAGE = 1 //半屏单图
    const val AD_TEMPLATE_FULL_SCREEN_IMAGE = 2  //全屏单图
    const val AD_TEMPLATE_VIDEO = 3   //视频
    const val AD_TEMPLATE_IMAGE = 4   //IMAGE
    const val AD_TEMPLATE_FULL_IMAGE = 5   //信息流大图
    const val AD_TEMPLATE_IMAGE_TEXT_VERTICAL = 6 //纵向图文
    const val AD_TEMPLATE_IMAGE_TEXT_HORIZONTAL = 7 //横向图文
    const val AD_TEMPLATE_TEXT_IMAGE_VERTICAL = 8   //纵向左文右片
    const val AD_TEMPLATE_TEXT_IMAGE_HORIZONTAL = 9 //横向左文右片
    const val AD_TEMPLATE_FULL_THREE_IMAGE = 10//信息流3小图
    const val ADN_ID = "ADN_ID"

    /**
     * AD_SOURCE_* is a separate numbering from BaiduAdConstants.AD_DSP_ID_*. AD_SOURCE_BAIDU_SSP
     * (3) equals AD_DSP_ID_KS (3), so never compare values across the two sets.
     */
    const val AD_SOURCE_YDQ = 4
    const val AD_SOURCE_QTT = 5 //趣头条
    const val AD_SOURCE_ADVIEW = 2 //AdView
    const val AD_SOURCE_JD = 94 // 京东
    const val AD_SOURCE_OBLATIX = 1   //自有渠道
    const val AD_SOURCE_BAIDU = 50  //百度
    const val AD_SOURCE_BAIDU_SSP = 3  //百度SSP
    const val AD_SOURCE_KS = 33  //快手
    const val AD_SOURCE_GOOGLE = 111 //谷歌
    const val AD_SOURCE_UBIX = 53
    const val AD_SOURCE_CSJ = 20    //穿山甲
    const val AD_SOURCE_GDT = 6    //广点通
    const val AD_SOURCE_INMOBI_L_API = 13  //英莫比插屏
    const val AD_SOURCE_INMOBI_H_API = 14  //英莫比横幅
    const val AD_SOURCE_INMOBI_L = 15  //英莫比 非api 插屏
    const val AD_SOURCE_INMOBI_H = 16  //英莫比 非api 横幅
    const val AD_SOURCE_YUAN_HUI = 17
    const val AD_SOURCE_XUNKA = 18

    /**
     * Read once when the object initialises, and max(1, …) keeps it from ever being 0.
     */
    private val CPU_NUMS = Math.max(1, Runtime.getRuntime().availableProcessors())
    fun getCPU_NUMS() = CPU_NUMS
}
