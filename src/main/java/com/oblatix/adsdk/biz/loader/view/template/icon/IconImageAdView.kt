package com.oblatix.adsdk.biz.loader.view.template.icon

import android.content.Context
import com.oblatix.adsdk.R
import com.oblatix.adsdk.biz.loader.view.template.TemplateAdView

/**
 * Icon template (position 3, template 4): one square image with the ad tip and close button.
 */
class IconImageAdView(activity: Context) : TemplateAdView(activity, R.layout.template_icon_image_ad)
