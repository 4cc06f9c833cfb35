/*
 * Retrofit interface for the V3 endpoints. reqAd posts a prebuilt body, query/sdkConfig adds area,
 * request id and signature parameters, and a domain lookup comes in production and test forms. The
 * relative paths follow the Retrofit base URL.
 */
package com.oblatix.adsdk.data.http.api

import com.oblatix.adsdk.data.http.resp.AdSdkConfigInfoRespV3
import com.oblatix.adsdk.data.http.resp.AdSdkQueryDomainResp
import com.oblatix.adsdk.data.http.resp.AdvertisementInfoRespV3
import com.oblatix.adsdk.http.core.adapter.call.OblatixCall
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AdSdkApiV3 {

    @POST("reqAd")
    fun getAdvertisement(@Body body: RequestBody): OblatixCall<AdvertisementInfoRespV3>

    @GET("query/sdkConfig")
    fun getAdSdkConfig(@Query("adMediaId") adMediaId: String,
                       @Query("clientType") clientType: Int,
                       @Query("areaId") areaId: String,
                       @Query("appReqId") appReqId: String,
                       @Query("signature") signature: String): OblatixCall<AdSdkConfigInfoRespV3>

    /**
     * An absolute URL here overrides the base URL, so this call always goes to the
     * INTL_SERVER_DOMAIN host, whatever base was configured.
     */
    @GET("https://adx.intl-service.example/api/service/adx/query/domain")
    fun queryDomain(@Query("areaId") areaId: String,
                    @Query("appReqId") appReqId: String,
                    @Query("signature") signature: String): OblatixCall<AdSdkQueryDomainResp>

    /**
     * Same lookup as queryDomain, pinned to the INTL_TEST_SERVER_DOMAIN host.
     */
    @GET("https://adxtestcn.intl-service.example/api/service/adx/query/domain")
    fun queryTestDomain(@Query("areaId") areaId: String,
                    @Query("appReqId") appReqId: String,
                    @Query("signature") signature: String): OblatixCall<AdSdkQueryDomainResp>
}
