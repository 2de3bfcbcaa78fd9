package com.qq.reader.utils.reply;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the comment pages that stay open behind a reply page that its replies changed (a reply was
 * sent), so they can show the new counts.
 */
public class EventManager {

    /** A page that shows reply counts. */
    public interface OnChangedListener {
        void onChanged();
    }

    private static final EventManager INSTANCE = new EventManager();
    private final CopyOnWriteArrayList<OnChangedListener> listeners = new CopyOnWriteArrayList<>();

    public static EventManager getInstance() {
        return INSTANCE;
    }

    public void addListener(OnChangedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnChangedListener listener) {
        listeners.remove(listener);
    }

    public void notifyChanged() {
        for (OnChangedListener listener : listeners) {
            listener.onChanged();
        }
    }
}
