/*
 * Small helpers shared across the SDK: moving work to the main thread, random and per-install ids,
 * null-tolerant collection checks, placing an ad view in a container, timed closing of a splash,
 * and the current process name. getUniqueId goes through PreferencesUtil, so before the
 * application is set nothing is stored and each call returns a fresh UUID. delayClose takes its
 * delay from AdConfig, where -1 means no auto close.
 */
package com.em.ads.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.em.ads.AdConfig;
import com.em.ads.itf.BaseEnsureListener;
import com.em.ads.model.consts.AdsKey;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class EmUtil {

    /**
     * Runs the task now on the main thread, or posts it there from any other thread.
     */
    public static void switchMainThread(BaseEnsureListener listener) {
        ThreadUtils.runOnUiThread(listener::ensure);
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * This install's id, made once and kept in the preferences.
     */
    public static String getUniqueId() {
        String id = PreferencesUtil.get().getString(AdsKey.SP_UNIQUE_ID, "");
        // An absent key reads as the default empty string, so the first call makes and stores a
        // UUID and later calls return the stored one.
        if (id == null || id.isEmpty()) {
            id = getUUID();
            PreferencesUtil.get().putObject(AdsKey.SP_UNIQUE_ID, id);
        }
        return id;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static int getListSize(List<?> list) {
        return list == null ? 0 : list.size();
    }

    /**
     * Closes the splash in the container once the time set by EmAds.setSplashPlusAutoClose has
     * passed; nothing when none is set.
     */
    public static void delayClose(final ViewGroup container) {
        int timeout = AdConfig.getInstance().getTimeout();
        if (container == null || timeout == -1) {
            return;
        }
        // Posted to the main looper so the views change on the UI thread whatever thread called;
        // the timeout is in milliseconds, e.g. 3000 closes after three seconds.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }, timeout);
    }

    /**
     * Makes adView the container's only child.
     */
    public static void showIn(ViewGroup container, View adView) {
        // Returns early when adView is already the first child, so repeated calls do not detach
        // and re-add the same view.
        if (container == null || adView == null
                || (container.getChildCount() > 0 && container.getChildAt(0) == adView)) {
            return;
        }
        container.removeAllViews();
        // A view can have only one parent and addView throws otherwise, so adView is detached from
        // any old parent first.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.setVisibility(View.VISIBLE);
        container.addView(adView);
    }

    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // The package name is the main process's default name; it is the fallback when the process
        // list is missing or has no entry for this pid.
        return context.getPackageName();
    }
}
