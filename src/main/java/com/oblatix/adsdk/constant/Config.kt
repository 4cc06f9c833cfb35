package com.oblatix.adsdk.constant

/**
 * Process-wide switches of the SDK, set by OblatixAdSdk from its config and setters.
 */
object Config {

    /** 是否输出调试日志 */
    @JvmField
    var LOGGING = false

    /** 是否海外环境 */
    @JvmField
    var isIntl = false

    /** 是否测试环境 */
    @JvmField
    var isTest = false
}
