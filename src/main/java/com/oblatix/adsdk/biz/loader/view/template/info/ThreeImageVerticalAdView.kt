package com.oblatix.adsdk.biz.loader.view.template.info

import android.content.Context
import com.oblatix.adsdk.R
import com.oblatix.adsdk.biz.loader.view.template.TemplateAdView

/**
 * Feed three-image template (position 6, template 10): title above three images; images come from adUrl.
 */
class ThreeImageVerticalAdView(activity: Context) : TemplateAdView(activity, R.layout.template_three_image_vertical_ad)
