/*
 * Wraps AlertDialog.Builder in a builder that takes only string resources. The dialog it builds
 * cannot be cancelled by back or an outside touch, so the user must press a button. The outer
 * class cannot be instantiated and serves only as a namespace.
 */
package com.oblatix.adsdk.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import androidx.annotation.StringRes

/**
 * 确认弹框：一段文字和两个按钮
 */
class EZDialog private constructor() {

    class Builder(private val activity: Activity) {
        private val builder = AlertDialog.Builder(activity).setCancelable(false)

        fun setMessage(@StringRes message: Int) = apply { builder.setMessage(message) }

        fun setNegativeButton(@StringRes text: Int, listener: (DialogInterface?, Int) -> Unit) = apply {
            // Adapts the Kotlin lambda to the platform click listener, passing the dialog and the
            // pressed button's id through unchanged.
            builder.setNegativeButton(text) { dialog, which -> listener(dialog, which) }
        }

        fun setPositiveButton(@StringRes text: Int, listener: (DialogInterface?, Int) -> Unit) = apply {
            builder.setPositiveButton(text) { dialog, which -> listener(dialog, which) }
        }

        /** Shows the dialog unless the activity is going away. */
        fun show() {
            if (!activity.isFinishing && !activity.isDestroyed) {
                builder.show()
            }
        }
    }
}
