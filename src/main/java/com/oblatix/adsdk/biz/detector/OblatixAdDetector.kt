/*
 * Controls detection for one ad view: setting the position, then starting, pausing, resuming and
 * clearing.
 */
package com.oblatix.adsdk.biz.detector

import android.view.View

interface OblatixAdDetector {
     fun setPosition(position: Int)
     fun startDetect()
     fun pauseDetect()
     fun resumeDetect()
     fun clear()
     val adView: View
}
