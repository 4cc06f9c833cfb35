/*
 * Callbacks a video player reports as it becomes ready, starts, fails or ends.
 */
package com.oblatix.adsdk.biz.loader.view

interface PlayerListener {
    fun onPlayerReady()

    fun onPlayerStart()

    fun onPlayerError(code: Int, msg: String?)

    fun onPlayerEnded()
}
