/*
 * Keeps a shared, synchronized list of registered activities so that finishAll can close each one
 * with RESULT_OK. Callers unregister an activity to remove it from the list.
 */
package com.qq.reader.login.client.impl

import android.app.Activity

object XXLoginActivityCollector {

    private var activities: MutableList<Activity> = ArrayList()

    @Synchronized
    fun register(activity: Activity) {
        activities.add(activity)
    }

    @Synchronized
    fun finishAll() {
        for (activity in activities) {
            activity.setResult(Activity.RESULT_OK) //返回成功
            activity.finish()
        }
    }

    @Synchronized
    fun unregister(activity: Activity) {
        if (activities.contains(activity)) {
            activities.remove(activity)
        }
    }
}
