/* Stand-in for the Kuaishou (KS) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.kwad.sdk.api;

/** Play options for the full-screen kinds; the stand-in's show methods accept null. */
public class KsVideoPlayConfig {
}
