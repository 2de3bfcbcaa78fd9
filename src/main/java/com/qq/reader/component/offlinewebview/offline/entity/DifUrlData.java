/*
 * Holds a URL with an enabled flag; the flag can be changed after construction, but the URL
 * cannot.
 */
package com.qq.reader.component.offlinewebview.offline.entity;

public class DifUrlData {

    private String url;
    private boolean enabled;

    public DifUrlData(String url, boolean enabled) {
        this.url = url;
        this.enabled = enabled;
    }

    public String getUrl() {
        return url;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
