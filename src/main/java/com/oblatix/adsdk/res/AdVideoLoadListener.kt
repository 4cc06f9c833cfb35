/*
 * Callbacks for an ad video, with separate groups for playback events and for load results.
 */
package com.oblatix.adsdk.res

interface AdVideoLoadListener {

    fun onAdVideoPlayStart(resourceDisplay: AdResourceDisplay)
    fun onAdVideoPlayEnd(resourceDisplay: AdResourceDisplay)
    fun onAdVideoPlayFail(code: Int, message: String)


    fun onVideoLoadFail(code: Int, message: String)
    fun onVideoLoadSuccess(resourceDisplay: AdResourceDisplay, width: Int, height: Int)

}
