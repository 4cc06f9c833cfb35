/*
 * Lists ad formats, each pairing a numeric code with a display name. Codes do not follow
 * declaration order, so map numbers through getValue rather than ordinal(). getName returns
 * "Splash" where the built-in name() returns "SPLASH".
 */
package com.em.ads.model.enums;

public enum AdType {
    SPLASH(3,"Splash"),
    BANNER(2,"Banner"),
    INTR(4,"Interstitial"),
    NATIV(1,"NativeExpress"),
    REWARD(5,"RewardVideo"),
    DRAW(7,"Draw"),
    FULL(6,"FullScreenVideo");
    public final String name;
    private final int value;
    AdType(int value,String name) {
        this.value = value;
        this.name = name;
    }
    public String getName(){
        return name;
    }
    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "AdType{" +
                "value=" + value +
                ", name='" + name + '\'' +
                '}';
    }
}
