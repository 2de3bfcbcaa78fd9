/*
 * Reports whether the device's primary CPU ABI is 64-bit ARM.
 */
package com.ixlefen.ting.tts.utils

import android.os.Build
import android.text.TextUtils

object CpuUtils {
    /**
     * 返回当前cpu架构是否为arm64，非arm架构为false
     */
    @JvmStatic
    fun isArm64(): Boolean {
        val cpuAbi = Build.CPU_ABI
        // An empty or missing ABI string yields false, and the comparison ignores case.
        return if (TextUtils.isEmpty(cpuAbi)) false else cpuAbi.equals("arm64-v8a", ignoreCase = true)
    }
}
