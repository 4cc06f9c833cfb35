/*
 * Collects the ad SDK's shared helpers. A lazily built OkHttpClient fetches certificate files and
 * fires tracking URLs, and PEM text is loaded and checked for validity. Tracking URL lists are
 * rewritten in place. Clicks try a redirect link, then a mini program, then a landing page. Splash
 * and banner sizes are worked out for the views that show them. downloadPemFromRemote and
 * requestUrl share the one client field and each calls initHttpClient first, so callers need not;
 * settings come from OblatixAdVariable and LocalInfo, and many methods catch exceptions and return
 * false, null or an empty result instead of throwing.
 */
package com.oblatix.adsdk.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.oblatix.adsdk.app.OblatixAdDataInstance
import com.oblatix.adsdk.biz.logger.OblatixAdLogger
import com.oblatix.adsdk.biz.manager.OblatixAdConfigManager
import com.oblatix.adsdk.biz.param.BannerSize
import com.oblatix.adsdk.data.cache.OblatixAdVariable
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.data.model.LocalInfo
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.webview.AdWebActivity
import com.qq.e.comm.constants.LoadAdParams
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.net.URISyntaxException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.math.max
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object AdUtils {
    private const val TAG = "AdUtils"
    /**
     * Null until initHttpClient runs; both network paths in this object go through this one
     * instance.
     */
    private var okHttpClient: OkHttpClient? = null

    /**
     * Builds the client once with a 20 s limit on connect, write, read and the whole call, using
     * the socket factory and trust manager from HttpsUtils; later calls see the field set and do
     * nothing.
     */
    fun initHttpClient() {
        if (okHttpClient == null) {
            val sslSocketFactory = HttpsUtils.getSslSocketFactory()
            okHttpClient = OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .callTimeout(20, TimeUnit.SECONDS)
                .sslSocketFactory(sslSocketFactory.sSLSocketFactory, sslSocketFactory.trustManager)
                .build()
        }
    }

    /**
     * Launches a mini program through the WX open SDK and returns whether the request was sent. It
     * returns false before touching the SDK when the configured app id, the user name or the path
     * is null or empty.
     */
    @JvmStatic
    fun openMiNi(userName: String?, path: String?): Boolean {
        val appId: String? = OblatixAdVariable.WX_APPID.get() as String?;
        if (appId.isNullOrEmpty()) {
            return false
        }
        if (userName.isNullOrEmpty()) {
            return false
        }
        if (path.isNullOrEmpty()) {
            return false
        }
        val api: IWXAPI = WXAPIFactory.createWXAPI(OblatixAdDataInstance.application, appId)
        // Also false when the app is not installed or reports a supported API level below the
        // required minimum.
        if (!api.isWXAppInstalled || api.wxAppSupportAPI < 620757000) {
            return false
        }
        // The app id is registered on the API object before sendReq is called.
        api.registerApp(appId)
        val req = WXLaunchMiniProgram.Req()
        req.userName = userName
        req.path = path
        req.miniprogramType = 0 // 可选打开 开发版，体验版和正式版
        return api.sendReq(req)
    }

    /**
     * 下载pem并保存到本地文件
     *
     */
    fun downloadPemFromRemote(context: Context, certUrl: String, fileName: String) {
        // execute() below is synchronous, so this call blocks its thread for up to the 20 s call
        // timeout.
        if (TextUtils.isEmpty(certUrl)) {
            return
        }
        adLog("$TAG, download $certUrl")
        var inStream: InputStream? = null
        var fileWrite: FileOutputStream? = null
        var response: Response? = null
        // Files live under filesDir/oaid, the same folder loadPemFromFile and deletePemFromFile
        // build by hand.
        val folder = File(context.filesDir, "oaid")
        if (!folder.exists()) {
            folder.mkdirs()
        }
        val pemFile = File(folder, fileName)
        // An existing file is never fetched again, so an old certificate stays until
        // deletePemFromFile removes it.
        if (pemFile.exists()) {
            adLog("$TAG, download $certUrl exists")
            return
        }
        try {
            initHttpClient()
            // The body goes to a .tmp sibling and is renamed only after the copy, so a non-2xx
            // response or a failed copy leaves no pemFile.
            val tempFile = File(folder, "$fileName.tmp")
            response = okHttpClient?.newCall(Request.Builder().url(certUrl).build())
                ?.execute()
            adLog("$TAG, download $certUrl code:${response?.code}")
            if (response != null && response.isSuccessful) {
                if (!tempFile.exists()) {
                    tempFile.createNewFile()
                }
                inStream = response.body?.byteStream()
                fileWrite = FileOutputStream(tempFile)
                IOUtil.copyLarge(inStream, fileWrite)
                tempFile.renameTo(pemFile)
                adLog("$TAG, download $certUrl done")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            IOUtil.closeQuietly(inStream)
            IOUtil.closeQuietly(fileWrite)
            response?.close()
        }
    }

    /**
     * 从文件中加载文件
     *
     */
    fun loadPemFromFile(context: Context, fileName: String?): String {
        // Builds the same filesDir/oaid path as downloadPemFromRemote; a missing file gives an
        // empty result instead of an exception.
        val pemFile = File(context.filesDir.absolutePath + "/oaid/" + fileName)
        var pem = ""
        if (pemFile.exists() && pemFile.isFile) {
            pem = loadPemFromInputStream(FileInputStream(pemFile))
        } else {
            adLog("$TAG, loadPemFromInputStream file not exist")
        }
        return pem
    }

    /**
     * 从assets中加载证书
     *
     */
    @Throws(IOException::class)
    fun loadPemFromAssetFile(context: Context, assetName: String?): String {
        // A null asset name gives an empty result, while a missing asset throws IOException from
        // assets.open.
        return assetName?.let {
            loadPemFromInputStream(context.assets.open(it))
        } ?: ""
    }

    /**
     * Reads line by line and rejoins with '\n', so CRLF becomes LF and a final newline is always
     * added: "A\r\nB" gives "A\nB\n". A null stream or read error ends in the empty result, and
     * the stream is closed either way, so callers must not reuse it.
     */
    fun loadPemFromInputStream(inputStream: InputStream?): String {
        try {
            val bufferedReader = BufferedReader(
                InputStreamReader(inputStream)
            )
            val stringBuilder = StringBuilder()
            var line: String?
            while (bufferedReader.readLine().also { line = it } != null) {
                stringBuilder.append(line).append('\n')
            }
            return stringBuilder.toString()
        } catch (e: Exception) {
            adLog("$TAG, loadPemFromInputStream failed")
        } finally {
            IOUtil.closeQuietly(inputStream)
        }
        return ""
    }

    /**
     * Removes the file cached by downloadPemFromRemote so its next call downloads again;
     * File.delete just returns false when nothing is there.
     */
    fun deletePemFromFile(context: Context, fileName: String?) {
        val pemFile = File(context.filesDir.absolutePath + "/oaid/" + fileName)
        pemFile.delete()
    }

    private const val DEFAULT_AD_LOAD_TIMEOUT = 5L
    private const val MIN_LOAD_TIMEOUT: Long = 3

    /**
     * 获取广告加载超时时间，最小 3s
     */
    val adLoadTimeOut: Long get() {
        // Falls back to 5 when nothing is configured, then raises the value to at least 3: a
        // configured 1 gives 3, 8 stays 8. A stored value that is not a Long makes the cast throw.
        val timeout: Long = OblatixAdVariable.AD_LOAD_TIMEOUT.get() as Long? ?: DEFAULT_AD_LOAD_TIMEOUT
        return max(timeout, MIN_LOAD_TIMEOUT)
    }

    /**
     * 获取logger对应的请求ID，没有时随机生成
     */
    fun getBid(logger: OblatixAdLogger?): String {
        // Reusing the logger's bid keeps all reports of one request under one id; without a logger
        // each call makes a new UUID, so two calls are not linked.
        return logger?.bid ?: UUID.randomUUID().toString()
    }

    fun cacheAd(adSlot: String, advertisementInfo: AdvertisementInfo) {
        // 空实现
    }

    /**
     * 获取缓存广告
     */
    fun getCacheAd(adSlot: String): AdvertisementInfo? {
        // Nothing is served from cache while the SDK switch is off.
        if (OblatixAdConfigManager.isOblatixAdOn()) {
            val ad = OblatixAdVariable.ADVERTISEMENT_CACHE.get(adSlot) as AdvertisementInfo?
            ad?.let {
                // These fields are set on the cached object itself, before the validity check, so
                // they change even on an entry that is then dropped.
                ad.isCacheAd = true
                ad.isDefaultAdv = 0
                ad.biddingLevel = 0
                ad.biddingType = 0
                if (ad.isCacheValid()) {
                    return ad
                } else {
                    // An expired entry is cleared so later lookups skip it.
                    removeCacheAd(adSlot)
                }
            }
        }
        return null
    }

    /**
     * 删除指定缓存
     */
    fun removeCacheAd(adSlot: String) {
        // A slot is cleared by storing null under its key.
        OblatixAdVariable.ADVERTISEMENT_CACHE.set(adSlot, null)
    }

    /**
     * For an ad served from cache, each URL containing appReqId has every occurrence of the old id
     * replaced by bid and the old id appended as appCacheReqId: "...?appReqId=abc" with bid "xyz"
     * becomes "...?appReqId=xyz&appCacheReqId=abc". Other URLs are kept as they are.
     */
    fun handleCacheAdLogUrls(urls: MutableList<String>, bid: String) {
        val result = mutableListOf<String>()
        urls.forEach {
            try {
                if (it.contains("appReqId")) {
                    val reqId = Uri.parse(it).getQueryParameter("appReqId")
                    // A URL that mentions appReqId without such a query parameter is dropped, as
                    // is one whose parsing throws.
                    if (reqId != null) {
                        result.add(it.replace(reqId, bid) + "&appCacheReqId=$reqId")
                    }
                } else {
                    result.add(it)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        // The caller's list is cleared and refilled, so order is kept and every holder of the list
        // sees the rewritten URLs.
        urls.clear()
        urls.addAll(result)
    }

    /**
     * URLs containing appReqId pass through unchanged; the rest get their macros filled by
     * MacroReplaceUtil for this code id.
     */
    fun handleAdDeepLogUrls(urls: MutableList<String>, codeId: Int) {
        val result = mutableListOf<String>()
        urls.forEach {
            if (it.contains("appReqId")) {
                result.add(it)
            } else {
                result.add(MacroReplaceUtil.dpReplaceMacroUrl(codeId, it))
            }
        }
        urls.clear()
        urls.addAll(result)
    }

    /**
     * Same pass-through rule; show URLs are filled with view size and show type, with zero touch
     * points, click type and show time and no speed or angle arrays.
     */
    fun handleAdShowLogUrls(
        urls: MutableList<String>,
        codeId: Int,
        viewWidth: Int,
        viewHeight: Int,
        showType: Int
    ) {
        val result = mutableListOf<String>()
        urls.forEach {
            if (it.contains("appReqId")) {
                result.add(it)
            } else {
                result.add(
                    MacroReplaceUtil.replaceMacroUrl(
                        codeId,
                        it,
                        intArrayOf(0, 0),
                        intArrayOf(0, 0),
                        viewWidth,
                        viewHeight,
                        0,
                        showType,
                        0L,
                        null,
                        null
                    )
                )
            }
        }
        urls.clear()
        urls.addAll(result)
    }

    /**
     * Click variant: touch-down and touch-up points, timing and gesture arrays go straight to
     * MacroReplaceUtil for URLs without appReqId.
     */
    fun handleAdClickLogUrls(
        urls: MutableList<String>,
        codeId: Int,
        downXY: IntArray,
        upXY: IntArray,
        viewWidth: Int,
        viewHeight: Int,
        clickType: Int,
        showType: Int,
        showTime: Long,
        speed: FloatArray?,
        angle: FloatArray?
    ) {
        val result = mutableListOf<String>()
        urls.forEach {
            if (it.contains("appReqId")) {
                result.add(it)
            } else {
                result.add(
                    MacroReplaceUtil.replaceMacroUrl(
                        codeId,
                        it,
                        downXY,
                        upXY,
                        viewWidth,
                        viewHeight,
                        clickType,
                        showType,
                        showTime,
                        speed,
                        angle
                    )
                )
            }
        }
        urls.clear()
        urls.addAll(result)
    }

    @Throws(URISyntaxException::class)
    fun handleAdDeepLink(redirectUrl: String): Boolean {
        val intent: Intent = if (redirectUrl.startsWith("intent://")) {
            Intent.parseUri(redirectUrl, Intent.URI_INTENT_SCHEME).apply {
                component = null
                selector = null
            }
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl))
        }
        try {
            // NEW_TASK is needed because startActivity is called on the application context, not
            // on an Activity; false is returned only when no activity handles the intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            OblatixAdDataInstance.application?.startActivity(intent)
            return true
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * A package counts as installed only if it has a launcher intent, so an installed app with no
     * launchable activity gives false, as does any exception.
     */
    fun isInstalledPackage(context: Context, packname: String): Boolean {
        try {
            val pm = context.packageManager
            val launchIntent: Intent? = pm.getLaunchIntentForPackage(packname)
            if (launchIntent != null) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Tries targets in order and returns true at the first that opens: redirectUrl, then the mini
     * program, then loadingUrl in AdWebActivity. A redirect opens externally through
     * handleAdDeepLink, or in AdWebActivity when it starts with http. Success is logged as 1, and
     * each failure falls through with its own code: 2 not handled, 3 and 5 exceptions, 4 non-http
     * in-app link, 6 mini program exception, 7 landing page exception.
     */
    fun handleAdClickDirect(
        logger: OblatixAdLogger?,
        ad: AdvertisementInfo,
        clickToLoading: Boolean
    ): Boolean {
        val redirectUrl = ad.redirectUrl
        val loadingUrl = ad.loadingUrl
        val openExternal: Boolean = ad.openExternal
        adLog("handleAdClickDirect $openExternal, $redirectUrl")
        if (!(redirectUrl.isNullOrEmpty())) {
            try {
                if (openExternal) {
                    try {
                        if (handleAdDeepLink(redirectUrl)) {
                            logger?.requestAdDeepUrls(ad, true)
                            logger?.adDeepLink(ad, 1, "跳转链接成功")
                            return true
                        } else {
                            // Deep-link tracking URLs are requested in both branches, carrying the
                            // outcome, so both success and failure are reported.
                            logger?.requestAdDeepUrls(ad, false)
                            logger?.adDeepLink(ad, 2, "跳转链接未安装:$redirectUrl")
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        logger?.requestAdDeepUrls(ad, false)
                        logger?.adDeepLink(
                            ad,
                            3,
                            "跳转链接异常:${e.message}"
                        )
                    }
                } else {
                    // A redirect that does not start with http is not opened in-app; the click
                    // falls through to the next target.
                    if (redirectUrl.startsWith("http")) {
                        AdWebActivity.startActivity(
                            redirectUrl,
                            "X-Requested-With= ",
                            true
                        )
                        logger?.adDeepLink(ad, 1, "打开落地页成功")
                        return true
                    } else {
                        logger?.adDeepLink(ad, 4, "跳转链接未配置")
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                logger?.adDeepLink(
                    ad,
                    5,
                    "跳转链接异常:${e.message}"
                )
            }
        }
        adLog("handleAdClickDirect miniProgramPath: ${ad.miniProgramPath}")
        // A false result from openMiNi is not logged; only an exception records code 6.
        if (!ad.miniProgramPath.isNullOrEmpty()) {
            try {
                if (openMiNi(ad.miniProgramId, ad.miniProgramPath)) {
                    logger?.adDeepLink(ad, 1, "跳转小程序成功")
                    return true
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                logger?.adDeepLink(ad, 6, "跳转小程序异常:${e.message}")
            }
        }
        adLog("handleAdClickDirect $clickToLoading, $loadingUrl")
        if (!(loadingUrl.isNullOrEmpty())) {
            try {
                AdWebActivity.startActivity(loadingUrl, "X-Requested-With= ", true)
                logger?.adDeepLink(ad, 1, "打开落地页成功")
                return true
            } catch (e: Throwable) {
                e.printStackTrace()
                logger?.adDeepLink(ad, 7, "打开落地页异常:${e.message}")
            }
        }
        return false
    }

    fun requestAdLogUrl(
        url: String,
        adLogger: OblatixAdLogger?,
        ad: AdvertisementInfo,
        extra: String,
        isRetry: Boolean
    ) {
        // Sends one tracking URL asynchronously and retries it at most once. A network failure, or
        // any non-2xx code except 400 and 403, triggers a second request with isRetry true.
        // Success on either attempt reports 31; a final failure reports 30 with the HTTP code, -1
        // for an I/O error or -2 when enqueueing throws.
        try {
            requestUrl(url, object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    adLog("AdUtils, $extra Fail:" + e.message)
                    if (!isRetry) {
                        requestAdLogUrl(url, adLogger, ad, extra, true)
                    } else {
                        adLogger?.reportRequestAdUrl(ad, 30, -1, e.message ?: e.toString(), extra, isRetry, url)
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    adLog("AdUtils, $extra Response:$response")
                    // The body is closed before the status is read; the code and message stay on
                    // the Response object.
                    response.close()
                    if (response.isSuccessful) {
                        adLogger?.reportRequestAdUrl(ad, 31, response.code, response.message, extra, isRetry, url)
                    } else {
                        val code = response.code
                        // A first-try 500 or 404 retries, while 400 or 403 reports 30 at once with
                        // no retry.
                        if (!isRetry && (code / 100 != 2) && (code != 400) && (code != 403)) {
                            requestAdLogUrl(url, adLogger, ad, extra, true)
                        } else {
                            adLogger?.reportRequestAdUrl(ad, 30, response.code, response.message, extra, isRetry, url)
                        }
                    }
                }
            })
        } catch (e: Throwable) {
            e.printStackTrace()
            adLogger?.reportRequestAdUrl(ad, 30, -2, e.message ?: e.toString(), extra, isRetry, url)
        }
    }

    /**
     * Puts value under the key custom_key as the developer extra of a new LoadAdParams.
     */
    fun getLoadAdParams(value: String): LoadAdParams {
        val hashMap: MutableMap<String, String> = HashMap()
        hashMap["custom_key"] = value
        return LoadAdParams().apply {
            setDevExtra(hashMap)
        }
    }

    /**
     * 返回网络状态（整型），
     * 0，返回无网络状态
     * 1，返回WIFI
     * 2，返回2G
     * 3，返回3G
     * 6，5G
     * 5，未知
     */
    fun getConnectionType(): Int {
        // Maps getNetMode codes to the values documented above: 10 to 1, 11 to 2, 12 to 3, 13 to
        // 0, 14 to 6, anything else to 5; no code returns 4.
        return when (AdSdkManager.getNetMode()) {
            10 -> {
                1
            }
            11 -> {
                2
            }
            12 -> {
                3
            }
            13 -> {
                0
            }
            14 -> {
                6
            }
            else -> {
                5
            }
        }
    }

    /**
     * Enqueues an asynchronous GET with the device user agent; OkHttp runs the callback on its own
     * worker thread, not the main thread.
     */
    fun requestUrl(url: String, responseCallback: Callback) {
        initHttpClient()
        val request = Request.Builder()
            .addHeader("Content-Type", "application/json; charset=utf-8")
            .addHeader(
                "User-Agent",
                LocalInfo.getInstance().userAgent
            )
            .url(url)
            .build()
        okHttpClient?.newCall(request)?.enqueue(responseCallback)
    }

    /**
     * Each URL is sent and retried on its own, and nothing waits for the requests to finish.
     */
    fun requestAdLogUrls(urls: List<String>, logger: OblatixAdLogger?, ad: AdvertisementInfo, extra: String) {
        if (urls.isEmpty()) {
            return
        }
        for (url in urls) {
            requestAdLogUrl(url, logger, ad, extra, false)
        }
    }

    /**
     * Returns the IPv6 addresses of each up, non-virtual interface, keyed by interface name in
     * enumeration order. Wildcard, link-local and loopback addresses are skipped. Interfaces left
     * with no address are omitted, and an error returns whatever was gathered so far.
     */
    fun getAllIPv6(): Map<String, List<String>> {
        val results: MutableMap<String, List<String>> = LinkedHashMap()

        try {
            var networkInterface: NetworkInterface
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces?.hasMoreElements() == true) {
                networkInterface = interfaces.nextElement()
                var up = false
                // An interface whose state cannot be read is treated as down.
                up = try {
                    networkInterface.isUp
                } catch (e: SocketException) {
                    e.printStackTrace()
                    false
                }
                if (!up) {
                    continue
                }
                if (networkInterface.isVirtual) {
                    continue
                }
                val addresses = networkInterface.inetAddresses
                var ipList: MutableList<String> = ArrayList()
                while (addresses.hasMoreElements()) {
                    val address: InetAddress = addresses.nextElement()
                    if (address is Inet6Address && !address.isAnyLocalAddress
                        && !address.isLinkLocalAddress
                        && !address.isLoopbackAddress
                    ) {
                        val ipv6 = address.hostAddress
                        val index = ipv6.indexOf('%') // 去掉作用域标识
                        // The scope part is cut off, so "2001:db8::1%wlan0" becomes "2001:db8::1";
                        // an address with no '%' is kept whole.
                        ipList.add(if (index > 0) ipv6.substring(0, index) else ipv6)
                    }
                }
                val networkInterfaceName = networkInterface.name
                if (!TextUtils.isEmpty(networkInterfaceName) && ipList.isNotEmpty()) {
                    results[networkInterfaceName] = ipList
                }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        return results
    }

    /**
     * Parses one X.509 certificate from the string's bytes and returns its notAfter date; any
     * parse error gives null.
     */
    fun getCertExpDate(certStr: String): Date? {
        return try {
            val certFactory =
                CertificateFactory.getInstance("X.509")
            val inputStream: InputStream =
                ByteArrayInputStream(certStr.toByteArray())
            (certFactory.generateCertificate(inputStream) as X509Certificate).notAfter
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Parses the same way and returns true only while the current time lies inside the validity
     * period; a parse failure, an expired certificate or a not-yet-valid one gives false.
     */
    fun checkCertValidity(certStr: String): Boolean {
        return try {
            val certFactory =
                CertificateFactory.getInstance("X.509")
            val inputStream: InputStream =
                ByteArrayInputStream(certStr.toByteArray())
            (certFactory.generateCertificate(inputStream) as X509Certificate).checkValidity()
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Uses the parent's laid-out width, falling back to the screen width when there is no parent
     * or it has not been measured yet and reports 0.
     */
    fun getSplashWidth(parent: ViewGroup? = null): Int {
        var width = parent?.width ?: 0
        if (width <= 0) {
            width = LocalInfo.getInstance().screenWidth
        }
        return width;
    }

    /**
     * A hot splash gets the full height. A cold splash keeps 5/6 of it, so a 2400 px screen gives
     * 2000.
     */
    fun getSplashHeight(parent: ViewGroup? = null, isHotSplash: Boolean = false): Int {
        var height = parent?.height ?: 0
        if (isHotSplash) {
            if (height <= 0) {
                height = LocalInfo.getInstance().screenHeight
            }
        } else {
            if (height <= 0) {
                height = LocalInfo.getInstance().screenHeight
            }
            height = (height * 5 / 6f).toInt()
        }
        return height;
    }

    /**
     * A measured parent wins; otherwise the banner size's nominal width in dp is converted to px,
     * so BANNER_468x60 gives 468 dp.
     */
    fun getBannerWidth(context: Context, bannerSize: BannerSize, parent: ViewGroup? = null): Int {
        val width = parent?.width ?: 0
        if (width > 0) {
            return width
        } else {
            val adWidth: Int = when (bannerSize) {
                BannerSize.BANNER_320x50 -> {
                    320
                }
                BannerSize.BANNER_320x100 -> {
                    320
                }
                BannerSize.BANNER_300x250 -> {
                    300
                }
                BannerSize.BANNER_468x60 -> {
                    468
                }
                BannerSize.BANNER_728x90 -> {
                    728
                }
            }
            return Utils.dip2px(context, adWidth)
        }
    }

    /**
     * Height counterpart of getBannerWidth; since neither when has an else branch, a new
     * BannerSize entry must be added to both.
     */
    fun getBannerHeight(context: Context, bannerSize: BannerSize, parent: ViewGroup? = null): Int {
        val height = parent?.height ?: 0
        if (height > 0) {
            return height
        } else {
            val adHeight: Int = when (bannerSize) {
                BannerSize.BANNER_320x50 -> {
                    50
                }
                BannerSize.BANNER_320x100 -> {
                    100
                }
                BannerSize.BANNER_300x250 -> {
                    250
                }
                BannerSize.BANNER_468x60 -> {
                    60
                }
                BannerSize.BANNER_728x90 -> {
                    90
                }
            }
            return Utils.dip2px(context, adHeight)
        }
    }

    /**
     * Centers a banner of the given pixel size inside a FrameLayout parent.
     */
    fun getBannerLayoutParams(width: Int, height: Int): FrameLayout.LayoutParams {
        val layoutParams = FrameLayout.LayoutParams(width, height)
        layoutParams.gravity = Gravity.CENTER
        return layoutParams
    }
}
