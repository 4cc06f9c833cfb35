/* Stand-in for the AnyThink (TopOn) mediation SDK: an ad service, not rebuilt here. Called members only. */
package com.anythink.core.api;

public class ATAdConst {

    /** Currency of a bid price. */
    public enum CURRENCY {
        RMB_CENT
    }
}
