package com.oblatix.adsdk.biz.loader.view.template.info

import android.content.Context
import com.oblatix.adsdk.R
import com.oblatix.adsdk.biz.loader.view.template.TemplateAdView

/**
 * Feed template (position 6, template 9): text on the left, a landscape image on the right.
 */
class TextImageHorizontalAdView(activity: Context) : TemplateAdView(activity, R.layout.template_text_image_horizontal_ad)
