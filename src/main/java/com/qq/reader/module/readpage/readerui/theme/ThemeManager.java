package com.qq.reader.module.readpage.readerui.theme;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The read page's theme: its named colours come from the process-wide theme
 * ({@link com.qq.reader.module.readerui.theme.ThemeManager}), and the views that follow it listen here.
 * Listeners are held weakly, so a view that is gone drops out by itself.
 */
public final class ThemeManager {

    /** Ui change type: the theme changed. */
    public static final int TYPE_THEME_CHANGED = 1;

    private static volatile ThemeManager instance;

    private final LinkedList<WeakReference<ReaderUiListener>> listeners = new LinkedList<>();

    private State state = new State(0);

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    public synchronized void addListener(@Nullable ReaderUiListener listener) {
        if (listener != null) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * @param colorName theme colour name, e.g. "THEME_COLOR_PRIMARY"
     * @param alpha     multiplier of the colour's alpha
     */
    public int getThemeColor(String colorName, float alpha) {
        return com.qq.reader.module.readerui.theme.ThemeManager.getInstance().getThemeColorScaled(colorName, alpha);
    }

    public State getState() {
        return state;
    }

    /** Stores the new theme state and tells every live listener (type {@link #TYPE_THEME_CHANGED}). */
    public void setState(State newState) {
        state = newState;
        notifyUiChanged(TYPE_THEME_CHANGED, newState);
    }

    public void notifyUiChanged(int type, State data) {
        LinkedList<ReaderUiListener> alive = new LinkedList<>();
        synchronized (this) {
            Iterator<WeakReference<ReaderUiListener>> it = listeners.iterator();
            while (it.hasNext()) {
                ReaderUiListener l = it.next().get();
                if (l == null) {
                    it.remove();
                } else {
                    alive.add(l);
                }
            }
        }
        for (ReaderUiListener l : alive) {
            l.onUiChanged(type, data);
        }
    }

    /** The theme in use: its id (0 is the default day theme). */
    public static final class State {
        public final int themeId;

        public State(int themeId) {
            this.themeId = themeId;
        }
    }
}
