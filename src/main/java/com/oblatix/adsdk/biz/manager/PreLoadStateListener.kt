/*
 * Delivers a preload's result: the loaded view, which may be null, or an error code and message.
 */
package com.oblatix.adsdk.biz.manager

import android.view.View

/**
 * 预加载结果回调
 */
interface PreLoadStateListener {

    fun onPreLoadSuccess(view: View?)

    fun onPreLoadFail(code: Int, errorMsg: String)
}
