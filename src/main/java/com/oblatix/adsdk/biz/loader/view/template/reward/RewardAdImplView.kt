/*
 * Plays a reward ad video with ExoPlayer inside an inflated layout that also carries close, volume
 * and countdown views. onAdLoaded builds a progressive media source that reads through a
 * process-wide on-disk LRU cache, prepares the player and forwards ready, ended and error events
 * to the caller's PlayerListener. The preload flag holds playback back: while it is true the
 * player is prepared but not started and pause and resume do nothing, until play clears it.
 * release stops the player only after a load, then releases it, after which the player cannot be
 * used again.
 */
package com.oblatix.adsdk.biz.loader.view.template.reward

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.oblatix.adsdk.R
import com.oblatix.adsdk.biz.loader.view.PlayerListener
import com.oblatix.adsdk.biz.loader.view.RewardAdView
import com.oblatix.adsdk.ext.adLog
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache

class RewardAdImplView(val activity: Context, var preload: Boolean) : RewardAdView {
    /**
     * Set only at the end of onAdLoaded; release uses it to decide whether stop is called first.
     */
    private var isLoaded = false
    private val rootView: View = LayoutInflater.from(activity)
        .inflate(R.layout.layout_reward_player, null, false)
    /**
     * Constant-bitrate seeking lets the extractor seek in streams that lack a seek index by
     * assuming a fixed bitrate.
     */
    private val player: ExoPlayer =
        SimpleExoPlayer.Builder(activity).setMediaSourceFactory(
            DefaultMediaSourceFactory(
                activity,
                DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true)
            )
        ).build()
    private val playerView: PlayerView = rootView.findViewById(R.id.player)
    private val ivClose: ImageView = rootView.findViewById(R.id.iv_close)
    private val ivVolume: ImageView = rootView.findViewById(R.id.iv_volume)
    private val tvCountdown: TextView = rootView.findViewById(R.id.tv_countdown)

    init {
        // Hides ExoPlayer's built-in controls, so the user cannot seek or pause the ad through
        // them.
        playerView.useController = false
        playerView.player = player
    }

    override fun getRewardCloseView(): View {
        return ivClose
    }

    override fun getRootView(): View {
        return rootView
    }

    override fun getVideoCurrentPosition(): Long {
        // Integer division truncates to whole seconds, e.g. 12,900 ms gives 12.
        return player.currentPosition / 1000
    }

    override fun getVideoDuration(): Long {
        // Before the duration is known ExoPlayer reports C.TIME_UNSET, a large negative value, so
        // this stays negative until the media is prepared.
        return player.duration / 1000
    }

    override fun getVideoPlayView(): View {
        return playerView
    }

    override fun getVideoRemainder(): Long {
        // Clamped at zero so an unknown duration never gives a negative count; e.g. duration 30 s
        // and position 12 s give 18.
        val remain = getVideoDuration() - getVideoCurrentPosition()
        return if (remain < 0) 0 else remain
    }

    override fun getVoiceSwitchView(): View {
        return ivVolume
    }

    override fun onAdLoadFail() {
        adLog("RewardAdImplView, onAdLoadFail")
    }

    override fun onAdLoaded(url: String, listener: PlayerListener) {
        adLog("RewardAdImplView, processPreloadReward $url")
        val mediaItem: MediaItem = MediaItem.fromUri(url)
        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
        // Local URIs such as files, assets and content are read directly, and network URIs go to
        // the HTTP factory.
        val defaultDataSourceFactory = DefaultDataSourceFactory(activity, httpDataSourceFactory)
        //读取缓存数据源
        val cacheDataSourceFactory = CacheDataSource.Factory()
            .setCache(getSimpleCache(activity))
            .setUpstreamDataSourceFactory(defaultDataSourceFactory)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        // With FLAG_IGNORE_CACHE_ON_ERROR, a failed cache read makes the source fall back to the
        // network instead of failing playback.
        val mediaSource = ProgressiveMediaSource.Factory(cacheDataSourceFactory).createMediaSource(
            mediaItem
        )

        // Passing true resets the position, so the video always starts from the beginning.
        player.setMediaSource(mediaSource, true)
        player.prepare()
        // While preloading, the player still buffers and reaches READY, but it waits for play()
        // before starting.
        if (!preload) {
            player.playWhenReady = true
        }
        // A new listener is added on every call and none is removed here.
        player.addListener(object : Player.Listener {
            override fun onPlayerError(error: ExoPlaybackException) {
                listener.onPlayerError(error.type, error.message)
            }

            // Only READY and ENDED are forwarded, while BUFFERING and IDLE are ignored; READY can
            // be reported again after each rebuffer.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> {
                        listener.onPlayerReady()
                    }

                    Player.STATE_ENDED -> {
                        listener.onPlayerEnded()
                    }
                }
            }
        })
        isLoaded = true
    }

    override fun pause() {
        if (!preload) {
            player.playWhenReady = false
        }
    }

    override fun play() {
        preload = false
        player.playWhenReady = true
    }

    override fun release() {
        if (isLoaded) {
            // Each call has its own try block, so an exception from stop does not skip release.
            try {
                player.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        try {
            player.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    override fun resume() {
        if (!preload) {
            player.playWhenReady = true
        }
    }

    override fun stopTick() {
        adLog("RewardAdImplView, stopTick")
        // While preload is still true this pause has no effect.
        pause()
    }

    override fun switchVoice() {
        // Toggles mute: a volume of 1 becomes 0 and any other value becomes 1, and the icon shows
        // the state after the toggle.
        val volume: Float = if (player?.audioComponent != null) player?.audioComponent!!.volume else 1F
        player?.audioComponent?.volume = if (volume == 1F) 0F else 1F
        ivVolume.setImageResource(if (volume == 1F) R.drawable.icn_volume_off else R.drawable.icn_volume_on)
    }

    override fun updateCountDown(countdown: Long) {
        // Negative values show as zero.
        if (countdown >= 0) {
            tvCountdown.text = "${countdown}秒"
        } else {
            tvCountdown.text = "0秒"
        }
    }

    companion object {
        const val TAG = "RewardAdImplView"


        /**
         * Shared by all instances in the process, because SimpleCache allows only one instance per
         * cache directory at a time.
         */
        private var simpleCache: SimpleCache? = null

        /**
         * 初始化SimpleCache
         * 可以指定缓存的大小
         *
         * @param context 上下文
         * @return SimpleCache
         */
        fun getSimpleCache(context: Context): SimpleCache {
            if (simpleCache != null) {
                return simpleCache!!
            }
            //设置缓存大小，50M
            val maxSize: Long = 1024 * 1024 * 50
            //缓存策略，使用LRU算法实现
            val cacheEvictor = LeastRecentlyUsedCacheEvictor(maxSize)
            // The cap works out to 52,428,800 bytes. The cache index is kept in the database from
            // ExoDatabaseProvider, so cached videos survive restarts.
            simpleCache = SimpleCache(context.cacheDir, cacheEvictor, ExoDatabaseProvider(context))
            return simpleCache!!
        }
    }
}
