/*
 * Names the keys looked up in AnyThink extras; the banner adapter reads APP_ID, SLOT_ID and SIZE
 * from server extras.
 */
package com.oblatix.adsdk.adapter

object OblatixATConstants {
    const val APP_ID = "app_id"
    const val SLOT_ID = "slot_id"
    const val TIMEOUT = "timeout"
    const val TYPE = "type"
    const val SIZE = "size"

    const val WIDTH = "width"
    const val HEIGHT = "height"
    const val PLACEMENT_ID = "placement_id"
}
