/*
 * Immutable SDK settings, made only through Builder because the constructor is private. build()
 * copies the builder's fields at that moment, so later builder calls do not change a config
 * already built. Unset fields keep the builder defaults: empty strings, debug off, -1 for isIntl
 * and isTest, null ids, and a privacy config that leaves every member to the interface's own
 * default.
 */
package com.oblatix.adsdk.app

import androidx.annotation.Keep

/**
 * 广告SDK初始化配置，由 Builder 创建
 *
 * isIntl and isTest are -1 (keep the saved setting), 1 (on) or 0 (off).
 */
@Keep
class OblatixAdSdkConfig private constructor(builder: Builder) {

    /** 媒体ID */
    val mediaId: String = builder.mediaId

    /** 调试日志 */
    val debug: Boolean = builder.debug

    val isIntl: Int = builder.isIntl

    val isTest: Int = builder.isTest

    val userId: String? = builder.userId

    val sessionId: String? = builder.sessionId

    val areaId: String? = builder.areaId

    /** OAID 证书 */
    val oaidCert: String = builder.oaidCert

    /** 微信 appid */
    val wxAPPid: String = builder.wxAPPid

    val privacyConfig: OblatixPrivacyConfig = builder.privacyConfig

    class Builder {
        internal var mediaId: String = ""
        internal var debug: Boolean = false
        internal var isIntl: Int = -1
        internal var isTest: Int = -1
        internal var userId: String? = null
        internal var sessionId: String? = null
        internal var areaId: String? = null
        internal var oaidCert: String = ""
        internal var wxAPPid: String = ""
        internal var privacyConfig: OblatixPrivacyConfig = object : OblatixPrivacyConfig {}

        fun setMediaId(mediaId: String) = apply { this.mediaId = mediaId }

        fun setDebug(debug: Boolean) = apply { this.debug = debug }

        /**
         * Maps the Boolean to 1 or 0; without this call isTest stays -1.
         */
        fun isTest(isTest: Boolean) = apply { this.isTest = if (isTest) 1 else 0 }

        fun setWXAppid(wxAppid: String) = apply { this.wxAPPid = wxAppid }

        fun setPrivacyConfig(privacyConfig: OblatixPrivacyConfig) = apply { this.privacyConfig = privacyConfig }

        fun build(): OblatixAdSdkConfig = OblatixAdSdkConfig(this)
    }
}
