/*
 * Splash click hint that loops its Lottie animation at double speed forever once init is called.
 */
package com.oblatix.adsdk.biz.loader.view.template.splash

import android.app.Activity
import android.content.Context

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.oblatix.adsdk.R
import com.oblatix.adsdk.biz.loader.view.widget.EZLottieAnimationView

class ClickView(context: Context, fullScreen: Boolean): AbsClickView(context, R.layout.click_view, fullScreen) {
    override fun init() {
        // Skips the setup when the context is an Activity that has already been destroyed.
        if (context is Activity && (context as Activity).isDestroyed) return

        val lav: LottieAnimationView = contentView.findViewById<EZLottieAnimationView>(R.id.lav_click)
        lav.speed = 2.0f
        lav.repeatCount = LottieDrawable.INFINITE
        lav.playAnimation()
    }
}
