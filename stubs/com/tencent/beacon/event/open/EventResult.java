// Stand-in for Tencent Beacon (event reporting, com.tencent.beacon): not rebuilt.
package com.tencent.beacon.event.open;

public class EventResult {
    public static final int ERROR_CODE_NOT_INIT = 101;

    public final int errorCode;
    public final long eventID;
    public final String errMsg;

    public EventResult(int errorCode, long eventID, String errMsg) {
        this.errorCode = errorCode;
        this.eventID = eventID;
        this.errMsg = errMsg;
    }
}
