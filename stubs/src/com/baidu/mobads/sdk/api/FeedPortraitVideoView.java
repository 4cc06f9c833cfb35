/* Stand-in for the Baidu Mobads ad SDK: an ad service, not rebuilt here. Called members only. */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** The portrait video player: shows its ad's "ad" view; play() reports the exposure once shown. */
public class FeedPortraitVideoView extends FrameLayout {
    private NativeResponse response;
    private boolean useDownloadFrame;
    private boolean playing;

    public FeedPortraitVideoView(Context context) {
        super(context);
    }

    public void setUseDownloadFrame(boolean use) {
        useDownloadFrame = use;
    }

    public void setAdData(final NativeResponse response) {
        this.response = response;
        removeAllViews();
        if (response != null) {
            addView(StandIn.adView(getContext(), response.getPlaceId(), response::click),
                    new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void play() {
        if (response != null && !playing) {
            playing = true;
            StandIn.whenShown(this, response::expose);
        }
    }

    public void stop() {
        playing = false;
    }
}
