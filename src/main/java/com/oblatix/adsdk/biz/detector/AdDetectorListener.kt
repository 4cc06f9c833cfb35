/*
 * Receives exposure, click points with view size and click type, shake positions, and sensor
 * readings from an ad detector.
 */
package com.oblatix.adsdk.biz.detector

interface AdDetectorListener {
    fun onAdExposeDetect()
    fun onAdClickDetect(downXY: IntArray, upXY: IntArray, width: Int, height: Int, clickType: Int)
    fun onAdVibrateDetect(shakeOriginXY: IntArray, shakeLastXY: IntArray)
    fun onAdSensorChanged(xyz: FloatArray, orientation: FloatArray)
}
