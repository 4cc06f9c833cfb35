/*
 * Pairs each ad outcome with the event name string it is reported under.
 */
package com.oblatix.adsdk.biz

enum class YsReactEvent(
    var eventName: String
) {
    AD_LOAD_FAIL("onAdFail"),
    AD_LOADED("onAdLoaded"),
    AD_CLICKED("onAdClicked"),
    AD_SHOW("onAdShow"),
    AD_REMOVE("onAdClose")
}
