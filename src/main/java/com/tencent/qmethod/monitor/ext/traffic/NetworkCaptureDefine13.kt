/*
 * Returns the last values ApiCallEngine recorded in the device category for four vendor OAID keys,
 * gathered into one set.
 */
package com.tencent.qmethod.monitor.ext.traffic

import com.tencent.qmethod.pandoraex.core.ApiCallEngine

/**
 * This class holds the network capture definition
 */
internal object NetworkCaptureDefine13 : () -> Set<String> {

    override fun invoke(): Set<String> {
        val DI_OAID_OPPO = ApiCallEngine.getInstance().getLastValueWithString("device", "OAID#OPPO")
        val DI_OAID_XIAOMI = ApiCallEngine.getInstance().getLastValueWithString("device", "OAID#XIAOMI")
        val DI_OAID_VIVO = ApiCallEngine.getInstance().getLastValueWithString("device", "OAID#VIVO")
        val DI_OAID_HONOR = ApiCallEngine.getInstance().getLastValueWithString("device", "OAID#HONOR")
        // Equal values collapse, so if all four lookups give the same string the set holds a
        // single entry.
        return mutableSetOf(DI_OAID_OPPO, DI_OAID_XIAOMI, DI_OAID_VIVO, DI_OAID_HONOR)
    }
}
