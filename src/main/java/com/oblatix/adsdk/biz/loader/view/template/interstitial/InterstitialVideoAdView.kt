package com.oblatix.adsdk.biz.loader.view.template.interstitial

import android.content.Context
import com.oblatix.adsdk.R
import com.oblatix.adsdk.biz.loader.view.template.TemplateAdView

/**
 * Interstitial video template (position 4, template 3): a muted looping video with a volume switch.
 */
class InterstitialVideoAdView(activity: Context) : TemplateAdView(activity, R.layout.template_interstitial_video_ad)
