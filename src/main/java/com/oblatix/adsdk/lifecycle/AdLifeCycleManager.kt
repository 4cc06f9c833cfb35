package com.oblatix.adsdk.lifecycle

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.ViewGroup
import com.oblatix.adsdk.biz.core.OblatixAdManager
import com.oblatix.adsdk.ext.adLog
import java.util.WeakHashMap

/**
 * 页面生命周期管理
 *
 * Keeps which ad managers belong to which activity (and to which container), and hands each
 * activity's lifecycle events, fed by ActivityLifeCycle, to its managers. Activities and containers
 * are held weakly. Runs on the main thread, as lifecycle callbacks do.
 */
object AdLifeCycleManager {

    private const val TAG = "AdLifeCycleManager"

    private val activityManagers = WeakHashMap<Activity, MutableList<OblatixAdManager>>()
    private val containerManagers = WeakHashMap<ViewGroup, OblatixAdManager>()

    /**
     * 已 start (true) 或已 stop (false) 的页面. An activity started before the SDK's init registered
     * the callbacks (a mediation adapter initialises it late) is in neither, and counts as started.
     */
    private val startedActivities = WeakHashMap<Activity, Boolean>()

    fun registerAdManger(activity: Activity, container: ViewGroup, manager: OblatixAdManager) {
        registerAdManger(activity, manager)
        registerAdManger(container, manager)
    }

    fun registerAdManger(activity: Activity, manager: OblatixAdManager) {
        val managers = activityManagers.getOrPut(activity) { mutableListOf() }
        if (!managers.contains(manager)) {
            managers.add(manager)
        }
    }

    /**
     * A container alone: its manager is also registered with the activity the container lives in,
     * when there is one.
     */
    fun registerAdManger(container: ViewGroup?, manager: OblatixAdManager) {
        if (container == null) {
            return
        }
        containerManagers[container] = manager
        findActivity(container.context)?.let { registerAdManger(it, manager) }
    }

    fun unregisterAdManger(container: ViewGroup?) {
        if (container == null) {
            return
        }
        val manager = containerManagers.remove(container) ?: return
        for (managers in activityManagers.values) {
            managers.remove(manager)
        }
    }

    fun getAdManager(container: ViewGroup): OblatixAdManager? = containerManagers[container]

    /**
     * An ad shown in an activity that has already started gets its start event now, since the
     * lifecycle callback for it has already passed.
     */
    fun activityStart(activity: Activity) {
        if (isActivityVisible(activity)) {
            managersOf(activity).forEach { it.onHostStart() }
        }
    }

    fun isActivityVisible(activity: Activity?): Boolean {
        return activity != null && startedActivities[activity] != false && !activity.isFinishing
    }

    internal fun onActivityStarted(activity: Activity) {
        startedActivities[activity] = true
        managersOf(activity).forEach { it.onHostStart() }
    }

    internal fun onActivityResumed(activity: Activity) {
        managersOf(activity).forEach { it.onHostResume() }
    }

    internal fun onActivityPaused(activity: Activity) {
        managersOf(activity).forEach { it.onHostPause() }
    }

    internal fun onActivityStopped(activity: Activity) {
        startedActivities[activity] = false
        managersOf(activity).forEach { it.onHostStop() }
    }

    internal fun onActivityDestroyed(activity: Activity) {
        startedActivities.remove(activity)
        val managers = activityManagers.remove(activity) ?: return
        adLog("$TAG, onActivityDestroyed ${activity.localClassName}, managers:${managers.size}")
        managers.forEach { it.onHostDestroy() }
        containerManagers.values.removeAll(managers.toSet())
    }

    /** A copy, as managers may unregister while being called. */
    private fun managersOf(activity: Activity): List<OblatixAdManager> =
        activityManagers[activity]?.toList() ?: emptyList()

    private fun findActivity(context: Context?): Activity? {
        var current = context
        while (current != null) {
            if (current is Activity) {
                return current
            }
            current = (current as? ContextWrapper)?.baseContext
        }
        return null
    }
}
