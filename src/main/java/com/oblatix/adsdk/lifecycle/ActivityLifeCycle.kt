/*
 * As an ActivityLifecycleCallbacks, forwards start, resume, pause, stop and destroy to
 * AdLifeCycleManager's internal hooks; create and save-instance-state are ignored.
 */
package com.oblatix.adsdk.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Activity 生命周期回调，转给 AdLifeCycleManager
 */
class ActivityLifeCycle : Application.ActivityLifecycleCallbacks {

    /**
     * Creation is not forwarded: AdLifeCycleManager tracks visibility from start and stop only.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        AdLifeCycleManager.onActivityStarted(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        AdLifeCycleManager.onActivityResumed(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        AdLifeCycleManager.onActivityPaused(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        AdLifeCycleManager.onActivityStopped(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    /**
     * On destroy the manager drops the activity's managers and tells each of them to destroy.
     */
    override fun onActivityDestroyed(activity: Activity) {
        AdLifeCycleManager.onActivityDestroyed(activity)
    }
}
