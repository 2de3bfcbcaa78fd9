package com.qq.reader.module.bookshelf.observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the shelf's observers (the title bar, the sub dialog's select-all and bottom bar) when a
 * node is checked or unchecked, when the selection is cleared and when edit mode starts or ends.
 */
public class QRObservable {

    private final List<QRObserver> observers = new ArrayList<>();

    public void registerObserver(QRObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(QRObserver observer) {
        observers.remove(observer);
    }

    public boolean isRegistered(QRObserver observer) {
        return observers.contains(observer);
    }

    /** One node was checked (true) or unchecked (false). */
    public void notifyCheckedChanged(boolean checked) {
        for (QRObserver observer : new ArrayList<>(observers)) {
            observer.onSelectionChanged(checked);
        }
    }

    /** Every check was dropped at once: observers reset their counts. */
    public void notifyCheckedCleared() {
        for (QRObserver observer : new ArrayList<>(observers)) {
            observer.onDismiss();
        }
    }

    /** Edit mode started or ended: the bottom operate bar shows or hides with it. */
    public void notifyEditModeChanged(boolean editMode) {
        for (QRObserver observer : new ArrayList<>(observers)) {
            observer.onVisibilityChanged(editMode);
        }
    }
}
