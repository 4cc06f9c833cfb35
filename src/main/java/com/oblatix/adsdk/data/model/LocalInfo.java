/*
 * Holds device and session data for the ad SDK in one process-wide instance, created by init and
 * filled from persistent storage by initData. Reads mostly come from in-memory fields. Setters for
 * hardware code, hardware name, ISP type and net IP write through to storage with an immediate
 * commit, while the location setters only stage edits. Latitude, longitude and radius come from a
 * live Location when one is set here or in the privacy config, and otherwise from stored values.
 * Calls that touch storage need initData to have run, since mSharePreferences and mEditor stay
 * null until then.
 */
package com.oblatix.adsdk.data.model;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;

import com.oblatix.adsdk.app.OblatixAdDataInstance;
import com.oblatix.adsdk.biz.manager.SdkClientManager;
import com.oblatix.adsdk.language.LanguageType;
import com.oblatix.adsdk.util.Installation;
import com.oblatix.adsdk.util.LogUtil;
import com.oblatix.adsdk.util.MD5Util;
import com.oblatix.adsdk.util.Utils;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.UnsupportedEncodingException;

@Keep
public class LocalInfo {
    private static final String HARD_CODE = "hardwareCode";
    private static final String HARD_NAME = "hardwareName";
    private static final String ISP_TYPE = "isp_type";
    public static final String LANGUAGE_TYPE = "language_type";
    private static final String LATITUDE = "LATITUDE";
    private static final String LONGITUDE = "LONGITUDE";
    private static final String NET_IP = "net_ip";
    private static final String RADIUS = "radius";
    /**
     * Null until init runs; getInstance returns it as is, so callers before init get null.
     */
    private static LocalInfo mLocalInfo = null;
    /**
     * Cache for getExternalFilePath; it stays null until a lookup finds an external files
     * directory.
     */
    private static String sExternalFilePath = null;
    private static String TAG = "LocalInfo";
    private Location location;
    private Application mApplication;
    /**
     * Both stay null until initData. Setters that null-check mEditor skip persisting before then;
     * getters and setters that use them without a check need initData first.
     */
    private SharedPreferences mSharePreferences = null;
    private SharedPreferences.Editor mEditor = null;
    private String mHardwareCodeString = "";
    private String mHardwareNameString = "";
    private int mScreenHeight = 0;
    private int mScreenWidth = 0;
    private String userAgent;
    private String userId = "";
    private String sessionId = "";
    private int mIspType = 0;
    private String mNetIP = "";
    private String areaId = "";
    private boolean dataInit = false;

    /**
     * Only the user agent is read here; storage is opened later by initData.
     */
    private LocalInfo(Application application) {
        this.mApplication = application;
        this.userAgent = Utils.getUserAgentString(this.mApplication);
    }

    /**
     * Cached after the first successful lookup. Returns null if init was not called or external
     * storage is unavailable. Example: externalFilesDir("..") path + "/OblatixAdSdk".
     */
    public static String getExternalFilePath() {
        if (TextUtils.isEmpty(sExternalFilePath)) {
            LocalInfo localInfo = mLocalInfo;
            if (localInfo != null && localInfo.getContext() != null) {
                try {
                    File externalFilesDir = mLocalInfo.getContext().getExternalFilesDir("..");
                    if (externalFilesDir != null) {
                        sExternalFilePath = externalFilesDir.getAbsolutePath() + getFolderName();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sExternalFilePath;
    }

    /**
     * Base64 flag 2 is Base64.NO_WRAP, so the result has no line breaks. A null model encodes as
     * an empty string, which getHardwareName treats as missing and recomputes on the next call.
     */
    private String getHardwareNameFromWare() {
        String model = Build.MODEL;
        if (model == null) {
            model = "";
        }
        LogUtil.debugLog(TAG, "getHardwareName:" + model);
        try {
            return Base64.encodeToString(model.getBytes("utf-8"), 2);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Base64.encodeToString(model.getBytes(), 2);
        }
    }

    public static LocalInfo getInstance() {
        return mLocalInfo;
    }

    /**
     * Loads cached values from storage. getHardwareCode then regenerates and saves a code that is
     * missing or not an MD5 string, and getHardwareName does the same for a missing name.
     */
    private void getPreferences() {
        SharedPreferences sharedPreferences = this.mSharePreferences;
        if (sharedPreferences != null) {
            this.mHardwareCodeString = sharedPreferences.getString(HARD_CODE, "");
            LogUtil.debugLog(TAG, "mHardwareCodeString:" + this.mHardwareCodeString);
            getHardwareCode();
            this.mHardwareNameString = this.mSharePreferences.getString(HARD_NAME, "");
            getHardwareName();
            this.mNetIP = this.mSharePreferences.getString(NET_IP, "");
            this.mIspType = this.mSharePreferences.getInt(ISP_TYPE, 0);
        }
    }

    /**
     * Repeat calls keep the first instance and ignore the new Application.
     */
    public static void init(Application application) {
        if (mLocalInfo == null) {
            mLocalInfo = new LocalInfo(application);
        }
    }

    public Application getApplication() {
        return this.mApplication;
    }

    public String getAreaID() {
        return this.areaId;
    }

    public Context getContext() {
        return this.mApplication;
    }

    /**
     * An empty or non-MD5 stored value is replaced by the MD5 of Installation.id and saved, so
     * later calls return the same code.
     */
    public String getHardwareCode() {
        if (TextUtils.isEmpty(this.mHardwareCodeString) || !MD5Util.isMD5Str(this.mHardwareCodeString)) {
            if (TextUtils.isEmpty(this.mHardwareCodeString) || !MD5Util.isMD5Str(this.mHardwareCodeString)) {
                this.mHardwareCodeString = MD5Util.md5Crypto(Installation.id(this.mApplication));
            }
            setHardwareCode(this.mHardwareCodeString);
        }
        return this.mHardwareCodeString;
    }

    public String getHardwareName() {
        if (TextUtils.isEmpty(this.mHardwareNameString)) {
            this.mHardwareNameString = getHardwareNameFromWare();
            setHardwareName(this.mHardwareNameString);
        }
        return this.mHardwareNameString;
    }

    public int getIspType() {
        return this.mIspType;
    }

    /**
     * Needs initData, and an empty stored string also falls back to the FOLLOW_OS code.
     */
    public String getLanguageType() {
        String string = this.mSharePreferences.getString(LANGUAGE_TYPE, LanguageType.FOLLOW_OS.getlangCode());
        return TextUtils.isEmpty(string) ? LanguageType.FOLLOW_OS.getlangCode() : string;
    }

    /**
     * A live Location wins. Otherwise the stored value is used, which setLatitude saved as the
     * double's bits.
     */
    public double getLatitude() {
        Location location = getLocation();
        return location != null ? location.getLatitude() : Double.longBitsToDouble(this.mSharePreferences.getLong(LATITUDE, 0L));
    }

    /**
     * A Location from setLocation wins over the privacy config's. Both can be null, and then the
     * coordinate getters fall back to stored values.
     */
    public Location getLocation() {
        Location location = this.location;
        if (location != null) {
            return location;
        }
        return OblatixAdDataInstance.INSTANCE.getPrivacyConfig().getLocation();
    }

    public double getLongitude() {
        Location location = getLocation();
        return location != null ? location.getLongitude() : Double.longBitsToDouble(this.mSharePreferences.getLong(LONGITUDE, 0L));
    }

    public String getNetIP() {
        return this.mNetIP;
    }

    /**
     * Returns the live Location's accuracy, or else the stored float, which defaults to 0.
     */
    public double getRadius() {
        Location location = getLocation();
        return location != null ? location.getAccuracy() : this.mSharePreferences.getFloat(RADIUS, 0.0f);
    }

    public int getScreenHeight() {
        return this.mScreenHeight;
    }

    public int getScreenWidth() {
        return this.mScreenWidth;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public String getUserID() {
        return this.userId;
    }

    /**
     * Synchronized so that concurrent first calls open storage only once. MMKV is tried only when
     * SdkClientManager reports support. If it is unsupported or throws, the app's own
     * SharedPreferences file of the same name is used.
     */
    public synchronized void initData() {
        if (this.dataInit) {
            return;
        }
        try {
            if (SdkClientManager.INSTANCE.isSupportMMKV()) {
                try {
                    this.mSharePreferences = MMKV.mmkvWithID("com.oblatix.adsdk", 2);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
            if (this.mSharePreferences == null) {
                this.mSharePreferences = this.mApplication.getSharedPreferences("com.oblatix.adsdk", 0);
            }
            this.mEditor = this.mSharePreferences.edit();
            // The screen size is set before getPreferences, so it is kept even if loading
            // preferences throws.
            setScreenWidthHeight(Utils.getScreenWidth(this.mApplication), Utils.getScreenHeight(this.mApplication));
            getPreferences();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even after an exception, so a failed setup is not retried and storage may stay null.
        this.dataInit = true;
    }

    public void setAreaID(String areaId) {
        this.areaId = areaId;
    }

    /**
     * Memory is always updated; the value is persisted and committed only once initData has
     * created mEditor.
     */
    public void setHardwareCode(String hardwareCode) {
        this.mHardwareCodeString = hardwareCode;
        SharedPreferences.Editor editor = this.mEditor;
        if (editor != null) {
            editor.putString(HARD_CODE, hardwareCode);
            this.mEditor.commit();
        }
    }

    /**
     * Follows the same write-through rule as setHardwareCode.
     */
    public void setHardwareName(String hardwareName) {
        this.mHardwareNameString = hardwareName;
        SharedPreferences.Editor editor = this.mEditor;
        if (editor != null) {
            editor.putString(HARD_NAME, hardwareName);
            this.mEditor.commit();
        }
    }

    public void setIspType(int ispType) {
        this.mIspType = ispType;
        SharedPreferences.Editor editor = this.mEditor;
        if (editor != null) {
            editor.putInt(ISP_TYPE, ispType);
            this.mEditor.commit();
        }
    }

    /**
     * Only writes storage, under the same key as LANGUAGE_TYPE. Before initData the value is
     * dropped, since getLanguageType reads only from storage.
     */
    public void setLanguageType(String languageType) {
        SharedPreferences.Editor editor = this.mEditor;
        if (editor != null) {
            editor.putString("language_type", languageType);
            this.mEditor.commit();
        }
    }

    /**
     * Needs initData first, since mEditor is used without a null check. The double is saved as
     * its bits, so the fraction is kept. Nothing here commits the change.
     */
    public void setLatitude(double d) {
        this.mEditor.putLong(LATITUDE, Double.doubleToRawLongBits(d));
    }

    /**
     * A non-null Location here overrides the stored latitude, longitude and radius in their
     * getters.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Same rules as setLatitude: needs initData, keeps the fraction, and does not commit.
     */
    public void setLongitude(double d) {
        this.mEditor.putLong(LONGITUDE, Double.doubleToRawLongBits(d));
    }

    public void setNetIP(String netIp) {
        this.mNetIP = netIp;
        SharedPreferences.Editor editor = this.mEditor;
        if (editor != null) {
            editor.putString(NET_IP, netIp);
            this.mEditor.commit();
        }
    }

    /**
     * Same rules as setLatitude, but the value is stored as a float, so 12.3456789 is read back by
     * getRadius as about 12.345679.
     */
    public void setRadius(double d) {
        this.mEditor.putFloat(RADIUS, (float) d);
    }

    public void setScreenWidthHeight(int width, int height) {
        this.mScreenHeight = height;
        this.mScreenWidth = width;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserID(String userId) {
        this.userId = userId;
    }

    /**
     * The leading slash lets getExternalFilePath append this directly to an absolute directory
     * path.
     */
    public static String getFolderName() {
        return "/" + "OblatixAdSdk";
    }
}
