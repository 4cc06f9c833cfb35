/* Stand-in for the UBiX Now (UMN) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ubixnow.core.bean;

/** Info handed with a load success; the callers read nothing from it. */
public class UMNAdInfo {
}
