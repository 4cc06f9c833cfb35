package com.oblatix.adsdk.app

import android.location.Location

/**
 * 隐私配置：媒体声明 SDK 可以使用哪些设备能力，并可自己提供设备标识
 *
 * Every member has a default, so an implementation overrides only what it decides. By default the
 * capabilities may be used and no identifier is supplied.
 */
interface OblatixPrivacyConfig {

    /** 读取设备状态（IMEI 等） */
    val isCanUsePhoneState: Boolean
        get() = true

    /** 读取已安装应用列表 */
    val isCanUseAppList: Boolean
        get() = true

    /** 使用位置 */
    val isCanUseLocation: Boolean
        get() = true

    /** 写外部存储 */
    val isCanUseWriteExternal: Boolean
        get() = true

    val isCanUseOaid: Boolean
        get() = true

    val isCanUseAndroidId: Boolean
        get() = true

    val isCanUseWifiState: Boolean
        get() = true

    val isCanUseMacAddress: Boolean
        get() = true

    /** 使用设备标记（bootMark、updateMark） */
    val isCanUseMark: Boolean
        get() = true

    val isCanUseGaid: Boolean
        get() = true

    /** 媒体提供的位置 */
    val location: Location?
        get() = null

    /** 媒体提供的设备标识 */
    val imei: String?
        get() = null

    val oaid: String?
        get() = null

    val gaid: String?
        get() = null

    val androidId: String?
        get() = null

    val macAddress: String?
        get() = null

    /** 媒体提供的已安装应用包名 */
    val appList: List<String>?
        get() = null
}
