/*
 * Plays a local video file into a TextureView through MediaPlayer and reports load, start, end and
 * failure to an optional listener. show() sets the data source, reads the frame size, prepares
 * synchronously and may start at once. After that, play() starts playback only while the view has
 * a visible rect. Surface callbacks rebind the player to each new surface texture and pause it
 * when the texture is destroyed. An optional global-layout listener and a page-change listener on
 * the pager found by R.id.viewpager pause or resume playback by visibility and selected page.
 * release() is final: every later control call returns early.
 */
package com.oblatix.adsdk.res

import android.app.Activity
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.viewpager.widget.ViewPager

import com.oblatix.adsdk.R
import com.oblatix.adsdk.ultraviewpager.UltraViewPager

import java.io.File

class VideoResourcePlayer(
    private val textureView: TextureView,
    private val listener: AdVideoLoadListener?,
    private val param: AdResourceDisplayParam = AdResourceDisplayParam()
) : AdResourceDisplay, TextureView.SurfaceTextureListener, ViewPager.OnPageChangeListener,
    MediaPlayer.OnCompletionListener {
    private val mediaPlayer: MediaPlayer = MediaPlayer()
    private var viewPager: ViewPager? = null

    // 标记是否released
    private var isReleased = false
    private var isMute = false
    /**
     * Page index this player belongs to, captured from the pager at construction; it stays
     * DEFAULT_ITEM (-1) when no pager is found.
     */
    private var currentItem = DEFAULT_ITEM
    var width = 0
    var height = 0
    /**
     * rect and loc are reused buffers, filled on every layout pass and play() call.
     */
    private val rect = Rect()
    private val loc = IntArray(2)
    /**
     * Cached by getDuration() once it becomes positive.
     */
    private var duration = 0
    private var file: File? = null
    private var videoSurface: Surface? = null

    /**
     * Runs on every layout pass and does nothing unless the pager's current page equals the
     * captured page (both are -1 when there is no pager). A view counts as visible only with a
     * non-empty global rect and neither screen coordinate at 0, so a view at x=0 is paused.
     */
    private val onGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val currItem = viewPager?.currentItem ?: DEFAULT_ITEM
        if (currItem != currentItem)
            return@OnGlobalLayoutListener
        textureView.getLocationOnScreen(loc)
        val visible = (textureView.getGlobalVisibleRect(rect)
                && loc[0] != 0 && loc[1] != 0)
        if (visible)
            play()
        else
            pause()
    }

    init {
        mediaPlayer.isLooping = param.isRepeat
        textureView.surfaceTextureListener = this
        // 是否给TextureView自动添加ViewTreeObserver.OnGlobalLayoutListener监听，并自动在翻页逻辑中pause
        if (param.needGlobalLayoutListener) {
            textureView.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
        }
        // Binds now when the texture already exists, so the player has an output surface without
        // waiting for a later availability callback.
        textureView.surfaceTexture?.let {
            videoSurface = Surface(it)
            mediaPlayer.setSurface(videoSurface)
        }
        // Runs last, so currentItem reflects the pager state at construction.
        compatibleViewPager()
    }

    /**
     * 兼容viewpager翻页
     */
    private fun compatibleViewPager() {
        // Looks in the activity first, else only in the direct parent; any exception leaves
        // viewPager null and currentItem at DEFAULT_ITEM.
        try {
            val context = textureView.context
            if (context is Activity) {
                val ultraViewPager: UltraViewPager?
                ultraViewPager = context.findViewById<UltraViewPager>(R.id.viewpager)
                viewPager = ultraViewPager?.viewPager
            } else if (textureView.parent is ViewGroup) {
                val ultraViewPager: UltraViewPager?
                ultraViewPager =
                    (textureView.parent as ViewGroup).findViewById<UltraViewPager>(R.id.viewpager)
                viewPager = ultraViewPager?.viewPager
            }
            viewPager?.addOnPageChangeListener(this)
            currentItem = viewPager?.currentItem ?: DEFAULT_ITEM
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     *  开启/关闭声音
     */
    override fun changeVolume(): Boolean {
        // After release this returns the last mute state without touching the player.
        if (isReleased) {
            return isMute
        }
        try {
            if (!isMute) {
                mediaPlayer.setVolume(0f, 0f)
            } else {
                mediaPlayer.setVolume(1f, 1f)
            }
            // The flag flips only if setVolume did not throw, so the returned value matches the
            // applied volume.
            isMute = !isMute
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isMute
    }


    override fun onSurfaceTextureSizeChanged(
        surface: SurfaceTexture,
        width: Int,
        height: Int
    ) {
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}


    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        if (isReleased) {
            return
        }
        try {
            // The new surface is set before the old one is released, so the player never points at
            // a released surface.
            val newSurface = Surface(surface)
            mediaPlayer.setSurface(newSurface)
            videoSurface?.release()
            videoSurface = newSurface
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        // play() still requires playFlag and visibility, so this only resumes after show() has
        // run.
        play()
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        if (isReleased) {
            return false
        }
        try {
            mediaPlayer.pause()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Returning false keeps the SurfaceTexture from being released by the TextureView here.
        return false
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageSelected(position: Int) {
        if (position == currentItem) {
            play()
        } else {
            pause()
        }
    }

    override fun onCompletion(mp: MediaPlayer?) {
        listener?.onAdVideoPlayEnd(this)
    }


    /**
     * playFlag is set at the start of show(); playStart makes onAdVideoPlayStart fire once across
     * show() and play().
     */
    private var playFlag = false
    private var playStart = false
    override fun play() {
        if (isReleased) {
            return
        }
        if (!textureView.getGlobalVisibleRect(rect)) {
            return
        }
        if (playFlag) {
            try {
                // Returns early while already playing, so repeated layout passes don't re-report
                // start.
                if (mediaPlayer.isPlaying) {
                    return
                }
                mediaPlayer.start()
                if (!playStart) {
                    listener?.onAdVideoPlayStart(this)
                    playStart = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
                listener?.onAdVideoPlayFail(
                    11,
                    "player play fail:" + e.message
                )
            }
        }
    }

    override fun pause() {
        if (isReleased) {
            return
        }
        try {
            // The isPlaying guard makes pausing an idle or already paused player a no-op.
            if (mediaPlayer.isPlaying) {
                mediaPlayer.pause()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            listener?.onAdVideoPlayFail(
                11,
                "player pause fail:" + e.message
            )
        }
    }

    override fun release() {
        if (isReleased) {
            return
        }
        // Set first, so callbacks arriving during teardown return early.
        isReleased = true
        viewPager?.removeOnPageChangeListener(this)
        textureView.viewTreeObserver?.let {
            it.removeOnGlobalLayoutListener(onGlobalLayoutListener)
        }
        try {
            mediaPlayer.stop()
            mediaPlayer.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Outside the try block, so the surface is released even when stop() throws.
        videoSurface?.release()
        videoSurface = null
    }

    /**
     * Runs synchronously on the caller's thread because prepare() blocks. Missing width or height
     * metadata throws at !!, and the outer catch reports it as onVideoLoadFail. The retriever is
     * released in finally on every path.
     */
    override fun show(file: File, autoPlay: Boolean) {
        try {
            playFlag = true
            this.file = file
            //设置播放的视频源
            mediaPlayer.setDataSource(file.absolutePath)
            val mmr = MediaMetadataRetriever()
            try {
                mmr.setDataSource(file.absolutePath)
                width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)!!
                    .toInt()
                height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)!!
                    .toInt()
            } finally {
                mmr.release()
            }
            mediaPlayer.prepare()
            mediaPlayer.setOnCompletionListener(this)
            listener?.onVideoLoadSuccess(
                this,
                width,
                height
            )
            try {
                // Auto-start needs a surface texture and skips the visibility check; without a
                // texture, playback waits for onSurfaceTextureAvailable or a later play().
                if (autoPlay && textureView.surfaceTexture != null) {
                    mediaPlayer.start()
                    listener?.onAdVideoPlayStart(this@VideoResourcePlayer)
                    playStart = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
                listener?.onAdVideoPlayFail(
                    11,
                    "player start fail:" + e.message
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            listener?.onVideoLoadFail(
                11,
                "player show fail:" + e.message
            )
        }
    }

    override fun getDuration(): Int {
        // Zero or negative values, e.g. before prepare, are re-queried on each call.
        if (duration > 0) {
            return duration
        }
        duration = mediaPlayer.duration
        mediaPlayer.currentPosition
        return duration
    }

    override fun getCurrentPosition(): Int {
        return mediaPlayer.currentPosition
    }

    // 返回-1为文件无效，返回值为毫秒（mms)
    override fun getVideoTotalTime(): Int {
        if (file == null || !file!!.exists()) {
            return -1
        }
        // Reads the duration from the file's metadata on each call, independent of the player. -1
        // is also returned when the key is absent or not an integer.
        val mmr = MediaMetadataRetriever()
        val duration = try {
            mmr.setDataSource(file!!.absolutePath)
            mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        } finally {
            mmr.release()
        }
        var res: Int
        try {
            res = duration?.toInt() ?: -1
        } catch (e: NumberFormatException) {
            res = -1
        }
        return res
    }

    companion object {
        /**
         * Page index meaning no pager or no page.
         */
        const val DEFAULT_ITEM = -1
        const val TAG = "VideoResourcePlayer"
    }
}
