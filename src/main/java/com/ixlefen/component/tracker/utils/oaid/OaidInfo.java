/*
 * Holds the OAID, VAID and AAID strings. Each starts empty and its setter ignores null, so the
 * fields never become null.
 */
package com.ixlefen.component.tracker.utils.oaid;

import androidx.annotation.NonNull;

public class OaidInfo {

    @NonNull
    private String oaid = "";
    @NonNull
    private String aaid = "";
    @NonNull
    private String vaid = "";

    @NonNull
    public String getOaid() {
        return oaid;
    }

    public void setAaid(String aaid) {
        if (aaid != null) {
            this.aaid = aaid;
        }
    }

    public void setOaid(String oaid) {
        if (oaid != null) {
            this.oaid = oaid;
        }
    }

    public void setVaid(String vaid) {
        if (vaid != null) {
            this.vaid = vaid;
        }
    }

}
