/*
 * A FrameLayout whose incoming measure specs first pass through RatioMeasure, so its children are
 * measured against the adjusted specs.
 */
package com.oblatix.adsdk.biz.loader.view.template.ratioview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * 按宽高比测量的 FrameLayout
 */
class RatioFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val ratio = RatioMeasure()

    fun setRatio(datumMode: RatioDatumMode, width: Int, height: Int) {
        ratio.datumMode = datumMode
        ratio.ratioWidth = width
        ratio.ratioHeight = height
        // requestLayout makes the view measure again with the new ratio. Without it, the old size
        // stays until some other layout pass.
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val (widthSpec, heightSpec) = ratio.measure(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(widthSpec, heightSpec)
    }
}
