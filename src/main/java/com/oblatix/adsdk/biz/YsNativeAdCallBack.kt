/*
 * Receives load completion, display, click and removal notices for a native ad.
 */
package com.oblatix.adsdk.biz

import android.view.View

interface YsNativeAdCallBack {
    fun onAdLoaded()
    fun onAdShow(adInfo: View?)
    fun onAdClicked()
    fun onAdRemove()
}
