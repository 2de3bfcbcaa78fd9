/*
 * Base for fixed server pages that keep a statistics flag. setStatFlag stores the flag and then
 * calls onStatFlagChanged, and both that hook and onStatEvent do nothing unless a subclass
 * overrides them.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.page.NativeFixedServerPage;

public abstract class NativeStatServerPage extends NativeFixedServerPage {
    private boolean statFlag = false;

    protected void onStatFlagChanged(boolean flag) {
    }

    public boolean getStatFlag() {
        return this.statFlag;
    }

    public void setStatFlag(boolean flag) {
        this.statFlag = flag;
        onStatFlagChanged(flag);
    }

    public void onStatEvent(int dataType, int statEventType) {
    }

    public NativeStatServerPage(Bundle objData) {
        super(objData);
    }
}
