/*
 * Wraps ad content in a FrameLayout that turns taps, and in an optional mode upward flings, into
 * one click callback, recording in clickType which mode produced it. Every touch is first
 * dispatched to the children, and the result decides whether a GestureDetector also sees the
 * event. With a view set through setAdClickView the detectors are bypassed and that view is
 * briefly hidden after each event. After stopDetector only the children's result counts.
 * dispatchTouchEvent reads the mode, the view and the flag afresh on each event.
 */
package com.oblatix.adsdk.biz.loader.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.oblatix.adsdk.ext.adLog

/**
 * 广告检测容器view
 */
class AdDetectorContainerLayout(context: Context, attr: AttributeSet?) : FrameLayout(context, attr) {

    // 是否使用上滑手势
    private var isUsingSlideUpGesture: Boolean = false

    /**
     * Minimum upward travel in pixels, compared with the y difference between a fling's first and
     * last events; a gesture from y=800 to y=720 gives 80, which passes the default of 50.
     */
    private var flingMinDistance: Int = 50

    /**
     * Once stopDetector sets this, nothing here clears it, so the layout stays passive from then
     * on.
     */
    private var stopDetector: Boolean = false

    // 0: 默认手势点击, 1: 上滑手势模式下的点击或上滑
    var clickType: Int = 0
        /**
         * Written just before the click listener runs, so the listener can read which mode
         * triggered the click.
         */
        private set

    /**
     * When non-null, dispatchTouchEvent skips both gesture detectors and only toggles this view's
     * visibility.
     */
    private var adClickView: View? = null

    /**
     * setOnClickListener stores the listener here without calling super, so it fires only through
     * onAdDetectorClick, not through View's own click handling.
     */
    private var onClickListener: OnClickListener? = null
    private var onTouchListener: OnTouchListener? = null

    /**
     * Default mode: only a single tap reports a click; scrolls and flings are swallowed without a
     * callback.
     */
    private val defaultGestureListener = object : GestureDetector.OnGestureListener {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            return true
        }

        override fun onSingleTapUp(event: MotionEvent): Boolean {
            adLog("$TAG, onSingleTapUp")
            clickType = 0
            return onAdDetectorClick()
        }

        override fun onShowPress(event: MotionEvent) {
        }

        // Returning true marks ACTION_DOWN as handled, so dispatchTouchEvent returns true and the
        // rest of the gesture keeps arriving here.
        override fun onDown(event: MotionEvent): Boolean {
            return true
        }

        override fun onLongPress(event: MotionEvent) {
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            return true
        }
    }

    /**
     * Slide-up mode: a tap or an upward fling both report a click, each with clickType 1.
     */
    private val slideUpGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(event1: MotionEvent?, event2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // GestureDetector may pass a null start event; without it no distance can be measured,
            // so no click is reported.
            if (event1 == null) {
                return false
            }
            val firstY = event1.y
            val lastY = event2.y
            adLog("$TAG, y1: $firstY, y2: $lastY, offset: ${lastY - firstY}")
            // Screen y grows downward, so first minus last is positive only for an upward swipe; a
            // downward swipe gives a negative value and is ignored.
            if ((firstY - lastY) > flingMinDistance) {
                adLog("$TAG, 上滑手势")
                clickType = 1
                return onAdDetectorClick()
            }
            return false
        }

        override fun onSingleTapUp(event: MotionEvent): Boolean {
            adLog("$TAG, onSingleTapUp")
            clickType = 1
            return onAdDetectorClick()
        }

        override fun onDown(event: MotionEvent): Boolean {
            return true
        }
    }


    private val defaultGestureDetector = GestureDetector(context, defaultGestureListener)
    private val slideUpGestureDetector = GestureDetector(context, slideUpGestureListener)

    val clickXY = IntArray(2)

    /**
     * 点击事件发生
     * @return 当前Layout是否消费了事件，如果没有设置上层view,则自动消费，反之则根据下层ViewGroup判断是否消费
     */
    private fun onAdDetectorClick(): Boolean {
        onClickListener?.onClick(this)
        return adClickView == null // 是否消费事件由调用逻辑接管
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Children see every event first in every mode, so views inside still handle their own
        // touches.
        val superConsumed = super.dispatchTouchEvent(event)
        adLog("$TAG, superConsumed:$superConsumed stopDetector $stopDetector")
        if (stopDetector) {
            return superConsumed
        } else {
            val clickedView = adClickView
            if (clickedView != null) { // 当加载上去的ViewGroup返回false的情况下，分发到当前ViewGroup的touch事件不会在onTouchEvent中上报，所以需要到dispatchTouchEvent上报
                if (clickedView.visibility == View.VISIBLE) { // 使点击事件继续传递
                    // The view is hidden after the event has already reached the children and made
                    // visible again by a runnable posted to it.
                    clickedView.visibility = View.GONE
                    clickedView.post { clickedView.visibility = View.VISIBLE }
                }
                return superConsumed
            } else {
                // 是否使用上滑手势
                val consumed = if (isUsingSlideUpGesture) {
                    // The detector is chosen per event, so switching mode mid-gesture hands later
                    // events to a detector that never saw the down.
                    slideUpGestureDetector.onTouchEvent(event)
                } else {
                    defaultGestureDetector.onTouchEvent(event)
                }
                return superConsumed || consumed
            }
        }
    }

    fun setAdClickView(adView: View) {
        adClickView = adView
    }

    fun setFlingMinDistance(distance: Int) {
        flingMinDistance = distance
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        onClickListener = listener
    }

    override fun setOnTouchListener(onTouchListener: OnTouchListener?) {
        super.setOnTouchListener(onTouchListener)
        this.onTouchListener = onTouchListener
    }

    fun setUsingSlideUpGesture(isUsingSlideUpGesture: Boolean) {
        this.isUsingSlideUpGesture = isUsingSlideUpGesture
    }

    fun stopDetector() {
        this.stopDetector = true
    }

    companion object {
        private const val TAG = "AdDetectorContainer"
    }
}
