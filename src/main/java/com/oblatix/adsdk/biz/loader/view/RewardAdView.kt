/*
 * Contract for a reward-ad view: it exposes its root, play, sound and close views and video
 * timing, takes a video URL with a PlayerListener, and drives sound, countdown and playback.
 */
package com.oblatix.adsdk.biz.loader.view

import android.view.View

interface RewardAdView {
    fun getRootView(): View

    fun getVideoCurrentPosition(): Long

    fun getVideoDuration(): Long

    fun getVideoRemainder(): Long

    fun getVideoPlayView(): View

    fun getVoiceSwitchView(): View

    fun getRewardCloseView(): View

    fun onAdLoaded(url: String, listener: PlayerListener)

    fun onAdLoadFail()

    fun switchVoice()

    fun updateCountDown(time: Long)

    fun stopTick()

    fun pause()

    fun play()

    fun resume()

    fun release()
}
