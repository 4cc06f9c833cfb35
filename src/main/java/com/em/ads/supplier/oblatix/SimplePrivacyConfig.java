/*
 * Privacy settings for the Oblatix SDK. All identifier getters supply nothing: they return empty
 * strings, an empty list, or a null location. The isCanUse flags state, each as a fixed true or
 * false, which capabilities the SDK may use.
 */
package com.em.ads.supplier.oblatix;

import android.location.Location;

import androidx.annotation.Nullable;

import com.oblatix.adsdk.app.OblatixPrivacyConfig;

import java.util.Collections;
import java.util.List;

/*
 * 不提供设备标识数据，仅通过开关声明可使用的权限
 */
public class SimplePrivacyConfig implements OblatixPrivacyConfig {

    @Nullable
    @Override
    public String getImei() {
        // An empty string is returned rather than null, although the annotation allows null.
        return "";
    }

    @Nullable
    @Override
    public String getOaid() {

        return "";
    }

    @Nullable
    @Override
    public String getGaid() {
        return "";
    }

    @Nullable
    @Override
    public String getAndroidId() {
        return "";
    }


    @Nullable
    @Override
    public List<String> getAppList() {
        // The list from Collections.emptyList cannot be modified.
        return Collections.emptyList();
    }

    @Nullable
    @Override
    public String getMacAddress() {

        return "";
    }

    @Nullable
    @Override
    public Location getLocation() {
        // No location is supplied, even though isCanUseLocation returns true.
        return null;
    }


    /**
     * The flags are constants: phone state, Wi-Fi state, location, OAID, Android ID and MAC
     * address are allowed; mark, app list, external writes and GAID are not.
     */
    @Override
    public boolean isCanUsePhoneState() {
        return true;
    }

    @Override
    public boolean isCanUseMark() {
        return false;
    }

    @Override
    public boolean isCanUseAppList() {
        return false;
    }

    @Override
    public boolean isCanUseWifiState() {
        return true;
    }

    @Override
    public boolean isCanUseWriteExternal() {
        return false;
    }

    @Override
    public boolean isCanUseLocation() {
        return true;
    }

    @Override
    public boolean isCanUseOaid() {
        return true;
    }

    @Override
    public boolean isCanUseGaid() {
        return false;
    }

    @Override
    public boolean isCanUseAndroidId() {
        return true;
    }

    @Override
    public boolean isCanUseMacAddress() {
        return true;
    }


}
