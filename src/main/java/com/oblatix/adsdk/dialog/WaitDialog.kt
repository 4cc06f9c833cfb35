/*
 * Shows a rounded dark panel holding a spinner and a line of text, and it cannot be cancelled by
 * back or an outside touch. show first checks the owner activity, or the context when that is an
 * Activity, and does nothing if it is finishing or destroyed. dismiss acts only on a dialog that
 * is showing. The text stays empty until setWaitText is called.
 */
package com.oblatix.adsdk.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.oblatix.adsdk.util.Utils

/**
 * 等待弹框：转圈和一行文字，不可取消
 */
open class WaitDialog(activity: Activity) : Dialog(activity) {

    private val textView: TextView = TextView(activity).apply {
        setTextColor(Color.WHITE)
        textSize = 14f
        gravity = Gravity.CENTER
    }

    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val padding = Utils.dip2px(activity, 20f)
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                // ARGB black with alpha 0xCC, so the panel is partly see-through.
                setColor(0xCC000000.toInt())
                cornerRadius = Utils.dip2px(activity, 8f).toFloat()
            }
            addView(ProgressBar(activity))
            addView(textView)
        }
        setContentView(content)
        // A transparent window background hides the default dialog frame, leaving only the rounded
        // panel visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setWaitText(text: String) {
        textView.text = text
    }

    override fun show() {
        // Prefers ownerActivity, then the context if it is an Activity; with neither, the dialog
        // shows without a check.
        val owner = ownerActivity ?: (context as? Activity)
        // A dialog on a finishing activity has no window to show in.
        if (owner == null || (!owner.isFinishing && !owner.isDestroyed)) {
            super.show()
        }
    }

    override fun dismiss() {
        // A dialog that is not showing makes this a no-op.
        if (isShowing) {
            super.dismiss()
        }
    }
}
