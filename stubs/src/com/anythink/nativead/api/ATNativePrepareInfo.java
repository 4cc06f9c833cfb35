/* Stand-in for the AnyThink (TopOn) mediation SDK: an ad service, not rebuilt here. Called members only. */
package com.anythink.nativead.api;

/** What TopOn tells a native ad when preparing it; the callers read nothing from it. */
public class ATNativePrepareInfo {
}
