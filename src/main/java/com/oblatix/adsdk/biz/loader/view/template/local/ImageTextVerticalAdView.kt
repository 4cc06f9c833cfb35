package com.oblatix.adsdk.biz.loader.view.template.local

import android.content.Context
import com.oblatix.adsdk.R
import com.oblatix.adsdk.biz.loader.view.template.TemplateAdView

/**
 * Native image-text template (position 5, template 6): image above title and subtitle.
 */
class ImageTextVerticalAdView(activity: Context) : TemplateAdView(activity, R.layout.template_image_text_vertical_ad)
