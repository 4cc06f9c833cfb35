/*
 * Receives render results, player state changes, clicks, display and removal of a rendered native
 * ad.
 */
package com.oblatix.adsdk.biz

import android.view.View

interface TTNativeAdCallBack {
    fun onRenderSuccess(adView: View)
    fun onRenderFailed()
    fun onPlayerStateChange(state: Int)
    fun onAdClicked()
    fun onAdShow(adInfo: View?)
    fun onAdRemove()
}
