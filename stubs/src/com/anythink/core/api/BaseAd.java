/* Stand-in for the AnyThink (TopOn) mediation SDK: an ad service, not rebuilt here. Called members only. */
package com.anythink.core.api;

/** An ad object a custom adapter hands to TopOn with a load or bidding result. */
public abstract class BaseAd {
}
