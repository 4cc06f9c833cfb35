package com.oblatix.adsdk.biz.loader.view.template.info

import android.content.Context
import com.oblatix.adsdk.R
import com.oblatix.adsdk.biz.loader.view.template.TemplateAdView

/**
 * Feed template (position 6, template 8): text on the left, a portrait image on the right.
 */
class TextImageVerticalAdView(activity: Context) : TemplateAdView(activity, R.layout.template_text_image_vertical_ad)
