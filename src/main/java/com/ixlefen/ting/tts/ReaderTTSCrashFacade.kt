/*
 * Starts crash tracking for the TTS module under the "ReaderTTS" label, using the class list built
 * by trackCrashes.
 */
package com.ixlefen.ting.tts

import android.content.Context
import com.ixlefen.component.crashtracker.CrashTracker
import kotlin.jvm.JvmStatic

/**
 *
 * 用于捕获TTS模块的crash上报
 *
 */
object ReaderTTSCrashFacade {
    /**
     * TTS 崩溃捕获初始化
     * @param context Context
     */
    @JvmStatic
    fun initCrashTracking(context: Context) {
        // Passes no extra classes, so the list holds only the facade class.
        trackCrashes(context)
    }

    /**
     * 启动TTS模块及附加类的崩溃捕获
     *
     * @param context Context
     */
    @JvmStatic
    private fun trackCrashes(context: Context, vararg cs: Class<*>) {
        val alConcernOnlyPackageClasses = ArrayList<Class<*>>()
        alConcernOnlyPackageClasses.add(ReaderTTSCrashFacade::class.java)
        alConcernOnlyPackageClasses.addAll(cs.toList())

        // The list always starts with this facade's class, followed by any classes passed as
        // varargs.
        CrashTracker.start(alConcernOnlyPackageClasses, "ReaderTTS", context)
    }
}
