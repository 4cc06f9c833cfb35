/*
 * WaitDialog with its owner activity set, which WaitDialog.show checks before showing.
 */
package com.oblatix.adsdk.dialog

import android.app.Activity

/**
 * 激励视频加载中的等待弹框
 */
class RewardWaitDialog(activity: Activity) : WaitDialog(activity) {

    init {
        setOwnerActivity(activity)
    }
}
