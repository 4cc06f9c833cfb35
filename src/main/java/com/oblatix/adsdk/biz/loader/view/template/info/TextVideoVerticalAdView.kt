package com.oblatix.adsdk.biz.loader.view.template.info

import android.content.Context
import com.oblatix.adsdk.R
import com.oblatix.adsdk.biz.loader.view.template.TemplateAdView

/**
 * Feed video template (position 6, template 3): title above a muted looping video.
 */
class TextVideoVerticalAdView(activity: Context) : TemplateAdView(activity, R.layout.template_text_video_vertical_ad)
