/* Stand-in for the UBiX Now (UMN) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ubixnow.adtype.splash.api;

/** Info handed with a splash load success; the callers read nothing from it. */
public class UMNSplashInfo {
}
