package com.oblatix.adsdk.biz.loader.view.template.local

import android.content.Context
import com.oblatix.adsdk.R
import com.oblatix.adsdk.biz.loader.view.template.TemplateAdView

/**
 * Native three-image template (position 5, template 10): three images in a row under the title; images come from adUrl.
 */
class ThreeImageHorizontalAdView(activity: Context) : TemplateAdView(activity, R.layout.template_three_image_horizontal_ad)
