/*
 * Base for small splash overlays: the constructor inflates the given layout and finds its
 * content_tv text view. Subclasses start their own behaviour in init. getLayoutParams places the
 * view with a bottom margin that depends on fullScreen.
 */
package com.oblatix.adsdk.biz.loader.view.template.splash

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.oblatix.adsdk.R
import com.oblatix.adsdk.util.Utils

abstract class AbsClickView(var context: Context, layoutId: Int, var fullScreen: Boolean) {

    lateinit var contentView: ViewGroup

    lateinit var contentTv: TextView

    init {
        // Inflated with no parent, so the root has no layout params of its own; callers attach it
        // with getLayoutParams.
        contentView = LayoutInflater.from(context).inflate(layoutId, null) as ViewGroup
        contentTv = contentView.findViewById(R.id.content_tv)
        contentView.layoutParams
    }

    open fun getLayoutParams(): ViewGroup.MarginLayoutParams {
        val params = ViewGroup.MarginLayoutParams(
            ViewGroup.MarginLayoutParams.WRAP_CONTENT,
            ViewGroup.MarginLayoutParams.WRAP_CONTENT
        )
        // Gives 80 dp when full screen, otherwise 50, converted by Utils.dip2px.
        params.bottomMargin = Utils.dip2px(context, if (fullScreen) 80f else 50f)
        return params
    }

    abstract fun init()

    open fun onFeedback() {}

    open fun release() {}

    open fun setContent(content: String) {
        contentTv.text = content
    }
}
