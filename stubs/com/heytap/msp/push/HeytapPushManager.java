// Stand-in for OPPO push (com.heytap.msp): not rebuilt; no registration id.
package com.heytap.msp.push;

public class HeytapPushManager {
    public static String getRegisterID() { return null; }
}
