/*
 * Limits how many live instances of each activity class may exist, for classes that implement
 * IActivityRepeatLimit, by registering Application lifecycle callbacks when init is called. When
 * such an activity is created, older instances of the same class with an equal uniqueness sign are
 * finished, and the new one is appended to a per-class deque. The oldest instances are then
 * finished while that deque is larger than maxRepeatTimes. On destruction an instance is removed
 * from its deque, so the deque keeps only instances that have not yet been destroyed. Activities
 * created before init are never tracked.
 */
package com.qq.reader.widget

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.qq.reader.component.logger.Logger
import java.util.ArrayDeque
import java.util.HashMap

object ActivityRepeatManager {

    /**
     * Keyed by fully qualified class name; each deque holds that class's tracked instances, oldest
     * first.
     */
    private val activityStacks = HashMap<String, ArrayDeque<Activity>>()

    fun init(application: Application?) {
        application ?: return
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (activity !is IActivityRepeatLimit) {
                    return
                }

                // 给 activity 分配一个相同类名的独立栈
                val activityStack = activityStacks[activity.javaClass.name] ?: ArrayDeque()

                // A null sign skips the duplicate pass, so only the count limit applies; every
                // existing instance whose sign is equal as a String is finished, not just the
                // first.
                val uniqueSign = activity.signOfUniqueness
                if (uniqueSign != null) {
                    // 检查是否有重复的实例，如果存在则 finish() 掉旧的
                    val iterator = activityStack.iterator()
                    while (iterator.hasNext()) {
                        val existActivity = iterator.next()
                        if (existActivity !is IActivityRepeatLimit) {
                            continue
                        }
                        if (uniqueSign == existActivity.signOfUniqueness) {
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException, and because the instance is already
                            // gone, its later onActivityDestroyed returns early.
                            iterator.remove()
                            existActivity.finish()
                        }
                    }
                }

                // 有堆叠次数上限 ?
                val maxRepeatF = activity.maxRepeatTimes

                // 默认值：不限制堆叠次数
                val maxRepeat = maxRepeatF ?: Int.MAX_VALUE

                // 新 activity 入栈
                activityStack.addLast(activity)

                Logger.i(
                    "ReaderActivityManager",
                    "${activity.javaClass.simpleName}:${activityStack.size} +++：$activity"
                )

                // 堆叠次数过多就 finish() 掉最老的，LRU
                while (activityStack.size > maxRepeat) {
                    // With maxRepeatTimes 2 and two instances stacked, adding a third makes the
                    // size 3, so the oldest is finished and the size drops back to 2; a limit of 0
                    // or below empties the deque, finishing the new activity too.
                    val firstActivity = activityStack.pollFirst()
                    firstActivity?.finish()

                    Logger.i(
                        "ReaderActivityManager",
                        "${activity.javaClass.simpleName}:${activityStack.size} ---：$firstActivity"
                    )
                }

                // 一个 activity 堆叠为一个重复的 activity 栈
                activityStacks[activity.javaClass.name] = activityStack
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Classes that never had a limited instance created have no entry.
                val activityStack = activityStacks[activity.javaClass.name] ?: return

                // Instances already dropped by the duplicate or limit pass end here.
                if (!activityStack.contains(activity)) {
                    return
                }
                activityStack.remove(activity)

                Logger.i(
                    "ReaderActivityManager",
                    "${activity.javaClass.simpleName}:${activityStack.size} ---：$activity"
                )
            }
        })
    }

    /**
     * maxRepeatTimes is read only from the newly created activity, while signOfUniqueness is read
     * from it and from every instance already in the deque.
     */
    interface IActivityRepeatLimit {
        // 堆叠上限
        val maxRepeatTimes: Int?

        // activity 身份唯一标识(同一类 activity 不允许有两个相同的)
        val signOfUniqueness: String?
    }
}
