@file:JvmName("ContextExt")

package com.ixlefen.baseutil.ext

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.FragmentActivity

/** The Activity behind this context, unwrapping ContextWrappers; null when there is none. */
fun Context?.findActivity(): Activity? {
    var c: Context? = this
    while (c != null) {
        if (c is Activity) return c
        c = (c as? ContextWrapper)?.baseContext ?: return null
    }
    return null
}

fun Context?.findFragmentActivity(): FragmentActivity? = findActivity() as? FragmentActivity

/** True while the activity is neither finishing nor destroyed. */
fun Activity?.isActivityAlive(): Boolean = this != null && !isFinishing && !isDestroyed

/** A context is alive unless it belongs to an activity that is finishing or destroyed. */
fun Context?.isContextAlive(): Boolean {
    if (this == null) return false
    val activity = findActivity() ?: return true
    return activity.isActivityAlive()
}
