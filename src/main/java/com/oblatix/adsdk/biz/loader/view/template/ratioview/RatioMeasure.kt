package com.oblatix.adsdk.biz.loader.view.template.ratioview

import android.view.View

/**
 * The measure specs of a view that keeps width:height; the datum side is measured as usual and
 * the other follows it. Without a ratio (a side of 0) the specs are left unchanged.
 */
internal class RatioMeasure {

    var datumMode: RatioDatumMode = RatioDatumMode.DATUM_WIDTH
    var ratioWidth: Int = 0
    var ratioHeight: Int = 0

    fun hasRatio(): Boolean = ratioWidth > 0 && ratioHeight > 0

    /** Returns (widthSpec, heightSpec). */
    fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int): Pair<Int, Int> {
        if (!hasRatio()) {
            return widthMeasureSpec to heightMeasureSpec
        }
        return if (datumMode == RatioDatumMode.DATUM_WIDTH) {
            val width = View.MeasureSpec.getSize(widthMeasureSpec)
            val height = (width.toLong() * ratioHeight / ratioWidth).toInt()
            widthMeasureSpec to View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        } else {
            val height = View.MeasureSpec.getSize(heightMeasureSpec)
            val width = (height.toLong() * ratioWidth / ratioHeight).toInt()
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY) to heightMeasureSpec
        }
    }
}
