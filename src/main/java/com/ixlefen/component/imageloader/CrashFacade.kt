package com.ixlefen.component.imageloader

import android.content.Context
import com.ixlefen.component.crashtracker.CrashTracker

/** Registers the image loader's package with CrashTracker, so its crashes are reported as its own. */
internal object CrashFacade {
    fun init(context: Context) {
        CrashTracker.start(listOf(CrashFacade::class.java), "YWImageLoader", context)
    }
}
