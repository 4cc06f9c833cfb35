/*
 * Keeps the Application passed to initLog or initialize and uses it to read the SIM operator code,
 * the kind of the active network and a local IPv4 address. initLog also stores the start time and
 * sets the log timer; initialize reads the IP once and logs all three values. Until one of them
 * has run, application is null and getISPType and getNetMode return ISP_UNKNOWN and NET_MODE_NONE.
 * Platform calls that can throw are caught and turned into those same fallback values.
 */
package com.oblatix.adsdk.util

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import com.oblatix.adsdk.constant.Config
import com.oblatix.adsdk.ext.adLog
import com.oblatix.ezvizlog.OblatixLog
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * 设备网络信息（运营商、网络类型、IP）与日志初始化
 */
object AdSdkManager {

    /** getNetMode 的取值 */
    const val NET_MODE_WIFI = 10
    const val NET_MODE_2G = 11
    const val NET_MODE_3G = 12
    const val NET_MODE_NONE = 13
    const val NET_MODE_5G = 14
    const val NET_MODE_4G = 15

    /** getISPType 的取值 */
    const val ISP_UNKNOWN = 0
    const val ISP_CHINA_MOBILE = 1
    const val ISP_CHINA_UNICOM = 2
    const val ISP_CHINA_TELECOM = 3

    /**
     * Set by either init method; the last call wins.
     */
    private var application: Application? = null

    /** SDK 初始化的时间 */
    var startTime: Long = 0L
        private set

    /** 本机 IPv4 地址，initialize 时读取 */
    var netIP: String? = null
        private set

    /**
     * Starts the event log timer (3 s in the test environment, 60 s otherwise) and records when the
     * SDK started.
     */
    fun initLog(application: Application, startTime: Long) {
        this.application = application
        this.startTime = startTime
        OblatixLog.setTimerInterval(if (Config.isTest) 3000L else 60000L)
    }

    fun initialize(application: Application, packageName: String) {
        this.application = application
        netIP = readNetIP()
        adLog("AdSdkManager initialize $packageName, ip:$netIP, isp:${getISPType()}, net:${getNetMode()}")
    }

    /**
     * The SIM operator by its MCC+MNC: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 other
     * or unknown.
     */
    fun getISPType(): Int {
        // No application or no telephony service gives ISP_UNKNOWN without reading anything.
        val manager = application?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            ?: return ISP_UNKNOWN
        // A throwing simOperator read becomes null and so falls through to ISP_UNKNOWN.
        val operator = try {
            manager.simOperator
        } catch (e: Throwable) {
            null
        }
        return when (operator) {
            "46000", "46002", "46004", "46007", "46008", "46020" -> ISP_CHINA_MOBILE
            "46001", "46006", "46009" -> ISP_CHINA_UNICOM
            "46003", "46005", "46011", "46012" -> ISP_CHINA_TELECOM
            else -> ISP_UNKNOWN
        }
    }

    /**
     * The kind of the active network: NET_MODE_WIFI (also for ethernet), the mobile generation,
     * or NET_MODE_NONE.
     */
    @SuppressLint("MissingPermission")
    fun getNetMode(): Int {
        val context = application ?: return NET_MODE_NONE
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return NET_MODE_NONE
        val capabilities = try {
            // No active network, or a failed capabilities lookup, gives NET_MODE_NONE.
            connectivity.activeNetwork?.let { connectivity.getNetworkCapabilities(it) }
        } catch (e: Throwable) {
            null
        } ?: return NET_MODE_NONE
        // Ethernet is reported as NET_MODE_WIFI.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        ) {
            return NET_MODE_WIFI
        }
        // Any other transport without cellular, such as Bluetooth, counts as no network.
        if (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NET_MODE_NONE
        }
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // Reading dataNetworkType can throw SecurityException without the phone-state permission;
        // that case is read as unknown.
        val type = try {
            telephony?.dataNetworkType ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
        } catch (e: SecurityException) {
            TelephonyManager.NETWORK_TYPE_UNKNOWN
        }
        // NETWORK_TYPE_UNKNOWN and any type not listed here fall to the else branch and are
        // reported as 4G.
        return when (type) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN -> NET_MODE_2G
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSPAP -> NET_MODE_3G
            TelephonyManager.NETWORK_TYPE_LTE -> NET_MODE_4G
            TelephonyManager.NETWORK_TYPE_NR -> NET_MODE_5G
            else -> NET_MODE_4G
        }
    }

    private fun readNetIP(): String? {
        return try {
            // Takes the first non-loopback IPv4 address of any interface that is up, in
            // enumeration order; null when there is none or the lookup throws.
            NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
                .filter { it.isUp && !it.isLoopback }
                .flatMap { it.inetAddresses.toList() }
                .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }
                ?.hostAddress
        } catch (e: Throwable) {
            null
        }
    }
}
