/* Stand-in for the UBiX SSP (Merak) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ubix.ssp.open;

/** Ad size in dp. */
public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
