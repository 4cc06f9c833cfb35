package com.oblatix.adsdk.biz.loader.view.template.local

import android.content.Context
import com.oblatix.adsdk.R
import com.oblatix.adsdk.biz.loader.view.template.TemplateAdView

/**
 * Native image-text template (position 5, template 7): image on the left, title and subtitle on the right.
 */
class ImageTextHorizontalAdView(activity: Context) : TemplateAdView(activity, R.layout.template_image_text_horizontal_ad)
