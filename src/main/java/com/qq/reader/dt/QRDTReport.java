/*
 * Forwards reporting-SDK events to Beacon. The five-argument dtEvent logs the event key and its
 * parameters, then sends them as a realtime or normal Beacon event, and reports success when
 * Beacon's error code is 0.
 */
package com.qq.reader.dt;

import com.qq.reader.common.utils.YWStringUtil;
import com.qq.reader.component.logger.Logger;
import com.tencent.beacon.event.open.BeaconEvent;
import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.beacon.event.open.EventType;
import com.tencent.qqlive.module.videoreport.dtreport.api.IDTReport;

import java.util.Map;

public final class QRDTReport implements IDTReport {

    @Override
    public boolean dtEvent(Object fromWhere, String eventKey, Map<String, String> data, boolean isImmediately) {
        StringBuilder stringBuilder = YWStringUtil.getBuilderWith("{");
        // data must be non-null, because isEmpty is called on it; an empty map skips the loop and
        // logs as "{}".
        if (!data.isEmpty()) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                stringBuilder.append(entry.getKey());
                stringBuilder.append(" = ");
                stringBuilder.append(entry.getValue());
                stringBuilder.append(", ");
            }

            // Drops the trailing ", " left by the last entry, so {a=1, b=2} logs as "{a = 1, b =
            // 2}".
            stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
        }

        stringBuilder.append("}");
        Logger.i("QRDTReport", YWStringUtil.concat("dtEvent | eventKey = ", eventKey, ", params = ", stringBuilder.toString(),
                ", isImmediately = ", isImmediately ? "true" : "false"));
        BeaconEvent beaconEvent = BeaconEvent.builder()
                .withAppKey("YOUR_BEACON_APP_KEY")
                .withCode(eventKey)
                .withParams(data)
                .withType(isImmediately ? EventType.DT_REALTIME : EventType.DT_NORMAL)
                .build();
        // Any nonzero error code from Beacon becomes false for the caller.
        return BeaconReport.getInstance().report(beaconEvent).errorCode == 0;
    }

    @Override
    public boolean dtEvent(Object from, String eventKey, Map<String, String> params, boolean isImmediately, String objId) {
        return false;
    }
}
