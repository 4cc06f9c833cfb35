/*
 * Wraps a NativeAdLoader as an AnyThink custom native ad. clear and destroy both destroy the
 * loader, and the icon and media views are the same loader view. prepare shows the ad through the
 * Activity that owns the given view, passing null when that context is not an Activity.
 */
package com.oblatix.adsdk.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.anythink.nativead.api.ATNativePrepareInfo
import com.anythink.nativead.unitgroup.api.CustomNativeAd
import com.oblatix.adsdk.biz.NativeAdLoader

class OblatixATNativeAd(val context: Context, val nativeAdLoader: NativeAdLoader) : CustomNativeAd() {
    private var adContainer: FrameLayout? = null

    override fun clear(view: View?) {
        nativeAdLoader.destroy()
    }

    override fun destroy() {
        nativeAdLoader.destroy()
    }

    override fun getAdIconView(): View? {
        return nativeAdLoader.getAdView()
    }

    override fun prepare(view: View?, nativePrepareInfo: ATNativePrepareInfo?) {
        nativeAdLoader.show(view?.context as? Activity)
    }

    override fun getCustomAdContainer(): ViewGroup? {
        // Builds a new wrap-content FrameLayout on every call, replacing the one kept before.
        adContainer = FrameLayout(context)
        adContainer?.layoutParams =
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
        return adContainer
    }

    override fun getAdMediaView(vararg obj: Any?): View? {
        return nativeAdLoader.getAdView()
    }
}
