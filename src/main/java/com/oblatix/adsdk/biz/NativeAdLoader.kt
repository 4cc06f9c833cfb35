/*
 * Defines the load, show, view access and destroy steps for a native ad.
 */
package com.oblatix.adsdk.biz

import android.app.Activity
import android.view.View

interface NativeAdLoader {
    fun load()
    fun show(activity: Activity?)
    fun getAdView(): View?
    fun destroy()
}
