/*
 * Holds the registry of pages whose stay time is measured and connects tracking to the app-wide
 * activity lifecycle. Reading instance builds the single PageTimeManger, whose init registers
 * activity callbacks on the application. Each created activity gets its own FragmentTimeManager,
 * kept in a weak map until destroy unregisters it. Activity resume and pause use PageTimeAdapter
 * objects from the companion's adapters map, the same map the fragment callbacks fill. The two
 * controller maps decide which classes count.
 */
package com.xx.reader.pagetimereport.manger

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.xx.reader.ReaderApplication
import com.xx.reader.bookcomment.detail.XXCommentDetailFragment
import com.xx.reader.pagetimereport.common.PageTimeReportLogger
import com.xx.reader.pagetimereport.controller.BookCmtDetailTimeController
import com.xx.reader.pagetimereport.controller.ITimeController
import com.xx.reader.pagetimereport.controller.ParaCmtDetailTimeController
import com.xx.reader.paracomment.reply.XXParaCommentReplyFragment
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.WeakHashMap
import kotlin.Lazy
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

private const val TAG: String = "PageTimeManger"

class PageTimeManger {

    /**
     * The keys are weak, so an activity that never reaches onActivityDestroyed is not kept
     * reachable through this map.
     */
    private val activityManagers: WeakHashMap<Activity, FragmentTimeManager> = WeakHashMap()

    /**
     * <p> 用于统计页面停留时长 </p>
     */
    init {
        // This runs once, on the first read of instance. Activities created before that moment get
        // no FragmentTimeManager, and their fragments are not tracked.
        ReaderApplication.getApplicationImp().registerActivityLifecycleCallbacks(
            object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    PageTimeReportLogger.logDebug(
                        TAG,
                        "onActivityCreated: ${activity.javaClass.name}"
                    )
                    // A fresh manager is made for every activity, including ones that are not a
                    // FragmentActivity. Those are stored but register nothing.
                    FragmentTimeManager().run {
                        activityManagers[activity] = this
                        registerLifecycleCallbacks(activity, savedInstanceState)
                    }
                }

                override fun onActivityDestroyed(activity: Activity) {
                    PageTimeReportLogger.logDebug(
                        TAG,
                        "onActivityDestroyed: ${activity.javaClass.name}"
                    )
                    // Activities created before these callbacks were registered have no entry and
                    // are skipped here.
                    if (!activityManagers.containsKey(activity)) {
                        return
                    }
                    activityManagers[activity]?.unregisterLifecycleCallbacks(activity)
                    activityManagers.remove(activity)
                    PageTimeReportLogger.logDebug(
                        TAG,
                        "mFragmentManagerMaps size: ${activityManagers.size}"
                    )
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

                // This mirrors the fragment pause path: only an adapter made by an earlier resume
                // is paused, and otherwise an error is logged.
                override fun onActivityPaused(activity: Activity) {
                    PageTimeReportLogger.logDebug(TAG, "onActivityPaused: ${activity.javaClass.name}")
                    if (!isActivitySupported(activity)) {
                        return
                    }
                    activity.intent.extras
                    val activityName = activity.javaClass.name
                    if (adapters.containsKey(activity.javaClass)) {
                        val pageTimeAdapter: PageTimeAdapter? = adapters[activity.javaClass]
                        if (pageTimeAdapter == null) {
                            PageTimeReportLogger.logError(
                                TAG,
                                "onActivityResumed: $activityName pageTimeAdapter is null"
                            )
                            return
                        }
                        pageTimeAdapter.pause()
                    } else {
                        PageTimeReportLogger.logError(
                            TAG,
                            "onActivityPaused: mBasePageTimeControllerMaps !containsKey $activityName"
                        )
                    }
                }

                // Intent extras are passed as the bundle. The adapter for this activity class is
                // created on the first resume and then reused, including by later instances of the
                // same class.
                override fun onActivityResumed(activity: Activity) {
                    PageTimeReportLogger.logDebug(TAG, "onActivityResumed: ${activity.javaClass.name}")
                    if (!isActivitySupported(activity)) {
                        return
                    }
                    val activityName = activity.javaClass.name
                    val args = activity.intent.extras
                    if (adapters.containsKey(activity.javaClass)) {
                        val pageTimeAdapter: PageTimeAdapter? = adapters[activity.javaClass]
                        if (pageTimeAdapter == null) {
                            PageTimeReportLogger.logError(
                                TAG,
                                "onActivityResumed: $activityName pageTimeAdapter is null"
                            )
                            return
                        }
                        pageTimeAdapter.resume(args)
                    } else {
                        val pageTimeAdapter = PageTimeAdapter(activity.javaClass)
                        adapters[activity.javaClass] = pageTimeAdapter
                        pageTimeAdapter.resume(args)
                    }
                }

                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
            }
        )
    }

    companion object {

        /**
         * SYNCHRONIZED makes concurrent first reads create only one manager, so the activity
         * callbacks are registered once.
         */
        private val instanceLazy: Lazy<PageTimeManger> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PageTimeManger() }

        /**
         * Maps exact page classes to controller classes, and LinkedHashMap keeps insertion order.
         * In the code shown, only the fragment map gets entries.
         */
        private val activityControllerMap: MutableMap<Class<out Activity?>,
                Class<out ITimeController>> = LinkedHashMap()

        private val fragmentControllerMap: MutableMap<Class<out Fragment>,
                Class<out ITimeController>> = LinkedHashMap()

        /**
         * There is one adapter per page class, not per instance, so two live instances of one
         * fragment class share a single adapter.
         */
        private val adapterMap: HashMap<Class<out Any>, PageTimeAdapter> = HashMap()

        val instance: PageTimeManger
            get() = instanceLazy.value

        /**
         * These are read-only Map views of the private maps.
         */
        val activityControllers: Map<Class<out Activity?>, Class<out ITimeController>>
            get() = activityControllerMap

        val fragmentControllers: Map<Class<out Fragment>, Class<out ITimeController>>
            get() = fragmentControllerMap

        /**
         * Unlike the controller maps, this exposes the mutable HashMap so the lifecycle callbacks
         * can insert adapters.
         */
        val adapters: HashMap<Class<out Any>, PageTimeAdapter>
            get() = adapterMap

        /**
         * Matches the exact runtime class, so a subclass of a listed activity is not supported.
         * The activity map stays empty after the companion init shown, so this returns false and
         * activity events only log.
         */
        @JvmStatic
        fun isActivitySupported(activity: Activity): Boolean {
            if (activityControllers.isEmpty()) {
                return false
            }
            return activityControllers.containsKey(activity.javaClass)
        }

        /**
         * Uses the same exact-class rule: XXCommentDetailFragment itself matches, but a subclass
         * of it would not.
         */
        @JvmStatic
        fun isFragmentSupported(f: Fragment): Boolean {
            if (fragmentControllers.isEmpty()) {
                return false
            }
            return fragmentControllers.containsKey(f.javaClass)
        }

        /**
         * Runs when the companion is first loaded, before any isFragmentSupported call can read
         * the map.
         */
        init {
            fragmentControllerMap[XXParaCommentReplyFragment::class.java] =
                ParaCmtDetailTimeController::class.java
            fragmentControllerMap[XXCommentDetailFragment::class.java] =
                BookCmtDetailTimeController::class.java
        }
    }
}
