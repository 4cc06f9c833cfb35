/*
 * Callbacks for loading an ad resource; the start callback has an empty default body, so
 * implementers must supply only the success and failure callbacks.
 */
package com.oblatix.adsdk.res

import com.oblatix.adsdk.data.model.AdvertisementInfo

interface AdResourceLoadListener {

    /**
     * 开始
     */
    fun onResourceLoadStart(advertisementInfo: AdvertisementInfo? = null) {}

    /**
     * 成功
     */
    fun onResourceLoadSuccess(width: Int, height: Int, advertisementInfo: AdvertisementInfo? = null)


    /**
     * 失败
     */
    fun onResourceLoadFail(code: Int, message: String, advertisementInfo: AdvertisementInfo? = null)

}
