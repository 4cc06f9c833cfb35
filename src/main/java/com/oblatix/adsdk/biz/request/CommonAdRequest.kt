/*
 * Runs a single ad request for one slot and reports its outcome to an AdRequestListener. requestAd
 * can optionally load a cached ad, then fetches from AdSdkHttpManager with an optional timeout and
 * routes the result to onRequestAdSuccess or onRequestAdFail. The requestIn flag lets only the
 * first valid requestAd call start a fetch. The requestOut flag lets only the first of success,
 * failure or clear() reach the listener. clear() reports a pending request as failed, then drops
 * the listener and calls release().
 */
package com.oblatix.adsdk.biz.request

import com.oblatix.adsdk.app.OblatixAdDataInstance
import com.oblatix.adsdk.base.BaseTaskManager
import com.oblatix.adsdk.biz.manager.AdSdkHttpManager
import com.oblatix.adsdk.constant.OblatixAdErrorCode
import com.oblatix.adsdk.data.http.resp.AdvertisementInfoResp
import com.oblatix.adsdk.data.model.AdvertisementInfo
import com.oblatix.adsdk.exception.AdSDKException
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.util.AdUtils
import com.oblatix.adsdk.util.Utils
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

open class CommonAdRequest(
    private val slotId: String,
    private val bid: String,
    private var listener: AdRequestListener?
) : BaseTaskManager(), OblatixAdRequest {

    /**
     * Neither flag is ever reset, so each instance issues at most one request and reports at most
     * one outcome.
     */
    private var requestIn = false
    private var requestOut = false
    /**
     * Holds the cached ad. It is appended to a success list and passed to the empty and failure
     * callbacks, and it stays null when useCache is false.
     */
    private var cacheAd: AdvertisementInfo? = null

    private fun onRequestAdSuccess(resp: AdvertisementInfoResp) {
        if (requestOut) return
        adLog("requestAd success")
        requestOut = true

        // With no ad lists at all, the result depends only on adRtbInfo.
        if (resp.ad == null && resp.sub_ad == null) {
            if (resp.adRtbInfo != null) {
                // empty when there is neither an RTB level nor a default ad
                val empty = resp.adRtbInfo?.adsMap.isNullOrEmpty() && (null == resp.adRtbInfo?.adDefaultInfo)
                // For example, an empty adsMap with a null adDefaultInfo counts as empty, but an
                // empty adsMap with a default info present is reported as RTB success.
                if (empty) {
                    listener?.onAdRequestEmpty(cacheAd)
                } else {
                    listener?.onRtbInfoRequestSuccess(resp.adRtbInfo!!)
                }
            } else {
                listener?.onAdRequestEmpty(cacheAd)
            }
        } else {
            // resp.ad is reused, so sub_ad entries and the cached ad are added to the response's
            // own list.
            var ad = resp.ad
            val sub_ad = resp.sub_ad
            if (ad == null) {
                ad = ArrayList()
            }
            if (sub_ad != null) {
                ad.addAll(sub_ad)
            }

            // A missing default_ad alone does not make the result empty: no ads plus a default_ad
            // is still reported as success, with only the cached ad in the list, if there is one.
            if (ad.isEmpty()&&resp.default_ad==null) {
                listener?.onAdRequestEmpty(cacheAd)
            } else {
                cacheAd?.let {
                    ad.add(it)
                }
                listener?.onAdRequestSuccess(ad,resp.default_ad)
            }
        }
    }

    private fun onRequestAdFail(e: Throwable) {
        if (requestOut) return
        adLog("requestAd error, msg: " + e.message)
        requestOut = true
        // When the network is unavailable, every exception type is reported with
        // AD_REQUEST_NETWORK_ERROR.
        if (Utils.isNetworkAvailable(OblatixAdDataInstance.application)) {
            if (e is AdSDKException) {
                // The SDK error code is shifted by AD_HTTP_ERROR_BASE, and the description falls
                // back to the generic request error text.
                listener?.onAdRequestFail(e.errorCode + OblatixAdErrorCode.AD_HTTP_ERROR_BASE, e.resultDes ?: OblatixAdErrorCode.AD_REQUEST_ERROR_DESC, cacheAd)
            } else if (e is TimeoutException) {
                // This case covers the timeout that requestAd adds when its timeout argument is
                // greater than 0.
                listener?.onAdRequestFail(OblatixAdErrorCode.AD_REQUEST_TIMEOUT_ERROR, e.toString(), cacheAd)
            } else {
                listener?.onAdRequestFail(OblatixAdErrorCode.AD_UNKNOWN_ERROR, e.message ?: e.toString(), cacheAd)
            }
        } else {
            listener?.onAdRequestFail(OblatixAdErrorCode.AD_REQUEST_NETWORK_ERROR, e.message ?: e.toString(), cacheAd)
        }
    }

    override fun requestAd(width: Int, height: Int, timeout: Long, useCache: Boolean) {
        requestAd(width,height,null,timeout = timeout,useCache = useCache)
    }

    override fun requestAd(width: Int, height: Int, extra: String?, timeout: Long, useCache: Boolean) {
        // A repeated call, or a call made when valid is false, only logs, and the listener is not
        // notified.
        if (!requestIn && valid) {
            requestIn = true
            listener?.onAdRequestStart()
            // The cache is read before the fetch so the cached ad is ready for whichever outcome
            // arrives.
            if (useCache) {
                cacheAd = AdUtils.getCacheAd(slotId)
            }
            var single =
                AdSdkHttpManager.getInstance().getAdvertisement(slotId, bid, width, height, extra)
            // A timeout of 0 or less leaves the fetch without a time limit.
            if (timeout > 0) {
                single = single.timeout(timeout, TimeUnit.MILLISECONDS)
                adLog("requestAd timeout: $timeout")
            }
            subscribeAsync(single, { onRequestAdSuccess(it) }, { onRequestAdFail(it) })
        } else {
            adLog("requestAd requestIn:$requestIn, valid:$valid")
        }
    }

    override fun clear() {
        // Only a request that has started and not yet finished gets this failure, with a null ad.
        // Setting requestOut first keeps a late result from reporting a second time.
        if (requestIn && !requestOut) {
            requestOut = true
            listener?.onAdRequestFail(OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR,OblatixAdErrorCode.AD_RESULT_OVER_BIZ_ERROR_DESC,null)
        }
        listener = null
        release()
    }
}
