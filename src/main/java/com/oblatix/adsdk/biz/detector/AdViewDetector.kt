/*
 * Watches one ad view for exposure and clicks and reports both to a listener. startDetect arms the
 * detector once. Splash ads are exposed immediately. Other ads are polled every 200 ms while the
 * activity is visible, until the view has a non-empty visible area. Exposure is recorded per
 * position, so setPosition and resumeDetect start polling only for positions not yet exposed. A
 * touch listener stores the down and up points that the click listener later reports.
 */
package com.oblatix.adsdk.biz.detector

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Rect
import android.util.SparseBooleanArray
import android.view.MotionEvent
import android.view.View

import com.oblatix.adsdk.base.BaseTaskManager
import com.oblatix.adsdk.biz.loader.view.widget.AdDetectorContainerLayout
import com.oblatix.adsdk.constant.OblatixAdType
import com.oblatix.adsdk.ext.adLog
import com.oblatix.adsdk.lifecycle.AdLifeCycleManager

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class AdViewDetector(
    private val adType: OblatixAdType,
    private val activity: Activity,
    override val adView: View,
    private var listener: AdDetectorListener?
) : BaseTaskManager(), OblatixAdDetector {

    /**
     * Subscription of the current polling run. It is disposed on pause, before a new run starts,
     * and once exposure fires.
     */
    private var detectorDisposable: Disposable? = null
    /**
     * Set by the first startDetect, so later calls return early and resumeDetect can tell that
     * detection was started.
     */
    private var detectFlag = false
    private var position = 0
    /**
     * Lets only the first splash click through.
     */
    private var clickFlag = false
    /**
     * Exposure state keyed by position; a position with no entry reads as false.
     */
    private var exposedFlag = SparseBooleanArray()
    /**
     * These arrays hold view-relative touch points and are passed by reference in click reports,
     * so later touches overwrite their contents.
     */
    private val downXY = IntArray(2)
    private val upXY = IntArray(2)

    /**
     * Detaches both view listeners, calls release and drops the listener, so the listener?. calls
     * no longer deliver anything.
     */
    override fun clear() {
        adView.setOnTouchListener(null)
        adView.setOnClickListener(null)
        release()
        listener = null
    }

    /**
     * Stops polling only; the flags and exposure state are kept so that resumeDetect can restart.
     */
    override fun pauseDetect() {
        detectorDisposable?.dispose()
    }

    override fun resumeDetect() {
        // Restarts polling only after startDetect has run and only if the current position is
        // unexposed.
        if (detectFlag && !exposedFlag[position]) {
            exposeDetect()
        }
    }

    override fun setPosition(position: Int) {
        // The position is stored first because exposeDetect reads it to check and record exposure.
        this.position = position
        if (AdLifeCycleManager.isActivityVisible(activity)) {
            adLog("OblatixAdEngine, startDetect: 使用曝光检测机制曝光")
            exposeDetect()
        } else {
            adLog("OblatixAdEngine, startDetect: 页面未曝光")
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun startDetect() {
        // Runs at most once, and not at all while valid is false.
        if (detectFlag || !valid) return
        detectFlag = true
        if (adType == OblatixAdType.AD_TYPE_SPLASH) {
            adLog("OblatixAdEngine, startDetect: 直接曝光")
            // Marking the position exposed here makes any later polling for it return at once.
            exposedFlag.put(position, true)
            listener?.onAdExposeDetect()
        } else if (AdLifeCycleManager.isActivityVisible(activity)) {
            adLog("OblatixAdEngine, startDetect: 使用曝光检测机制曝光")
            exposeDetect()
        } else {
            adLog("OblatixAdEngine, startDetect: ${activity.localClassName}页面未曝光")
        }

        adView.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downXY[0] = event.x.toInt()
                    downXY[1] = event.y.toInt()
                    adLog("OblatixAdEngine, downXY: ${downXY[0]}, ${downXY[1]}")
                }

                MotionEvent.ACTION_UP -> {
                    upXY[0] = event.x.toInt()
                    upXY[1] = event.y.toInt()
                    adLog("OblatixAdEngine, upXY: ${upXY[0]}, ${upXY[1]}")
                }
            }
            // Returning false leaves the event unconsumed, so the view still produces the click
            // handled below.
            false
        }
        adView.setOnClickListener {
            adLog("OblatixAdEngine, 检测到用户点击 adType:$adType")
            if (adType == OblatixAdType.AD_TYPE_SPLASH) {
                if (!clickFlag) {
                    clickFlag = true
                    if (adView is AdDetectorContainerLayout) {
                        adLog("OblatixAdEngine, clickType:${adView.clickType}")
                        // For type 3, the container's clickXY is sent as both the down and the up
                        // point. Other types send the recorded touch points, and views that are
                        // not a container report type 0.
                        if (adView.clickType == 3) {
                            listener?.onAdClickDetect(
                                adView.clickXY,
                                adView.clickXY,
                                adView.width,
                                adView.height,
                                adView.clickType
                            )
                        } else {
                            listener?.onAdClickDetect(
                                downXY,
                                upXY,
                                adView.width,
                                adView.height,
                                adView.clickType
                            )
                        }
                    } else {
                        listener?.onAdClickDetect(
                            downXY,
                            upXY,
                            adView.width,
                            adView.height,
                            0
                        )
                    }
                }
            } else {
                // Non-splash ads report every click, always with type 0.
                listener?.onAdClickDetect(
                    downXY,
                    upXY,
                    adView.width,
                    adView.height,
                    0
                )
            }
        }
    }

    /**
     * 曝光检测
     */
    private fun exposeDetect() {
        // Returns early if this position is already exposed or valid is false. Disposing the
        // previous run keeps only one poll active.
        if (exposedFlag[position] || !valid) return
        detectorDisposable?.dispose()
        // A tick emits true only if the view is VISIBLE, shown, and has a global visible rect of
        // non-zero area. A rect of 0×300 gives 0, so that tick emits nothing.
        val rxIO = Observable.interval(200, TimeUnit.MILLISECONDS)
            .flatMap {
                val gRect = Rect()
                if (adView.visibility == View.VISIBLE && adView.isShown && adView.getGlobalVisibleRect(
                        gRect
                    ) && gRect.width() * gRect.height() > 0
                ) {
                    Observable.just(true)
                } else {
                    Observable.empty()
                }
            }
        // The first emission ends the run. The listener is called only if the position is still
        // unexposed, and then the position is marked exposed.
        detectorDisposable = subscribeAsync(rxIO, {
            detectorDisposable?.dispose()
            if (!exposedFlag[position]) {
                listener?.onAdExposeDetect()
            }
            exposedFlag.put(position, true)
        })
    }
}
