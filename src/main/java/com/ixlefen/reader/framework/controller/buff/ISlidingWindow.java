/*
 * Declares a generic holder for a page buffer list together with an enabled flag.
 */
package com.ixlefen.reader.framework.controller.buff;

import androidx.annotation.NonNull;

import java.util.List;

public interface ISlidingWindow<T> {

    List<T> getPageBuff();

    void setPageBuff(@NonNull List<T> pageBuff);

    boolean isEnabled();

    void setEnabled(boolean enabled);
}
