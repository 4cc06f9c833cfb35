package com.oblatix.adsdk.biz.loader.view.template.interstitial

import android.content.Context
import com.oblatix.adsdk.R
import com.oblatix.adsdk.biz.loader.view.template.TemplateAdView

/**
 * Interstitial image template (position 4, template 4): one large image.
 */
class InterstitialImageAdView(activity: Context) : TemplateAdView(activity, R.layout.template_interstitial_image_ad)
