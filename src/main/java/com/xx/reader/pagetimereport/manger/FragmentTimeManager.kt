/*
 * Measures how long supported fragments of one FragmentActivity stay resumed by hooking into that
 * activity's fragment manager. PageTimeManger creates one instance per activity. It calls
 * registerLifecycleCallbacks when the activity is created and unregisterLifecycleCallbacks when it
 * is destroyed. A fragment is handled only if its exact class is listed in PageTimeManger's
 * fragment controller map. Its resume and pause events go to a PageTimeAdapter that is kept per
 * fragment class in the shared PageTimeManger.adapters map.
 */
package com.xx.reader.pagetimereport.manger

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks
import com.xx.reader.pagetimereport.common.PageTimeReportLogger

class FragmentTimeManager {

    companion object {
        private const val TAG: String = "FragmentTimeManager"
    }

    /**
     * Fragment生命周期回调
     */
    private var lifecycleCallbacks: FragmentLifecycleCallbacks? =
        object : FragmentLifecycleCallbacks() {
            // The adapter is looked up by the fragment's runtime class and created on first sight.
            // Later instances of the same class reuse it. The fragment's arguments bundle is
            // passed to resume.
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                super.onFragmentResumed(fm, f)
                if (!PageTimeManger.isFragmentSupported(f)) {
                    return
                }
                val fragmentName = f.javaClass.name
                PageTimeReportLogger.logDebug(TAG, "onFragmentResumed: $fragmentName")
                if (PageTimeManger.adapters.containsKey(f.javaClass)) {
                    val pageTimeAdapter: PageTimeAdapter? = PageTimeManger.adapters[f.javaClass]
                    if (pageTimeAdapter == null) {
                        PageTimeReportLogger.logError(
                            TAG,
                            "onFragmentResumed: $fragmentName pageTimeAdapter is null"
                        )
                        return
                    }
                    pageTimeAdapter.resume(f.arguments)
                } else {
                    // The adapter is created and stored on the first resume of this class, and
                    // that stored entry is what the matching pause later finds.
                    val pageTimeAdapter = PageTimeAdapter(f.javaClass)
                    PageTimeManger.adapters[f.javaClass] = pageTimeAdapter
                    pageTimeAdapter.resume(f.arguments)
                }
            }

            // Pause never creates an adapter. A pause with no earlier resume of the same class
            // only logs an error, so timing is stopped only for classes that were started.
            override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
                super.onFragmentPaused(fm, f)
                if (!PageTimeManger.isFragmentSupported(f)) {
                    return
                }
                val fragmentName = f.javaClass.name
                PageTimeReportLogger.logDebug(TAG, "onFragmentPaused: $fragmentName")
                if (PageTimeManger.adapters.containsKey(f.javaClass)) {
                    val pageTimeAdapter: PageTimeAdapter? = PageTimeManger.adapters[f.javaClass]
                    if (pageTimeAdapter == null) {
                        PageTimeReportLogger.logError(
                            TAG,
                            "onFragmentPaused: $fragmentName pageTimeAdapter is null"
                        )
                        return
                    }
                    pageTimeAdapter.pause()
                } else {
                    PageTimeReportLogger.logError(
                        TAG,
                        "onFragmentPaused: mBasePageTimeControllerMaps !containsKey $fragmentName"
                    )
                }
                PageTimeReportLogger.logDebug(
                    TAG,
                    "111---sBasePageTimeControllerMaps size: ${PageTimeManger.adapters.size}"
                )
            }

        }

    /**
     * Registering with recursive set to true means fragments nested inside other fragments of this
     * activity are reported too. Activities that are not a FragmentActivity are skipped with an
     * error log, because only a FragmentActivity has supportFragmentManager. The bundle argument
     * is not read.
     */
    fun registerLifecycleCallbacks(activity: Activity, bundle: Bundle?) {
        if (activity !is FragmentActivity) {
            PageTimeReportLogger.logError(
                TAG,
                "this activity is not support, please use FragmentActivity"
            )
            return
        }
        lifecycleCallbacks?.let {
            activity.supportFragmentManager.registerFragmentLifecycleCallbacks(
                it, true
            )
            PageTimeReportLogger.logDebug(
                TAG,
                "onActivityCreated registerFragmentLifecycleCallbacks: ${activity.javaClass.name}"
            )
        }
    }

    /**
     * The same callbacks object is removed from this activity's fragment manager, so this expects
     * the activity that was passed to registerLifecycleCallbacks.
     */
    fun unregisterLifecycleCallbacks(activity: Activity) {
        if (activity !is FragmentActivity) {
            PageTimeReportLogger.logError(
                TAG,
                "this activity is not support, please use FragmentActivity"
            )
            return
        }
        lifecycleCallbacks?.let {
            activity.supportFragmentManager.unregisterFragmentLifecycleCallbacks(
                it
            )
            PageTimeReportLogger.logDebug(
                TAG,
                "onActivityDestroyed unregisterFragmentLifecycleCallbacks: ${activity.javaClass.name}"
            )
        }
    }
}
