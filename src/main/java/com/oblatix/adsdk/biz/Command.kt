/*
 * Maps integer codes to commands that each carry a string name. fromValue checks every constant in
 * declaration order and returns UNKNOWN when no code matches.
 */
package com.oblatix.adsdk.biz

enum class Command(
    val command: String,
    val value: Int
) {
    UNKNOWN("unknown", 0),
    SHOW_CUSTOM_FEED_AD("showBUFeedAd", 1),
    SHOW_DRAW_AD("showBUDrawAd", 2),
    SHOW_YS_FEED_AD("showYSFeedAd", 3);

    companion object {
        fun fromValue(value: Int): Command {
            for (command in values()) {
                if (command.value == value) {
                    return command
                }
            }
            // Reached for any code outside 0 to 3, for example 7 or -1.
            return UNKNOWN
        }
    }
}
