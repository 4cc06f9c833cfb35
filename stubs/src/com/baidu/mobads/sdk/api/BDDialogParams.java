/* Stand-in for the Baidu Mobads ad SDK: an ad service, not rebuilt here. Called members only. */
package com.baidu.mobads.sdk.api;

public class BDDialogParams {
    /**
     * These values are stored but never read in this stub, so no dialog changes as it would in the
     * SDK.
     */
    private final int dlDialogType;
    private final int dlDialogAnimStyle;

    private BDDialogParams(int dlDialogType, int dlDialogAnimStyle) {
        this.dlDialogType = dlDialogType;
        this.dlDialogAnimStyle = dlDialogAnimStyle;
    }

    public static class Builder {
        private int dlDialogType;
        private int dlDialogAnimStyle;

        public Builder setDlDialogType(int type) {
            dlDialogType = type;
            return this;
        }

        public Builder setDlDialogAnimStyle(int style) {
            dlDialogAnimStyle = style;
            return this;
        }

        public BDDialogParams build() {
            return new BDDialogParams(dlDialogType, dlDialogAnimStyle);
        }
    }
}
