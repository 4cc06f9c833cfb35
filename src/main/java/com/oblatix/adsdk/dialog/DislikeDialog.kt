/*
 * Builds the content of a third-party SDK dislike dialog: a scrolling vertical list with one
 * TextView per filter word. Clicking a word first dismisses the dialog, then passes that word to
 * the listener set through setOnDislikeItemClick. With no listener set, a click only closes the
 * dialog.
 */
package com.oblatix.adsdk.dialog

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.bytedance.sdk.openadsdk.DislikeInfo
import com.bytedance.sdk.openadsdk.FilterWord
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract
import com.oblatix.adsdk.util.Utils

/**
 * 穿山甲广告的自定义不感兴趣弹框：列出不感兴趣的原因，点一项即关闭弹框并回调
 */
class DislikeDialog(activity: Activity, dislikeInfo: DislikeInfo) : TTDislikeDialogAbstract(activity) {

    interface OnDislikeItemClick {
        fun onItemClick(filterWord: FilterWord)
    }

    private var onDislikeItemClick: OnDislikeItemClick? = null

    init {
        // 16dp converted to pixels; the vertical padding uses half of it.
        val padding = Utils.dip2px(activity, 16f)
        val list = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            setPadding(padding, padding / 2, padding, padding / 2)
        }
        // A null filterWords list gives an empty list rather than an exception.
        dislikeInfo.filterWords.orEmpty().forEach { filterWord ->
            list.addView(TextView(activity).apply {
                text = filterWord.name
                textSize = 15f
                setTextColor(Color.DKGRAY)
                gravity = Gravity.CENTER_VERTICAL
                setPadding(0, padding / 2, 0, padding / 2)
                setOnClickListener {
                    dismiss()
                    // The listener is read at click time, so one set after construction still
                    // receives clicks.
                    onDislikeItemClick?.onItemClick(filterWord)
                }
            })
        }
        // The ScrollView lets a long list of reasons scroll instead of being cut off.
        setContentView(ScrollView(activity).apply { addView(list) })
    }

    fun setOnDislikeItemClick(onDislikeItemClick: OnDislikeItemClick?) {
        this.onDislikeItemClick = onDislikeItemClick
    }
}
