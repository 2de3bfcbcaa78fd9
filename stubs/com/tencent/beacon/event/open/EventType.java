// Stand-in for Tencent Beacon (event reporting, com.tencent.beacon): not rebuilt.
package com.tencent.beacon.event.open;

public enum EventType { NORMAL, REALTIME, DT_NORMAL, DT_REALTIME }
