/*
 * Wraps an inflated reward-video layout as a RewardAdView: onAdLoaded starts loading the URL into
 * the TextureView, and the loader's callbacks store the resulting player, resize the container and
 * forward events to the PlayerListener. Playback control, timing and volume all go through the
 * nullable videoPlayer, so each of them does nothing or returns 0 until a load succeeds. The
 * preload flag gates pause and resume, and play clears it. The view fields at the bottom are
 * initialised at construction, before any override can run.
 */
package com.oblatix.adsdk.biz.loader.view.template.reward

import android.content.Context
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.oblatix.adsdk.R
import com.oblatix.adsdk.biz.loader.view.PlayerListener
import com.oblatix.adsdk.biz.loader.view.RewardAdView
import com.oblatix.adsdk.biz.loader.view.template.ratioview.RatioDatumMode
import com.oblatix.adsdk.biz.loader.view.template.ratioview.RatioFrameLayout
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.res.AdResourceDisplay
import com.oblatix.adsdk.res.AdResourceDisplayParam
import com.oblatix.adsdk.res.AdVideoLoadListener
import com.oblatix.adsdk.res.OblatixAdResourceLoader

class RewardVideoAdView(val activity: Context, var preload: Boolean) : RewardAdView {
    companion object {
        const val TAG = "RewardVideoAdView"
    }

    override fun getRewardCloseView(): View {
        return ivClose
    }

    override fun getRootView(): View {
        return rootView
    }

    private var videoPlayer: AdResourceDisplay? = null

    private var isLoaded = false

    /**
     * Integer division truncates: a raw position of 4999 gives 4.
     */
    override fun getVideoCurrentPosition(): Long {
        return (videoPlayer?.currentPosition ?: 0).toLong() / 1000
    }

    override fun getVideoDuration(): Long {
        return (videoPlayer?.duration ?: 0).toLong() / 1000
    }

    override fun getVideoPlayView(): View {
        return adVideo
    }

    /**
     * Clamped at zero: a duration of 15 and a position of 16 give -1, which becomes 0.
     */
    override fun getVideoRemainder(): Long {
        return (getVideoDuration() - getVideoCurrentPosition()).let { if (it < 0L) 0L else it }
    }

    override fun getVoiceSwitchView(): View {
        return ivVolume
    }

    override fun onAdLoadFail() {
        adLog("$TAG, onAdLoadFail")
    }

    /**
     * isLoaded is set once loadVideo returns, not when the video succeeds, so release still runs
     * after a failed load.
     */
    override fun onAdLoaded(url: String, listener: PlayerListener) {
        adLog("$TAG, onAdLoaded")
        OblatixAdResourceLoader.loadVideo(adVideo, url, object : AdVideoLoadListener {
            override fun onAdVideoPlayEnd(adResourceDisplay: AdResourceDisplay) {
                adLog("$TAG, onAdVideoPlayEnd")
                listener.onPlayerEnded()
            }

            override fun onAdVideoPlayFail(errorCode: Int, errorMsg: String) {
                adLog("$TAG, onAdVideoPlayFail")
                listener.onPlayerError(errorCode, errorMsg)
            }

            override fun onAdVideoPlayStart(adResourceDisplay: AdResourceDisplay) {
                adLog("$TAG, onAdVideoPlayStart")
                listener.onPlayerStart()
            }

            override fun onVideoLoadFail(errorCode: Int, errorMsg: String) {
                adLog("$TAG, onVideoLoadFail")
                listener.onPlayerError(errorCode, errorMsg)
            }

            // Releases any earlier player before replacing it, so a repeated load does not leak
            // the previous one. It then sizes the container from the reported width and height,
            // using width as the reference, before reporting ready.
            override fun onVideoLoadSuccess(adResourceDisplay: AdResourceDisplay, videoWidth: Int, videoHeight: Int) {
                adLog("$TAG, onVideoLoadSuccess, width: $videoWidth, height: $videoHeight")
                videoPlayer?.release()
                videoPlayer = adResourceDisplay

                videoContainer.setRatio(RatioDatumMode.DATUM_WIDTH, videoWidth, videoHeight)

                listener.onPlayerReady()
            }

        }, AdResourceDisplayParam(isRepeat = !preload))
        isLoaded = true
    }

    /**
     * Pause and resume are ignored while preloading, so lifecycle events cannot start or stop a
     * video that is only buffered.
     */
    override fun pause() {
        adLog("$TAG, pause preload: $preload")
        if (!preload) {
            videoPlayer?.pause()
        }
    }

    /**
     * Clearing preload first lets later pause and resume calls act on the player.
     */
    override fun play() {
        adLog("$TAG, play preload: $preload")
        preload = false
        videoPlayer?.play()
    }

    /**
     * Nulls the player so the getters fall back to 0. Any exception is printed and swallowed.
     */
    override fun release() {
        adLog("$TAG, release isLoaded: $isLoaded")
        if (isLoaded) {
            try {
                videoPlayer?.release()
                videoPlayer = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun resume() {
        adLog("$TAG, resume preload: $preload")
        if (!preload) {
            videoPlayer?.play()
        }
    }

    /**
     * Goes through pause, so the preload check applies here too.
     */
    override fun stopTick() {
        adLog("$TAG, stopTick")
        pause()
    }

    /**
     * changeVolume reports whether the player is now muted. With no player this yields false,
     * which shows the volume-on icon.
     */
    override fun switchVoice() {
        val mute = videoPlayer?.changeVolume() ?: false
        adLog("$TAG, switchVoice, isMute: $mute")
        ivVolume.setImageResource(if (mute) R.drawable.icn_volume_off else R.drawable.icn_volume_on)
    }

    /**
     * Negative values are shown as zero rather than as a negative count.
     */
    override fun updateCountDown(remainder: Long) {
        adLog("$TAG, updateCountDown remainder: $remainder")
        tvCountdown.text = if (remainder >= 0) "${remainder}秒" else "0秒"
    }

    private val rootView = LayoutInflater.from(activity).inflate(R.layout.reward_video_ad_view, null, false)

    private val videoContainer: RatioFrameLayout = rootView.findViewById(R.id.video_container)

    private val adVideo = rootView.findViewById<TextureView>(R.id.ad_video)

    private val ivClose = rootView.findViewById<ImageView>(R.id.iv_close)

    private val ivVolume = rootView.findViewById<ImageView>(R.id.iv_volume)

    private val tvCountdown = rootView.findViewById<TextView>(R.id.tv_countdown)
}
