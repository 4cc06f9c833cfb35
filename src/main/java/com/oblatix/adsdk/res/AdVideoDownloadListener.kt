/*
 * Callbacks for a video download's start, success and failure, each passing the ad's info.
 */
package com.oblatix.adsdk.res

import com.oblatix.adsdk.data.model.AdvertisementInfo

interface AdVideoDownloadListener {

    fun downloadStart(advertisementInfo: AdvertisementInfo?)

    fun downloadSuccess(advertisementInfo: AdvertisementInfo?)

    fun downloadFailed(advertisementInfo: AdvertisementInfo?, message: String)
}
