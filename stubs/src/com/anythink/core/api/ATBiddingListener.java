/* Stand-in for the AnyThink (TopOn) mediation SDK: an ad service, not rebuilt here. Called members only. */
package com.anythink.core.api;

/** Given by TopOn to startBiddingRequest; the adapter answers with its bid. */
public interface ATBiddingListener {
    /** baseAd: the loaded ad object, or null when the adapter keeps the ad itself. */
    void onC2SBiddingResultWithCache(ATBiddingResult result, BaseAd baseAd);
}
