/*
 * Supplies the app and device fields of an ad request through getters that read live values on
 * each call. The application and the privacy settings come from OblatixAdDataInstance. Each getter
 * turns a missing application, a failed lookup or a null into "" or 0 instead of throwing. The
 * oaid field is the only state, and handleIdSupplier alone changes it.
 */
package com.oblatix.adsdk.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.annotation.Keep;

import com.bun.miitmdid.interfaces.IdSupplier;
import com.oblatix.adsdk.data.cache.OblatixAdVariable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * 应用与设备信息（广告请求的 appInfo、deviceInfo）
 *
 * The app and device values are read when asked for, from the application given to
 * OblatixAdDataInstance. Identifiers follow the privacy config: a capability that is not allowed
 * gives "", and otherwise the value the media supplies is used (the OAID also comes from the MSA
 * id service, through handleIdSupplier, and is saved with this object).
 */
@Keep
public class ApplicationInfo {

    /** OAID from the MSA id service */
    private String oaid;

    public ApplicationInfo() {
    }

    /** Stores the OAID the id service supplied, when it supports the device, and saves it. */
    public static void handleIdSupplier(ApplicationInfo info, IdSupplier idSupplier) {
        // Returns with nothing changed when the service reports the device unsupported, so any
        // earlier OAID is kept.
        if (info == null || idSupplier == null || !idSupplier.isSupported()) {
            return;
        }
        String value = idSupplier.getOAID();
        // Empty answers are dropped so a stored OAID is never overwritten with ""; a real value is
        // stored and the whole object is written through the APPLICATION_INFO variable.
        if (value != null && !value.isEmpty()) {
            info.oaid = value;
            OblatixAdVariable.INSTANCE.getAPPLICATION_INFO().set(info);
        }
    }

    /**
     * Read on every call, so getters follow whatever application OblatixAdDataInstance holds at
     * that moment, and get null before it is set.
     */
    private static Application app() {
        return OblatixAdDataInstance.INSTANCE.getApplication();
    }

    private static OblatixPrivacyConfig privacy() {
        return OblatixAdDataInstance.INSTANCE.getPrivacyConfig();
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    // 应用信息

    public String getPackageName() {
        Application app = app();
        return app == null ? "" : app.getPackageName();
    }

    public String getAppName() {
        Application app = app();
        if (app == null) {
            return "";
        }
        try {
            // loadLabel gives a CharSequence, which String.valueOf turns into text; any runtime
            // failure of the lookup gives "".
            return String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager()));
        } catch (RuntimeException e) {
            return "";
        }
    }

    public String getAppVersion() {
        Application app = app();
        if (app == null) {
            return "";
        }
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            return orEmpty(info.versionName);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
    }

    // 设备标识

    public String getImei() {
        // Gated on phone-state use; when that is allowed the IMEI comes only from the privacy
        // config, never from the device.
        return privacy().isCanUsePhoneState() ? orEmpty(privacy().getImei()) : "";
    }

    public String getOaid() {
        if (!privacy().isCanUseOaid()) {
            return "";
        }
        String supplied = privacy().getOaid();
        // A non-empty value from the media wins; otherwise the OAID saved from the id service is
        // used, and "" when neither exists.
        return supplied != null && !supplied.isEmpty() ? supplied : orEmpty(oaid);
    }

    public String getGaid() {
        return privacy().isCanUseGaid() ? orEmpty(privacy().getGaid()) : "";
    }

    public String getAndroidId() {
        if (!privacy().isCanUseAndroidId()) {
            return "";
        }
        // Order: the media's id first, then the system Settings value, then "" when no application
        // is set or the read fails.
        String supplied = privacy().getAndroidId();
        if (supplied != null && !supplied.isEmpty()) {
            return supplied;
        }
        Application app = app();
        if (app == null) {
            return "";
        }
        try {
            return orEmpty(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (RuntimeException e) {
            return "";
        }
    }

    public String getMacAddress() {
        return privacy().isCanUseMacAddress() ? orEmpty(privacy().getMacAddress()) : "";
    }

    // 设备信息

    public String getModel() {
        return orEmpty(Build.MODEL);
    }

    public String getBrand() {
        return orEmpty(Build.BRAND);
    }

    public float getScreenDensity() {
        DisplayMetrics metrics = metrics();
        // 0 when no application is set; density is the scale factor, e.g. 3.0 on a 480 dpi screen,
        // while getPpi returns the dpi itself.
        return metrics == null ? 0f : metrics.density;
    }

    public int getPpi() {
        DisplayMetrics metrics = metrics();
        return metrics == null ? 0 : metrics.densityDpi;
    }

    private DisplayMetrics metrics() {
        Application app = app();
        return app == null ? null : app.getResources().getDisplayMetrics();
    }

    /** The kernel's id of this boot; "" when marks may not be used or it cannot be read. */
    public String getBootMark() {
        if (!privacy().isCanUseMark()) {
            return "";
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/sys/kernel/random/boot_id"))) {
            // readLine gives null on an empty file, which becomes "" before trim; any read error
            // also gives "".
            return orEmpty(reader.readLine()).trim();
        } catch (Exception e) {
            return "";
        }
    }

    /** When the system was last updated (its build time, in seconds). */
    public String getUpdateMark() {
        // Build.TIME is in milliseconds, so dividing by 1000 gives whole seconds, e.g. 123456 ms
        // gives 123 and drops the remainder.
        return privacy().isCanUseMark() ? String.valueOf(Build.TIME / 1000) : "";
    }

    public String getOsUpdateTime() {
        // Unlike getUpdateMark, this is not gated by privacy and stays in milliseconds.
        return String.valueOf(Build.TIME);
    }

    /** The first global IPv6 address of the device, or "". */
    public String getIpv6() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet6Address && !address.isLinkLocalAddress()
                            && !address.isLoopbackAddress() && !address.isSiteLocalAddress()) {
                        String text = address.getHostAddress();
                        // The host address may carry a zone suffix after '%', e.g.
                        // "2001:db8::1%wlan0"; cutting at '%' leaves "2001:db8::1".
                        int zone = text == null ? -1 : text.indexOf('%');
                        return zone >= 0 ? text.substring(0, zone) : orEmpty(text);
                    }
                }
            }
        } catch (Exception ignore) {
        }
        // Reached when no interface has a qualifying address, or when listing interfaces or
        // addresses throws, since every exception is caught.
        return "";
    }

    /** Version code of HMS Core, "" when it is not installed. */
    public String getVerCodeOfHms() {
        return versionCodeOf("com.huawei.hwid");
    }

    /** Version code of the AppGallery store, "" when it is not installed. */
    public String getVerCodeOfAG() {
        return versionCodeOf("com.huawei.appmarket");
    }

    private String versionCodeOf(String packageName) {
        Application app = app();
        if (app == null) {
            return "";
        }
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(packageName, 0);
            // getLongVersionCode joins the major and minor version codes into one long; a package
            // that is not installed throws NameNotFoundException and gives "".
            return String.valueOf(info.getLongVersionCode());
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
    }

    public long getClientTime() {
        return System.currentTimeMillis();
    }

    public String getHwModel() {
        return orEmpty(Build.PRODUCT);
    }

    public String getHwName() {
        return orEmpty(Build.DEVICE);
    }

    public String getHwMachine() {
        return orEmpty(Build.HARDWARE);
    }

    public String getHwv() {
        return orEmpty(Build.VERSION.INCREMENTAL);
    }

    /** Total memory in bytes. */
    public long getSysMemory() {
        Application app = app();
        if (app == null) {
            return 0L;
        }
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return 0L;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        // totalMem is the memory the kernel can use, in bytes; the result is 0 when there is no
        // application or no ActivityManager.
        return info.totalMem;
    }

    /** Size of the data partition in bytes. */
    public long getSysDiskSize() {
        try {
            // Measures the file system holding the data directory, giving its total size, not its
            // free space; a failing StatFs gives 0.
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            return statFs.getTotalBytes();
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    /** 1 when an su binary is found (rooted), else 0. */
    public int getJailBreak() {
        // Only these fixed locations are checked, by existence alone, and the first one found
        // returns 1.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return 1;
            }
        }
        return 0;
    }

    public String getLanguage() {
        // The language code of the default locale, e.g. "zh" or "en", without the country.
        return Locale.getDefault().getLanguage();
    }

    public String getOsVersion() {
        return orEmpty(Build.VERSION.RELEASE);
    }

    public int getOsLevel() {
        return Build.VERSION.SDK_INT;
    }

    public int getCpuNum() {
        // The number of processors available to the runtime at this moment.
        return Runtime.getRuntime().availableProcessors();
    }
}
