/* Stand-in for Google Mobile Ads (play-services-ads): an ad service, not rebuilt here. Called members only. */
package com.google.android.gms.ads;

/** What a shown full-screen ad tells; every method does nothing unless overridden. */
public abstract class FullScreenContentCallback {
    public void onAdImpression() {
    }

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
