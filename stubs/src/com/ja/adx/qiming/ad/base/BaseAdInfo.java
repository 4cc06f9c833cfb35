/* Stand-in for the QiMing ADX ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ja.adx.qiming.ad.base;

/** An ad received for a position id; its bid price comes from the system property qiming.price.<id>. */
public abstract class BaseAdInfo {
    protected final String posId;
    private final int bidPrice;
    protected boolean released;

    protected BaseAdInfo(String posId) {
        this.posId = posId;
        this.bidPrice = price(posId);
    }

    public int getBidPrice() {
        return bidPrice;
    }

    public void sendWinNotice(int price) {
        System.out.println("[qiming] win " + posId + " price=" + price);
    }

    public void sendLossNotice(int winPrice, int lossReason) {
        System.out.println("[qiming] loss " + posId + " price=" + winPrice + " reason=" + lossReason);
    }

    public void release() {
        released = true;
    }

    private static int price(String posId) {
        String value = System.getProperty("qiming.price." + posId);
        if (value == null) {
            return 0;
        }
        try {
            return (int) Math.round(Double.parseDouble(value.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
