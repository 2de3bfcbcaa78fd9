/*
 * Passes location and cell-identity reads through, recording each under "location" first. Because
 * the record comes first, a null argument is recorded before the getter throws its
 * NullPointerException. The getCellCid overload is picked by the static type of the identity at
 * the call site.
 */
package com.tencent.qmethod.pandoraex.monitor;

import android.location.Location;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.CellInfo;
import java.util.List;

/** Location and cell reads, recorded. */
public class LocationMonitor {
    /** The last location a watched read returned; null until one is seen. */
    public static volatile Location lastLocation;
    /** The last cell list a watched read returned; null until one is seen. */
    public static volatile List<CellInfo> lastCellLInfo;

    public static double getLatitude(Location location) {
        ApiCallRecorder.record("location", "getLatitude");
        return location.getLatitude();
    }

    public static double getLongitude(Location location) {
        ApiCallRecorder.record("location", "getLongitude");
        return location.getLongitude();
    }

    public static int getCid(CellIdentityGsm identity) {
        ApiCallRecorder.record("location", "cid");
        return identity.getCid();
    }

    /**
     * The LTE overload records "ci", while the GSM and WCDMA reads both record "cid", so those two
     * cannot be told apart by the detail alone.
     */
    public static int getCellCid(CellIdentityLte identity) {
        ApiCallRecorder.record("location", "ci");
        return identity.getCi();
    }

    public static int getCellCid(CellIdentityWcdma identity) {
        ApiCallRecorder.record("location", "cid");
        return identity.getCid();
    }

    public static int getBaseStationId(CellIdentityCdma identity) {
        ApiCallRecorder.record("location", "baseStationId");
        return identity.getBasestationId();
    }

    /**
     * Only the word "listen" is recorded; the listener and the events mask are passed on but left
     * out of the record.
     */
    public static void listen(TelephonyManager manager, PhoneStateListener listener, int events) {
        ApiCallRecorder.record("location", "listen");
        manager.listen(listener, events);
    }
}
