/* Stand-in for the Baidu Mobads ad SDK: an ad service, not rebuilt here. Called members only. */
package com.baidu.mobads.sdk.api;

import java.util.HashMap;

public interface BiddingListener {
    void onBiddingResult(boolean result, String message, HashMap<String, Object> info);
}
