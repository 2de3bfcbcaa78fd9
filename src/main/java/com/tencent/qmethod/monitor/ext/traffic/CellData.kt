/*
 * Holds one cell's identity numbers and renders them as a single log line labelled with its
 * network type.
 */
package com.tencent.qmethod.monitor.ext.traffic

class CellData(val type: Int, val mcc: Int, val mnc: Int, val lac: Int, val cid: Int) {
    override fun toString(): String {
        var typeString = when(type) {
            CellCompat.GSM -> "GSM"
            CellCompat.CDMA -> "CDMA"
            CellCompat.LTE -> "LTE"
            CellCompat.WCDMA -> "WCDMA"
            else -> "UNKOW"
        }

        // For example, CellData(5, 460, 0, 1, 2) prints "[LTE]mcc=460,mnc=0,lac=1,cid=2".
        return String.format("[%s]mcc=%d,mnc=%d,lac=%d,cid=%d",
            typeString,
            mcc, mnc, lac, cid
        )
    }
}
