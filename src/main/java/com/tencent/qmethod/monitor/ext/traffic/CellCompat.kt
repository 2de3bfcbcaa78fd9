/*
 * Turns the cell records in LocationMonitor.lastCellLInfo into CellData entries tagged with a
 * network type code. getAllCellInfo checks that the device is on API 17 or later, getAllCellInfo17
 * walks the records, and create maps each one by its CellInfo subclass, dropping any it cannot
 * map.
 */
package com.tencent.qmethod.monitor.ext.traffic

import android.annotation.TargetApi
import android.os.Build
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma

import com.tencent.qmethod.pandoraex.core.ApiCallEngine
import com.tencent.qmethod.pandoraex.monitor.LocationMonitor

object CellCompat {

    /**
     * Type codes stored in CellData.type and matched again in CellData.toString, which prints any
     * other value as its fallback label.
     */
    const val GSM = 2
    const val CDMA = 3
    const val WCDMA = 4
    const val LTE = 5

    @TargetApi(17)
    private fun create(cellInfo: CellInfo): CellData? {
        var cellData: CellData? = null
        when (cellInfo) {
            is CellInfoGsm -> {
                val identityGsm = cellInfo.cellIdentity
                cellData = CellData(GSM, identityGsm.mcc, identityGsm.mnc, identityGsm.lac, LocationMonitor.getCid(identityGsm))
            }
            is CellInfoCdma -> {
                val identityCdma = cellInfo.cellIdentity
                // The first three digits of the SIM operator are its MCC
                val simMcc = ApiCallEngine.getInstance().getLastValueWithString(
                    "device",
                    "TM#G_SIM_OP"
                )
                // CDMA identities carry no MCC, so the last recorded SIM operator string supplies
                // it; with no recorded value this cell yields null.
                if (simMcc != null) {
                    try {
                        // systemId and networkId fill the mnc and lac slots. For example, an
                        // operator string "46003" gives MCC 460. A string shorter than three
                        // characters or with a non-numeric prefix throws, and the catch leaves
                        // cellData null.
                        cellData = CellData(
                            CDMA,
                            simMcc.substring(0, 3).toInt(),
                            identityCdma.systemId,
                            identityCdma.networkId,
                            LocationMonitor.getBaseStationId(identityCdma)
                        )
                    } catch (e: Exception) {
                        // Malformed operator: no data for this cell
                    }
                }
            }
            is CellInfoLte -> {
                val identityLte = cellInfo.cellIdentity
                // LTE reports a tracking area code, stored in the lac slot.
                cellData = CellData(LTE, identityLte.mcc, identityLte.mnc, identityLte.tac, LocationMonitor.getCellCid(identityLte))
            }
            else -> {
                // CellInfoWcdma exists only from API 18 on
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cellInfo is CellInfoWcdma) {
                    val identityWcdma = cellInfo.cellIdentity
                    cellData = CellData(WCDMA, identityWcdma.mcc, identityWcdma.mnc, identityWcdma.lac, LocationMonitor.getCellCid(identityWcdma))
                }
            }
        }

        // Null when the subclass matches no branch or the CDMA lookup fails.
        return cellData
    }

    @TargetApi(17)
    private fun getAllCellInfo17(): ArrayList<CellData> {
        val cells = LocationMonitor.lastCellLInfo
        // A null or empty snapshot gives a new empty list rather than null.
        if (cells.isNullOrEmpty()) {
            return ArrayList()
        }
        val array = ArrayList<CellData>()
        for (cellInfo in cells) {
            val cellData = create(cellInfo)
            // Unmappable records are skipped, so the result can be shorter than the snapshot.
            if (cellData != null) {
                array.add(cellData)
            }
        }
        return array
    }

    fun getAllCellInfo(): ArrayList<CellData> {
        // Below API 17 this returns an empty list without reading any cell data.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getAllCellInfo17()
        }
        return ArrayList()
    }
}
