@file:JvmName("ContextFuncs")

package com.ixlefen.baseutil.ext

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity

/** Plain forms of the [ContextExt] helpers: `findActivity(context)`, ... */

fun findActivity(context: Context?): Activity? = context.findActivity()

fun findFragmentActivity(context: Context?): FragmentActivity? = context.findFragmentActivity()
