package com.xx.reader.api.plugin;

import java.io.Serializable;

/**
 * An online font the reader offers: its id (-1 is the system font), name, download size text,
 * statistics id and the url its file downloads from.
 */
public class OnlineFontInfo implements Serializable {
    private int id;
    private String name;
    private String size;
    private String did;
    private String pluginUrl;
    /** Url of the font's preview image, shown in the reader's font list. */
    private String icon;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getPluginUrl() {
        return pluginUrl;
    }

    public void setPluginUrl(String pluginUrl) {
        this.pluginUrl = pluginUrl;
    }
}
