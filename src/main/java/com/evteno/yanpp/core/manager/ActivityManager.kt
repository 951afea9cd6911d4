/*
 * Process-wide singleton that records each activity from creation to destruction through lifecycle
 * callbacks, in creation order. Other code reads activitySet, for example to check whether only
 * one screen is alive, and finishAllActivities closes every recorded one.
 */
package com.evteno.yanpp.core.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 *    desc   : Activity 管理类
 */
class ActivityManager private constructor() : Application.ActivityLifecycleCallbacks {

    /** 存活的 Activity */
    val activitySet: MutableSet<Activity> = LinkedHashSet()

    /**
     * Old entries are cleared, and only activities created after this registration are recorded.
     */
    fun init(application: Application) {
        activitySet.clear()
        application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * 销毁所有的 Activity
     */
    fun finishAllActivities() {
        // Iterates over a copy, so the set can change during the loop without breaking it;
        // activities that are already finishing are skipped.
        activitySet.toList().forEach { if (!it.isFinishing) it.finish() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activitySet.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activitySet.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {

        private val instance = ActivityManager()

        fun getInstance(): ActivityManager = instance
    }
}
