/* Stand-in for the JD (JADYun) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.jd.ad.sdk.dl.model;

public class JADExtra {
    private final int price;

    public JADExtra(int price) {
        this.price = price;
    }

    public int getPrice() {
        return price;
    }
}
