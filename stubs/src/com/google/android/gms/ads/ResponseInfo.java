/* Stand-in for Google Mobile Ads (play-services-ads): an ad service, not rebuilt here. Called members only. */
package com.google.android.gms.ads;

/** What answered a load; the callers only print it. */
public class ResponseInfo {
    private final String responseId;
    private final String adUnitId;

    public ResponseInfo(String responseId, String adUnitId) {
        this.responseId = responseId;
        this.adUnitId = adUnitId;
    }

    @Override
    public String toString() {
        return "ResponseInfo{responseId=" + responseId + ", adUnitId=" + adUnitId + "}";
    }
}
