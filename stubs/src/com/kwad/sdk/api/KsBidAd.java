/* Stand-in for the Kuaishou (KS) ad SDK: an ad service, not rebuilt here. Shared part of this stand-in, not SDK API. */
package com.kwad.sdk.api;

import com.kwad.sdk.api.model.AdExposureFailedReason;

/**
 * What every ad kind here has alike: its position id, its price for bidding (the setting
 * ks.price.<posId>) and the bidding notices, which are printed.
 */
abstract class KsBidAd {
    final long posId;
    private final int price;

    KsBidAd(long posId) {
        this.posId = posId;
        this.price = KsStandIn.price(posId);
    }

    public int getECPM() {
        return price;
    }

    public void setBidEcpm(int bidEcpm, int highestLossEcpm) {
        KsStandIn.bidWin(posId, bidEcpm, highestLossEcpm);
    }

    public void reportAdExposureFailed(int failureCode, AdExposureFailedReason reason) {
        KsStandIn.bidLoss(posId, failureCode, reason);
    }
}
