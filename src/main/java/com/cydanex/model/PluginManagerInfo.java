/*
 * Holds one stored plugin-manager APK's name, path and version as strings fixed in the
 * constructor, with a toString that prints all three.
 */
package com.cydanex.model;

/**
 * A plugin-manager APK stored on the device: its name, path and version.
 */
public class PluginManagerInfo {
    private final String name;
    private final String path;
    private final String versionCode;

    public PluginManagerInfo(String name, String path, String versionCode) {
        this.name = name;
        this.path = path;
        this.versionCode = versionCode;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getVersionCode() {
        return versionCode;
    }

    @Override
    public String toString() {
        // Fields are printed as given, so a null field shows inside its quotes, e.g. path='null'.
        return "PluginManagerInfo{name='" + name + "', path='" + path + "', versionCode='" + versionCode + "'}";
    }
}
