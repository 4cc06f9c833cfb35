/*
 * An image view measured the same way as RatioFrameLayout. For example, DATUM_WIDTH at 16:9 with a
 * 1080 px width gives an exact height of 607 px, because 1080 × 9 / 16 = 607.5 and the result is
 * truncated.
 */
package com.oblatix.adsdk.biz.loader.view.template.ratioview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * 按宽高比测量的 ImageView
 */
class RatioImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val ratio = RatioMeasure()

    /**
     * @param datumMode 基准边
     * @param width 比例的宽
     * @param height 比例的高
     */
    fun setRatio(datumMode: RatioDatumMode, width: Int, height: Int) {
        ratio.datumMode = datumMode
        ratio.ratioWidth = width
        ratio.ratioHeight = height
        requestLayout()
    }

    /**
     * If either ratio side is 0, the specs pass unchanged, so the view measures as a plain image
     * view until setRatio gets positive sides.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val (widthSpec, heightSpec) = ratio.measure(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(widthSpec, heightSpec)
    }
}
