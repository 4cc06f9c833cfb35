/*
 * Receives AnyThink's bid outcome notices for one Oblatix bid and forwards each as a small
 * LinkedHashMap to the OblatixAdEngine captured when the bid was placed. Win sends WIN_PRICE, loss
 * sends WIN_PRICE, LOSS_REASON and ADN_ID, and display sends IS_WINNER and DISPLAY_PRICE. Prices
 * are declared in RMB cents, the same currency the banner adapter bids in.
 */
package com.oblatix.adsdk.adapter

import com.anythink.core.api.ATAdConst
import com.anythink.core.api.ATBiddingNotice
import com.anythink.core.api.ATInitMediation
import com.oblatix.adsdk.biz.core.OblatixAdEngine
import com.oblatix.adsdk.ext.adLog
import java.util.LinkedHashMap

/**
 * 用于竞价相关处理
 */
class OblatixATBiddingNotice(var oblatixAdEngine: OblatixAdEngine?) : ATBiddingNotice {
    companion object {
        const val TAG = "OblatixATBiddingNotice"
    }

    /**
     * 广告竞胜时会调用此回调
     *
     * @param costPrice    媒体的ecpm
     * @param winPrice     第二出价价格
     * @param lossExtra    额外参数
     */
    override fun notifyBidWin(costPrice: Double, winPrice: Double, lossExtra: Map<String, Any?>?) {
        adLog("$TAG, notifyBidWin costPrice:$costPrice secondPrice:$winPrice")
        val notificationMap: MutableMap<String, Any> = LinkedHashMap()
        // WIN_PRICE carries costPrice; the winPrice argument is only logged.
        notificationMap["WIN_PRICE"] = costPrice
        //发送竞胜通知
        oblatixAdEngine?.sendWinNotification(notificationMap)
    }

    /**
     * 广告竞败时会调用此回调
     *
     * @param winId     竞败原因码
     * @param winPrice  竞胜价格
     * @param ext       额外参数
     */
    override fun notifyBidLoss(winId: String?, winPrice: Double, ext: Map<String, Any?>?) {
        adLog("$TAG, notifyBidLoss lossCode:$winId winPrice:$winPrice")
        val curReason: Int
        // 将竞败原因码转换为上报值
        curReason = when (winId) {
            "102", "103" -> 1
            "2" -> 3
            else -> 5
        }
        // adn_id defaults to -1 when absent. Every branch below returns its input, so network
        // always equals adnId.
        val adnId: Int = ATInitMediation.getIntFromMap(ext, "adn_id", -1)
        val network = when (adnId) {
            1 -> {
                1
            }
            2 -> {
                2
            }
            3 -> {
                3
            }
            4 -> {
                4
            }
            else -> adnId
        }
        val reportMap: MutableMap<String, Any> = LinkedHashMap()
        reportMap["WIN_PRICE"] = winPrice
        reportMap["LOSS_REASON"] = curReason
        reportMap["ADN_ID"] = network
        oblatixAdEngine?.sendLossNotification(reportMap)
        // Dropping the engine makes any later notice from this object a no-op.
        oblatixAdEngine = null
    }

    /**
     * 广告曝光时会调用此回调
     *
     * @param isWinner     是否竞价成功
     * @param winPrice     展示价格
     */
    override fun notifyBidDisplay(isWinner: Boolean, winPrice: Double) {
        adLog("$TAG, notifyBidDisplay isWinner:$isWinner displayPrice:$winPrice")
        val notificationMap: MutableMap<String, Any> = LinkedHashMap()
        notificationMap["IS_WINNER"] = isWinner
        notificationMap["DISPLAY_PRICE"] = winPrice
        oblatixAdEngine?.sendDisplayNotification(notificationMap)
        // Display is reported only once, the same as loss. A win keeps the engine for the display
        // that follows it.
        oblatixAdEngine = null
    }

    /**
     * 竞价通知的货币类型：人民币（ATAdConst.CURRENCY.RMB_CENT）
     */
    override fun getNoticePriceCurrency(): ATAdConst.CURRENCY {
        return ATAdConst.CURRENCY.RMB_CENT
    }
}
