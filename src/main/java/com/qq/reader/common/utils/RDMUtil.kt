/*
 * Reports a named event with device details to RDM from a queued task, and exposes two values
 * cached by OstarSDKUtil.
 */
package com.qq.reader.common.utils

import android.os.Build
import com.qq.reader.common.Init
import com.qq.reader.common.ostar.OstarSDKUtil
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor
import com.ixlefen.component.rdm.RDM
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderShortTask

object RDMUtil {
    @JvmStatic
    fun reportEvent(e: Exception?, event: String) {
        // The stat is built and sent inside a task handed to ReaderTaskHandler, not on the
        // caller's stack.
        ReaderTaskHandler.getInstance().addTask(object : ReaderShortTask() {
            override fun run() {
                super.run()
                try {
                    val dimensions = HashMap<String, String?>()
                    dimensions["Build.MODEL"] = DeviceInfoMonitor.getModel()
                    dimensions["Build.BRAND"] = Build.BRAND
                    dimensions["SYSTEM.VERSION"] = Build.VERSION.RELEASE
                    dimensions["SDK.VERSION"] = Build.VERSION.SDK_INT.toString() + ""
                    // With a null exception the EXCEPTION key is left out; an exception without a
                    // message stores a null value.
                    e?.let {
                        dimensions["EXCEPTION"] = e.message
                    }
                    RDM.stat(event, dimensions, Init.applicationContext)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })
    }

    @JvmStatic
    fun getOstarId(): String? {
        return OstarSDKUtil.getCachedQ16()
    }

    @JvmStatic
    fun getOstarToken(): String? {
        return OstarSDKUtil.getCachedQ36()
    }
}
