/*
 * Holds one host entry and decides whether it may still be used: the primary host is always
 * usable, while a CDN or plain host is usable only until an expiry time fixed once at
 * construction.
 */
package com.qq.reader.common.conn.ipstrategy;

import androidx.annotation.NonNull;

public class OnlineTgwIp
{

    private boolean cdn = false;
    private boolean primary = false;
    /**
     * Stays -1 for the primary host, whose usability never reads it.
     */
    private long expireTime = -1;
    // non-primary hosts stay usable for 30 minutes
    private int timeoutMillis = 30 * 60 * 1000;

    private String host;


    /**
     * A host equal to OnlineTgwIpProvider.getPrimaryHost() is primary and never expires. Every other host, CDN or
     * plain, expires timeoutMillis after construction.
     */
    public OnlineTgwIp(@NonNull String ip, @NonNull String forNetWork, @NonNull String host) {
        this.host = host;

        // Checked before the CDN name, so a primary host is never marked CDN.
        if (OnlineTgwIpProvider.getPrimaryHost().equals(host)) {
            this.primary = true;
            this.cdn = false;
        } else if ("cdn.books.example".equals(this.host)) {
            primary = false;
            cdn = true;
            // Built at time T, the host expires at T plus 1,800,000 ms.
            this.expireTime = System.currentTimeMillis() + this.timeoutMillis;
        } else {
            this.expireTime = System.currentTimeMillis() + this.timeoutMillis;
        }
    }

    private boolean checkPrimary() {
        return primary;
    }

    private boolean isPlainValid() {
        // Excludes primary and CDN hosts, which the other two checks cover.
        return !primary && !cdn && System.currentTimeMillis() < this.expireTime;
    }

    private boolean isCdnValid() {
        return cdn && System.currentTimeMillis() < this.expireTime;
    }
    public String getHost() {
        return host;
    }

    public boolean isUsable() {
        return isCdnValid() || checkPrimary() || isPlainValid();
    }


    public boolean isPrimary() {
        return primary;
    }

    public boolean isCdn() {
        return cdn;
    }
}
