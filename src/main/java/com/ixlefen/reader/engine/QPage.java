/*
 * Abstract base for a page that only stores two independent flags, dirty and locked; nothing in
 * this class reads them to change its own behaviour.
 */
package com.ixlefen.reader.engine;

/**
 * 一页的实例
 */
public abstract class QPage {
    private boolean dirty;
    private boolean locked;

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isLocked() {
        return locked;
    }
}
