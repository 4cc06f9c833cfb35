/*
 * Fetches ad configuration, ads and a domain from the remote ad service through two Retrofit
 * interfaces, choosing between them with the Config.isIntl and Config.isTest flags. Every call
 * uses execute(), so it runs synchronously and blocks the calling thread. getAdSdkConfig passes
 * the config response to createAdSdkConfig, which flattens each item's JSON strings into two
 * string maps. getAdvertisement builds a nested JSON request body from slot, app and device data
 * in createRequestBody. Several requests carry the area id from LocalInfo and a signature computed
 * from the request id by AesEcbPkcd5Util.encryptHex.
 */
package com.oblatix.adsdk.data.datasource

import com.oblatix.adsdk.app.OblatixAdDataInstance
import com.oblatix.adsdk.app.OblatixAdSdk
import com.oblatix.adsdk.biz.manager.OblatixAdConfigManager
import com.oblatix.adsdk.constant.Config
import com.oblatix.adsdk.data.cache.OblatixAdVariable
import com.oblatix.adsdk.data.http.api.AdSdkApi
import com.oblatix.adsdk.data.http.api.AdSdkApiV3
import com.oblatix.adsdk.data.http.resp.AdvertisementInfoResp
import com.oblatix.adsdk.data.model.AdSdkConfigInfo
import com.oblatix.adsdk.data.model.AdSdkConfigItem
import com.oblatix.adsdk.data.model.LocalInfo
import com.oblatix.adsdk.data.model.PackageName
import com.oblatix.adsdk.exception.AdSDKException
import com.oblatix.adsdk.http.core.RetrofitFactory
import com.oblatix.adsdk.util.AdSdkManager
import com.oblatix.adsdk.util.AdUtils
import com.oblatix.adsdk.util.AesEcbPkcd5Util
import com.oblatix.ezvizlog.JsonUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * 远程数据源
 */

class AdSdkRemoteDataSource{

    /**
     * Client for the endpoints whose responses are read without a data wrapper; getAdSdkConfig and
     * getAdvertisement use it when Config.isIntl is false.
     */
    private val adSdkApi: AdSdkApi = RetrofitFactory.create()
            .create(AdSdkApi::class.java)

    /**
     * Client for the endpoints whose responses wrap the payload in data; it handles international
     * config and ads, and every domain query in both modes.
     */
    private val adSdkApiV3: AdSdkApiV3 = RetrofitFactory.create()
            .create(AdSdkApiV3::class.java)


    /**
     * Turns raw config response fields into an AdSdkConfigInfo. Each flag is true only when it
     * equals 1, so 0, 2 or any other value yields false.
     */
    private fun createAdSdkConfig(
        adYsFlag: Int,
        adThirdFlag:Int,
        sdkConfigVoList: List<AdSdkConfigItem>?,
        appList: List<PackageName>?,
        info: String): AdSdkConfigInfo{
        val result = AdSdkConfigInfo()
        result.adThirdFlag = adThirdFlag==1
        result.adYsFlag = adYsFlag ==1
        val map = HashMap<String, String>()
        val otherMap= HashMap<String, String>()
        // Keys from all items merge into one map, so a key repeated in a later item overwrites the
        // earlier value. optString stores non-string values as text: for example, {"a":"1","b":2}
        // gives a="1" and b="2".
        sdkConfigVoList?.let {
            for (item in it){
                // A malformed configInfo throws before otherConfigInfo is read for that item. Keys
                // already copied stay in the map, and the loop continues with the next item.
                try {
                    item.configInfo?.run {
                        val jsonObject = JSONObject(this)
                        for (childKey in jsonObject.keys()) {
                            val valObj = jsonObject.optString(childKey)
                            map[childKey] = valObj
                        }
                    }

                    item.otherConfigInfo?.run {
                        val jsonObject = JSONObject(this)
                        for (childKey in jsonObject.keys()) {
                            val valObj = jsonObject.optString(childKey)
                            otherMap[childKey] = valObj
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        result.config = map
        result.otherConfig = otherMap

        // If info is not valid JSON, replaceInfos and dpReplaceInfos are left unassigned. If info
        // is a valid object that lacks either key, optString gives an empty string for it.
        try {
            val jsonObject = JSONObject(info)
            result.replaceInfos = jsonObject.optString("replaceInfos")
            result.dpReplaceInfos = jsonObject.optString("dpReplaceInfos")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        result.appList = appList
        return result
    }

    /**
     * Builds the ad request JSON. The top level holds adYsRequest and biddingExtInfo; adYsRequest
     * nests impInfo, appInfo, an optional locationInfo, deviceInfo and userInfo beside the request
     * id, signature and SDK version.
     */
    private fun createRequestBody(slotId: String,
                                  bid: String,
                                  width: Int,
                                  height: Int,
                                  biddingExtInfo: String?): RequestBody {
        val locationInfo = LocalInfo.getInstance()
        val lat = locationInfo.latitude
        val lon = locationInfo.longitude
        val areaId = locationInfo.areaID
        val ispType: Int = AdSdkManager.getISPType()
        val userAgent = locationInfo.userAgent
        val screenWidth = locationInfo.screenWidth
        val screenHeight = locationInfo.screenHeight
        val deviceFeatureCode = locationInfo.hardwareCode
        val appInfo = OblatixAdDataInstance.applicationInfo
        //请求信息
        val jsonParamMap = HashMap<String, Any?>()
        val signatureMap = HashMap<String, Any?>()
        signatureMap["appReqId"] = bid
        // The signature is computed from bid itself, the same value sent as appReqId.
        val signature = AesEcbPkcd5Util.encryptHex(bid)
        signatureMap["signature"] = signature
        signatureMap["sdkVer"] = OblatixAdSdk.getSdkVersion()
        //广告位置信息
        val impInfoMap = HashMap<String, Any?>()
        impInfoMap["adPosId"] = slotId
        impInfoMap["adMediaId"] = OblatixAdVariable.MEDIA_ID.get()
        impInfoMap["width"] = width
        impInfoMap["height"] = height
        signatureMap["impInfo"] = impInfoMap
        // 应用信息
        val appInfoMap = HashMap<String, Any?>()
        appInfoMap["appVersion"] = appInfo.getAppVersion()
        appInfoMap["appName"] = appInfo.getAppName()
        appInfoMap["packageName"] = appInfo.getPackageName()
        signatureMap["appInfo"] = appInfoMap
        //地区编码
        if (!areaId.isNullOrEmpty()) {
            val locationInfoMap = HashMap<String, Any?>()
            locationInfoMap["areaId"] = areaId
            signatureMap["locationInfo"] = locationInfoMap
        }
        //设备信息
        val deviceInfoMap = HashMap<String, Any?>()
        deviceInfoMap["deviceType"] = 1
        deviceInfoMap["imei"] = appInfo.getImei()
        deviceInfoMap["oaid"] = appInfo.getOaid()
        deviceInfoMap["gaid"] = appInfo.getGaid()
        deviceInfoMap["androidId"] = appInfo.getAndroidId()
        deviceInfoMap["mac"] = appInfo.getMacAddress()
        deviceInfoMap["model"] = appInfo.getModel()
        deviceInfoMap["brand"] = appInfo.getBrand()
        deviceInfoMap["screenWidth"] = screenWidth
        deviceInfoMap["screenHeight"] = screenHeight
        deviceInfoMap["connectionType"] = AdUtils.getConnectionType()
        deviceInfoMap["carrier"] = ispType
        deviceInfoMap["lat"] = lat
        deviceInfoMap["lon"] = lon
        deviceInfoMap["screenDensity"] = appInfo.getScreenDensity()
        deviceInfoMap["bootMark"] = appInfo.getBootMark()
        deviceInfoMap["updateMark"] = appInfo.getUpdateMark()
        deviceInfoMap["ipv6"] = appInfo.getIpv6()
        deviceInfoMap["verCodeOfHms"] = appInfo.getVerCodeOfHms()
        deviceInfoMap["clientTime"] = appInfo.getClientTime()
        deviceInfoMap["verCodeOfAG"] = appInfo.getVerCodeOfAG()
        deviceInfoMap["hwModel"] = appInfo.getHwModel()
        deviceInfoMap["hwName"] = appInfo.getHwName()
        deviceInfoMap["hwMachine"] = appInfo.getHwMachine()
        deviceInfoMap["hwv"] = appInfo.getHwv()
        deviceInfoMap["osUpdateTime"] = appInfo.getOsUpdateTime()
        deviceInfoMap["ppi"] = appInfo.getPpi()
        deviceInfoMap["sysMemory"] = appInfo.getSysMemory()
        deviceInfoMap["sysDiskSize"] = appInfo.getSysDiskSize()
        deviceInfoMap["jailBreak"] = appInfo.getJailBreak()
        deviceInfoMap["language"] = appInfo.getLanguage()
        deviceInfoMap["osVersion"] = appInfo.getOsVersion()
        deviceInfoMap["clientType"] = 3
        deviceInfoMap["osLevel"] = appInfo.getOsLevel()
        deviceInfoMap["cpuNum"] = appInfo.getCpuNum()
        deviceInfoMap["featureCode"] = deviceFeatureCode
        signatureMap["deviceInfo"] = deviceInfoMap
        //其他信息
        val userInfoMap = HashMap<String, Any?>()
        userInfoMap["appList"] = OblatixAdConfigManager.getApplist()
        userInfoMap["userAgent"] = userAgent
        signatureMap["userInfo"] = userInfoMap
        jsonParamMap["adYsRequest"] = signatureMap
        //竟价信息
        jsonParamMap["biddingExtInfo"] = biddingExtInfo
        // JsonUtils serializes the nested maps, and the body goes out with a JSON UTF-8 content
        // type.
        val requestJson = JsonUtils.toJson(jsonParamMap)
        return requestJson.toRequestBody("application/json;charset=UTF-8".toMediaTypeOrNull())
    }

    /**
     * 获取广告配置信息
     * @return AdSdkConfigInfo 广告配置
     */
    @Throws(AdSDKException::class)
    fun getAdSdkConfig(appReqId:String): AdSdkConfigInfo {
        // The international branch also sends the area id, the request id and its signature, and
        // reads the fields from response.data. The other branch reads them straight from the
        // response. Both pass response.body as the info string that is parsed for replaceInfos.
        if (Config.isIntl){
            // MEDIA_ID must be set before this call; if it is null, the !! throws
            // NullPointerException.
            val mediaId = OblatixAdVariable.MEDIA_ID.get()!!
            val areaId = LocalInfo.getInstance().areaID
            val signature = AesEcbPkcd5Util.encryptHex(appReqId)
            val response = adSdkApiV3.getAdSdkConfig(mediaId, 3, areaId,appReqId,signature).execute()
            return createAdSdkConfig(response.data.adYsFlag,
                response.data.adThirdFlag,
                response.data.sdkConfigVoList,
                response.data.appList,
                response.body)
        }else{
            val mediaId = OblatixAdVariable.MEDIA_ID.get()!!
            val response = adSdkApi.getAdSdkConfig(mediaId, 3).execute()
            return createAdSdkConfig(response.adYsFlag,
                response.adThirdFlag,
                response.sdkConfigVoList,
                response.appList,
                response.body)
        }
    }

    /**
     * 获取广告
     */
   @Throws(AdSDKException::class)
   fun getAdvertisement(slotId: String,
                          bid: String,
                          width: Int,
                          height: Int,
                          biddingExtInfo: String?): AdvertisementInfoResp?{
       // The body is built once before the branch, so both endpoints receive the same JSON.
       val requestBody = createRequestBody(slotId,bid, width, height, biddingExtInfo)
       if (Config.isIntl){
           // The international response is unwrapped: data becomes the result, and body, meta code
           // and meta message are copied onto it. A missing meta or code gives resultCode 0, and a
           // missing meta leaves resultDes null.
           val response = adSdkApiV3.getAdvertisement(requestBody).execute()
           val result = response.data
           result.body = response.body
           result.resultCode = response.meta?.code ?: 0
           result.resultDes = response.meta?.message
           return result
       }else{
           // This endpoint already returns AdvertisementInfoResp, so its result is passed through
           // unchanged.
           return adSdkApi.getAdvertisement(requestBody).execute()
       }
   }

    /**
     * Returns the domain field of the V3 domain query. Config.isTest selects the test endpoint,
     * and both branches send the same area id, request id and signature.
     */
    @Throws(AdSDKException::class)
    fun queryDomain(appReqId:String): String?{
        if (Config.isTest){
            val areaId = LocalInfo.getInstance().areaID
            val signature = AesEcbPkcd5Util.encryptHex(appReqId)
            return adSdkApiV3.queryTestDomain(areaId,appReqId,signature).execute().data.domain
        }else {
            val areaId = LocalInfo.getInstance().areaID
            val signature = AesEcbPkcd5Util.encryptHex(appReqId)
            return adSdkApiV3.queryDomain(areaId, appReqId, signature).execute().data.domain
        }
    }
}
