/*
 * Wraps the ITimeController that TimeControllerFactory builds for one page class. It forwards
 * resume to onStart and pause to onStop, logging each call. If the factory returns null, both
 * calls only log.
 */
package com.xx.reader.pagetimereport.manger

import android.os.Bundle
import com.xx.reader.pagetimereport.common.PageTimeReportLogger
import com.xx.reader.pagetimereport.controller.ITimeController
import com.xx.reader.pagetimereport.controller.TimeControllerFactory

class PageTimeAdapter(className: Class<*>) {

    companion object {
        private const val TAG: String = "BasePageTimeController"
    }

    private val pageClass: Class<*> = className

    /**
     * 时间上报controller
     */
    private var controller: ITimeController? = null

    init {
        this.controller = TimeControllerFactory.createController(className)
    }

    /**
     * The bundle is either the fragment's arguments or the activity's intent extras, depending on
     * the caller.
     */
    fun resume(bundle: Bundle?) {
        controller?.onStart(bundle)
        PageTimeReportLogger.logDebug(TAG, "onResume: ${pageClass.name}")
    }

    fun pause() {
        controller?.onStop()
        PageTimeReportLogger.logDebug(TAG, "onPause: ${pageClass.name}")
    }
}
