/*
 * Holds one settings entry: type, title, value, flags, option labels, and the enabled and
 * checkable switches. Each constructor chains to the seven-argument one, which sets every field.
 * The shorter forms leave options null and checkable and enabled false, and the one-argument form
 * also sets title to null and value and flags to -1.
 */
package com.xx.reader.setting;

/**
 * 设置项的数据
 */
class SettingInfo {

    private String title;

    private int type;

    private int index;

    private int value;

    private String[] options;

    private boolean enabled, checkable;

    private int flags = 0;

    public SettingInfo(int sType) {
        this(sType, null, -1, -1);
    }

    public int getValue() {
        return value;
    }

    public int getFlags() {
        return flags;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public SettingInfo(int type, String title, int value, int flags) {
        this(type, title, value, false, flags);
    }

    public SettingInfo(int type, String title, int value, boolean checkable, int flags) {
        this(type, title, value, checkable, null, false, flags);
    }

    public SettingInfo(int type, String title, int value, boolean checkable,
                       String[] options, boolean enabled, int flags) {
        this.type = type;
        // Every constructor sets index to -1, and nothing here changes it.
        this.index = -1;
        this.value = value;
        this.title = title;
        this.checkable = checkable;
        this.options = options;
        this.enabled = enabled;
        this.flags = flags;

    }
}
