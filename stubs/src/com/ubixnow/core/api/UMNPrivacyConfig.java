/* Stand-in for the UBiX Now (UMN) ad SDK: an ad service, not rebuilt here. Called members only. */
package com.ubixnow.core.api;

import android.location.Location;
import java.util.List;

/** Implemented by the app; the stand-in collects nothing, so it never asks. */
public abstract class UMNPrivacyConfig {
    public abstract Location getLocation();

    public abstract boolean isCanUseLocation();

    /** Whether wifi state may be read. */
    public abstract boolean isW();

    public abstract boolean isCanUsePhoneState();

    public abstract boolean isCanUseWriteExternal();

    /** Whether the app list may be read. */
    public abstract boolean appList();

    /** Android id. */
    public abstract String getA();

    /** Whether the android id may be used. */
    public abstract boolean isA();

    public abstract boolean isCanUseMacAddress();

    /** Whether the OAID may be used. */
    public abstract boolean isO();

    /** OAID. */
    public abstract String getO();

    public abstract String getDevImei();

    public abstract List<String> getAppList();

    public abstract String getMacAddress();
}
