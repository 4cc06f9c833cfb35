/* Stand-in for the CSJ (Pangle China) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    public String getSDKVersion() {
        return "6.4.1.1";
    }

    public void requestPermissionIfNecessary(Context context) {
    }

    /** A bidding token naming the slot and ad type; null until the SDK has started or without a code id. */
    public String getBiddingToken(AdSlot adSlot, boolean isExpress, int adType) {
        if (!TTAdSdk.isSdkReady() || adSlot == null || TextUtils.isEmpty(adSlot.codeId)) {
            return null;
        }
        return "csj-token:" + adSlot.codeId + ":" + adType + ":" + (isExpress ? "express" : "native");
    }
}
