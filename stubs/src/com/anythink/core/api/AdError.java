/* Stand-in for the AnyThink (TopOn) mediation SDK: an ad service, not rebuilt here. Called members only. */
package com.anythink.core.api;

/** The error type of TopOn's show-failure callbacks; the callers pass null and read nothing from it. */
public class AdError {
}
