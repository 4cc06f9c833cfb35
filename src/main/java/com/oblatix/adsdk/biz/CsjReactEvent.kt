/*
 * Pairs each outcome of a rendered ad, such as load failure, render, player state, click, show and
 * removal, with the event name it is reported under.
 */
package com.oblatix.adsdk.biz

enum class CsjReactEvent(
    var eventName: String
) {
    AD_LOAD_FAIL("onBuSDKAdFailToLoad"),
    AD_RENDER_SUCCESS("onBuSDKAdRenderSuccess"),
    AD_RENDER_FAIL("onBuSDKAdRenderFail"),
    AD_PLAYER_STATE("onBuSDKAdPlayerState"),
    AD_CLICKED("onBuSDKAdClicked"),
    AD_SHOW("onBuSDKAdShow"),
    AD_REMOVE("onBuSDKAdDidRemove")
}
