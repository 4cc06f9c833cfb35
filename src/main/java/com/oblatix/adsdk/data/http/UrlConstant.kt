/*
 * Compile-time server addresses: production and test base paths ending in a slash, international
 * production and test domains with no path, and a relative log path.
 */
package com.oblatix.adsdk.data.http

object UrlConstant {

    const val URL_SERVER_URL = "https://adx.ad-service.example/api/ys/v2/"

    const val URL_TEST_SERVER_URL = "https://test13.ad-service.example/api/ys/v2/"

    const val INTL_SERVER_DOMAIN = "https://adx.intl-service.example"
    const val INTL_TEST_SERVER_DOMAIN = "https://adxtestcn.intl-service.example"
    
    /**
     * 日志
     */
    const val URL_LOG_API = "ad/statistics"
}
