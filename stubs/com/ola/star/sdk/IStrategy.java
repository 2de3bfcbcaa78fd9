// Stand-in for the O-star device-id SDK (com.ola.star): not rebuilt; it gives no id (init answers false, no token).
package com.ola.star.sdk;

public class IStrategy {
    private boolean oaid, imei, imsi, androidId, mac, cid, processInfo;

    public IStrategy enableOAID(boolean v) { oaid = v; return this; }
    public IStrategy enableIMEI(boolean v) { imei = v; return this; }
    public IStrategy enableIMSI(boolean v) { imsi = v; return this; }
    public IStrategy enableAndroidId(boolean v) { androidId = v; return this; }
    public IStrategy enableMAC(boolean v) { mac = v; return this; }
    public IStrategy enableCid(boolean v) { cid = v; return this; }
    public IStrategy enableProcessInfo(boolean v) { processInfo = v; return this; }
}
