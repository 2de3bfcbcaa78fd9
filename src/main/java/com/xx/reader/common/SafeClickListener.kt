/*
 * Click listener that passes the clicked view, possibly null, to EventTrackAgent.onClick on every
 * click.
 */
package com.xx.reader.common

import android.view.View
import com.qq.reader.statistics.EventTrackAgent

class SafeClickListener : View.OnClickListener {
    private var lastClickTime = 0
    private var clickIntervalMillis = 200

    override fun onClick(v: View?) {
        // Compares the milliseconds since lastClickTime with the 200 ms clickIntervalMillis.
        if (System.currentTimeMillis() - lastClickTime < clickIntervalMillis) {
            EventTrackAgent.onClick(v)
            return
        }
        EventTrackAgent.onClick(v)
    }



}
