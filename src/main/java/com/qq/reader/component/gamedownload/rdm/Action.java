/*
 * Immutable record of one download event: the apk's name and package, a progress value, an event
 * type code and an extra string, all set once in the constructor.
 */
package com.qq.reader.component.gamedownload.rdm;

/**
 * One download event reported through DLoadRDM: which apk, how far, what happened.
 */
public class Action {
    /**
     * Type codes 0 to 5, with ACTION_INSTALLED in the same numbering; the constructor checks type
     * against none of them.
     */
    public static final int TYPE_ADD = 0;
    public static final int TYPE_PREPARE = 1;
    public static final int TYPE_PAUSE = 2;
    public static final int TYPE_FAIL = 3;
    public static final int TYPE_FINISH = 4;
    public static final int ACTION_INSTALLED = 5;

    private final String name;
    private final String packageName;
    /**
     * Stored exactly as given, with no range check.
     */
    private final int progress;
    private final int type;
    private final String extra;

    public Action(String name, String packageName, int progress, int type, String extra) {
        this.name = name;
        this.packageName = packageName;
        this.progress = progress;
        this.type = type;
        this.extra = extra;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getProgress() {
        return progress;
    }

    public int getType() {
        return type;
    }

    public String getExtra() {
        return extra;
    }
}
