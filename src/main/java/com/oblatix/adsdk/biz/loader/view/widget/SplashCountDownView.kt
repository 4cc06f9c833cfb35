/*
 * Draws a circular skip badge: a filled disc, the skip text centred on it, and a progress arc that
 * shrinks as the countdown runs. startCountDown records the wall-clock start and the length. On
 * every frame, onDraw derives the remaining fraction from the current time and schedules the next
 * frame 50 ms later until the time is used up. stopCountDown zeroes the length, which leaves the
 * next draw empty and ends the redraw loop.
 */
package com.oblatix.adsdk.biz.loader.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.oblatix.adsdk.R
import com.oblatix.adsdk.util.Utils

/**
 * 描述:
 * 开屏广告跳过倒计时
 */
class SplashCountDownView @JvmOverloads constructor(
    context: Context?,
    attr: AttributeSet?
) :
    View(context, attr), AdCountDownView {

    /**
     * Length in milliseconds; while it is zero nothing at all is drawn.
     */
    private var countDown = 0 // 总时间
    /**
     * Set only once; since stopCountDown leaves it non-zero, startCountDown cannot start again
     * after a stop.
     */
    private var countDownStart = 0L // 开始时间

    private var countDownOver = false

    private val backPaint = Paint()
    private val arcPaint = Paint()
    private val textPaint = Paint()

    private var arcRect: RectF? = null

    init {
        backPaint.apply {
            isAntiAlias = true
            color = ContextCompat.getColor(this@SplashCountDownView.context, R.color.ad_sdk_skip_bg)
            style = Paint.Style.FILL
        }

        arcPaint.apply {
            isAntiAlias = true
            color = ContextCompat.getColor(this@SplashCountDownView.context, R.color.ad_sdk_skip_progress)
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = Utils.dip2px(context, 2f).toFloat()
        }

        textPaint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = ContextCompat.getColor(this@SplashCountDownView.context, R.color.ad_sdk_white)
            textSize = Utils.sp2px(context, 12f)
        }
    }

    override fun onDraw(canvas: Canvas) {

        if (countDown == 0) {
            return
        }

        var passed = System.currentTimeMillis() - countDownStart
        // Clamped so the sweep never goes below zero; from then on only the disc and text are
        // drawn and no further frame is scheduled.
        if (passed > countDown) {
            passed = countDown.toLong()
            countDownOver = true
        }

        // Remaining sweep: with 5000 ms total and 2000 ms passed, 360 × (1 − 0.4) = 216 degrees,
        // drawn clockwise from the top at -90.
        val angle = 360F * (1F - (passed.toFloat() / countDown))

        var rect = arcRect
        canvas.drawCircle(
            (measuredWidth / 2).toFloat(),
            (measuredHeight / 2).toFloat(),
            (measuredWidth / 2).toFloat(),
            backPaint
        )
        // Built once from the size at first draw and reused; the 1dp inset is half the 2dp stroke,
        // which keeps the stroke inside the view.
        if (rect == null) {
            rect = RectF(
                Utils.dip2px(context, 1f).toFloat(),
                Utils.dip2px(context, 1f).toFloat(),
                measuredWidth.toFloat() - Utils.dip2px(context, 1f),
                measuredHeight.toFloat() - Utils.dip2px(context, 1f)
            )
            arcRect = rect
        }

        // 文本
        val text = resources.getString(R.string.ad_sdk_skip)
        val textWidth = textPaint.measureText(text)
        // ascent is negative, so with ascent -11 and descent 3 this gives -8, and subtracting half
        // of it puts the baseline 4 px below centre so the glyphs sit centred.
        val textHeight = textPaint.descent() + textPaint.ascent()
        canvas.drawText(
            text,
            (measuredWidth / 2).toFloat() - textWidth / 2f,
            (measuredHeight / 2).toFloat() - textHeight / 2f,
            textPaint
        )

        if (!countDownOver) {
            canvas.drawArc(
                rect, -90f, angle, false, arcPaint
            )

            // 下次绘制
            postInvalidateDelayed(50L)
        }
    }

    override fun startCountDown(countDown: Int) {
        // Only the first call takes effect; later calls keep the original start time and length.
        if (countDownStart == 0L && this.countDown == 0) {
            this.countDownStart = System.currentTimeMillis()
            this.countDown = countDown
            invalidate()
        }
    }

    override fun stopCountDown() {
        countDown = 0
    }

}
