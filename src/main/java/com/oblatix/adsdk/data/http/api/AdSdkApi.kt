/*
 * Retrofit interface posting a prebuilt body to reqAd and reading query/sdkConfig by media id and
 * client type. Both paths are relative, so they resolve against the Retrofit base URL, and results
 * come back as OblatixCall.
 */
package com.oblatix.adsdk.data.http.api

import com.oblatix.adsdk.data.http.resp.AdSdkConfigInfoResp
import com.oblatix.adsdk.data.http.resp.AdvertisementInfoResp
import com.oblatix.adsdk.http.core.adapter.call.OblatixCall
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AdSdkApi {

    @POST("reqAd")
    fun getAdvertisement(@Body body: RequestBody): OblatixCall<AdvertisementInfoResp>

    @GET("query/sdkConfig")
    fun getAdSdkConfig(@Query("adMediaId") adMediaId: String,
                       @Query("clientType") clientType: Int): OblatixCall<AdSdkConfigInfoResp>
}
