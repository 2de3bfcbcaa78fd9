package com.cydanex.model;

/**
 * An installed plugin: its name, the uuid the plugin manager gave it, its version and APK path.
 */
public class PluginInfo {
    private final String name;
    private final String uuid;
    private final String versionCode;
    private final String path;

    public PluginInfo(String name, String uuid, String versionCode, String path) {
        this.name = name;
        this.uuid = uuid;
        this.versionCode = versionCode;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "PluginInfo{name='" + name + "', uuid='" + uuid + "', versionCode='" + versionCode + "', path='" + path + "'}";
    }
}
