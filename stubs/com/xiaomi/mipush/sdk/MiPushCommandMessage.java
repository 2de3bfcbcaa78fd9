// Stand-in for Xiaomi push (com.xiaomi.mipush): not rebuilt; no registration id.
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {
    private String command;
    private long resultCode;
    private String reason;

    public String getCommand() { return command; }
    public long getResultCode() { return resultCode; }
    public void setResultCode(long resultCode) { this.resultCode = resultCode; }
    public String getReason() { return reason; }
}
