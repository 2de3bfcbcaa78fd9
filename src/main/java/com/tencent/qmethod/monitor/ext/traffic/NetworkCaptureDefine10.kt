/*
 * Returns the last recorded location as a latitude and longitude string pair, but only when
 * NetworkCapture.strictMode is on; otherwise, or without a usable location, it returns an empty
 * set.
 */
package com.tencent.qmethod.monitor.ext.traffic

import com.tencent.qmethod.pandoraex.monitor.LocationMonitor
import java.util.LinkedHashSet

/**
 * This class holds the network capture definition
 */
internal object NetworkCaptureDefine10 : () -> Set<String> {

    override fun invoke(): Set<String> {
        return if (NetworkCapture.strictMode) {
            val location = LocationMonitor.lastLocation
            // A latitude of exactly 0.0 counts as no location, so latitude 0.0 with longitude 45.0
            // still yields the empty set.
            if (location != null && LocationMonitor.getLatitude(location) != 0.0) {
                return mutableSetOf(
                    LocationMonitor.getLatitude(location).toString(),
                    LocationMonitor.getLongitude(location).toString()
                )
            }
            LinkedHashSet()
        } else {
            LinkedHashSet()
        }
    }
}
