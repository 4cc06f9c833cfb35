/*
 * Inflates the splash layout once and hands its views to the loader. onAdLoaded then sets them up
 * from the ad's flags: the logo, skip countdown, ad label, volume icon, slide-up gesture and click
 * hint. The countdown starts at most once, from either onAdLoaded or onAdTick. release undoes the
 * additions and detaches the root.
 */
package com.oblatix.adsdk.biz.loader.view.template.splash

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.oblatix.adsdk.R
import com.oblatix.adsdk.biz.detector.AdDetectorListener
import com.oblatix.adsdk.biz.loader.config.SplashAdLoadConfig
import com.oblatix.adsdk.biz.loader.view.SplashAdView
import com.oblatix.adsdk.biz.loader.view.widget.AdDetectorContainerLayout
import com.oblatix.adsdk.biz.loader.view.widget.SplashCountDownView
import com.oblatix.adsdk.data.model.AdvertisementInfo

/**
 * 开屏广告视图：图片或视频素材（三方 SDK 广告渲染进 adSdkContainer）、跳过倒计时、广告标识、
 * 点击提示和媒体 logo
 *
 * adSdkContainer is an AdDetectorContainerLayout, so the engine's detector sees taps (or swipes up,
 * when the ad limits its click area) on the whole ad. The config's placeholder shows until the
 * material loads and its error drawable when it fails; a half-screen ad shows the media's logo
 * below it.
 */
class ImageSplashAdView(
    private val context: Context,
    @Suppress("unused") private val detectorListener: AdDetectorListener?,
    private val config: SplashAdLoadConfig,
    private val advertisementInfo: AdvertisementInfo
) : SplashAdView {

    private val rootView: View = LayoutInflater.from(context)
        .inflate(R.layout.image_splash_ad_view, null, false)
    private val adSdkContainer: AdDetectorContainerLayout = rootView.findViewById(R.id.ad_sdk_container)
    private val adImage: ImageView = rootView.findViewById(R.id.ad_image)
    private val adVideo: TextureView = rootView.findViewById(R.id.ad_video)
    private val adSkip: SplashCountDownView = rootView.findViewById(R.id.ad_skip)
    private val adVolume: ImageView = rootView.findViewById(R.id.ad_volume)
    private val adLabel: TextView = rootView.findViewById(R.id.ad_label)
    private val logoContainer: FrameLayout = rootView.findViewById(R.id.ad_logo_container)
    private val logo: ImageView = rootView.findViewById(R.id.ad_logo)
    private var clickView: ClickView? = null
    private var tickStarted = false

    init {
        // A resource id of 0 means none was configured, so the layout's own image is kept.
        if (config.placeHolder != 0) {
            adImage.setImageResource(config.placeHolder)
        }
    }

    override fun getRootView(): View = rootView

    override fun getAdSdkContainer(): ViewGroup = adSdkContainer

    override fun getAdVideoView(): TextureView = adVideo

    override fun getAdImageView(): ImageView = adImage

    override fun getAdVideoVolumeView(): ImageView = adVolume

    override fun getAdSkipView(): View = adSkip

    /**
     * @param isFullScreen 全屏素材（否则下方显示媒体 logo）
     * @param hasTick 显示跳过倒计时
     * @param isOblatixAd 自有广告（显示广告标识）
     * @param showWidth 素材宽
     * @param showHeight 素材高
     * @param duration 展示时长，毫秒
     * @param contentFlag 1 显示点击提示
     * @param clickAreaFlag 1 限制点击区域：只有上滑或点击提示算点击
     * @param adTip 广告标识文字
     * @param isMuted 视频静音
     */
    override fun onAdLoaded(
        isFullScreen: Boolean,
        hasTick: Boolean,
        isOblatixAd: Boolean,
        showWidth: Int,
        showHeight: Int,
        duration: Int,
        contentFlag: Int,
        clickAreaFlag: Int,
        adTip: String?,
        isMuted: Boolean
    ) {
        // The logo shows only when the material is not full screen.
        showLogo(!isFullScreen)
        if (hasTick) {
            adSkip.visibility = View.VISIBLE
            // A duration of 0 or less shows the skip view without a countdown; onAdTick can start
            // it later.
            if (duration > 0) {
                startTick(duration)
            }
        } else {
            adSkip.visibility = View.GONE
        }
        if (isOblatixAd) {
            adLabel.visibility = View.VISIBLE
            // A null or empty tip keeps the label text from the layout.
            if (!adTip.isNullOrEmpty()) {
                adLabel.text = adTip
            }
        } else {
            adLabel.visibility = View.GONE
        }
        adVolume.setImageResource(if (isMuted) R.drawable.icn_volume_off else R.drawable.icn_volume_on)
        // Only flag 1 turns on slide-up clicks; any other value passes false.
        adSdkContainer.setUsingSlideUpGesture(clickAreaFlag == 1)
        // The hint appears when either flag is 1, so a limited click area always has a visible
        // hint to tap.
        if (contentFlag == 1 || clickAreaFlag == 1) {
            showClickView(isFullScreen)
        }
    }

    override fun onAdLoadFail() {
        // 0 means no error drawable was configured, so the current image stays.
        if (config.errorDrawable != 0) {
            adImage.setImageResource(config.errorDrawable)
        }
    }

    /**
     * Starts the skip countdown from the seconds left, if it is not running yet.
     */
    override fun onAdTick(second: Int) {
        // Seconds become milliseconds, so 5 gives 5000. If onAdLoaded already started the
        // countdown, startTick ignores this call.
        if (second > 0) {
            startTick(second * 1000)
        }
    }

    override fun stopTick() {
        adSkip.stopCountDown()
    }

    override fun release() {
        // The countdown and click view are stopped before the hint leaves the container. Then the
        // root is detached from the parent the loader gave it.
        stopTick()
        clickView?.release()
        clickView?.contentView?.let { adSdkContainer.removeView(it) }
        clickView = null
        (rootView.parent as? ViewGroup)?.removeView(rootView)
    }

    /**
     * tickStarted is never reset, so any later call does nothing, even after stopTick.
     */
    private fun startTick(durationMs: Int) {
        if (!tickStarted) {
            tickStarted = true
            adSkip.startCountDown(durationMs)
        }
    }

    private fun showLogo(halfScreen: Boolean) {
        // A custom view from the config, when get() returns one, is used instead of the logo
        // resource.
        val logoView = config.logoView?.get()
        // The logo is hidden for full-screen material, or when the config gives neither a logo
        // resource (non-zero) nor a view.
        if (!halfScreen || (config.logo == 0 && logoView == null)) {
            logoContainer.visibility = View.GONE
            return
        }
        logoContainer.visibility = View.VISIBLE
        if (logoView != null) {
            (logoView.parent as? ViewGroup)?.removeView(logoView)
            logo.visibility = View.GONE
            logoContainer.addView(
                logoView,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                )
            )
        } else {
            logo.setImageResource(config.logo)
        }
    }

    private fun showClickView(isFullScreen: Boolean) {
        // The hint is built once; a second onAdLoaded keeps the existing one.
        if (clickView != null) {
            return
        }
        val view = ClickView(context, isFullScreen)
        // Copies the hint's layout params into FrameLayout params so gravity can pin it to the
        // bottom centre.
        val params = FrameLayout.LayoutParams(view.getLayoutParams())
        params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        adSdkContainer.addView(view.contentView, params)
        view.init()
        clickView = view
    }
}
