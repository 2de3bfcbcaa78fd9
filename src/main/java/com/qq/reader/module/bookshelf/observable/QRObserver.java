/*
 * Base callback with three no-op hooks, so subclasses override only what they need.
 */
package com.qq.reader.module.bookshelf.observable;

public abstract class QRObserver {
    public void onSelectionChanged(boolean isCheckAll) {}

    public void onVisibilityChanged(boolean visible) {}

    public void onDismiss() {}
}
