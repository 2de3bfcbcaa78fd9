// Stand-in for Tencent Beacon (event reporting, com.tencent.beacon): not rebuilt; no event is sent, report() answers
// "not initialised".
package com.tencent.beacon.event.open;

import java.util.Map;

public class BeaconReport {
    private static final BeaconReport sInstance = new BeaconReport();
    private Map<String, String> additionalParams;

    public static BeaconReport getInstance() { return sInstance; }

    public void setAdditionalParams(Map<String, String> params) { additionalParams = params; }

    public EventResult report(BeaconEvent event) {
        return new EventResult(EventResult.ERROR_CODE_NOT_INIT, -1, "beacon not available");
    }
}
