// Stand-in for libpag (PAG animation renderer, org.libpag): the renderer is not rebuilt; nothing is drawn.
package org.libpag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Holds a composition and runs the listener calls of a play; with no renderer a play ends at once. */
public class PAGView extends View {
    public interface PAGViewListener {
        void onAnimationStart(PAGView view);
        void onAnimationEnd(PAGView view);
        void onAnimationCancel(PAGView view);
        void onAnimationRepeat(PAGView view);
    }

    public interface PAGFlushListener {
        void onFlush();
    }

    private final List<PAGViewListener> listeners = new ArrayList<>();
    private final List<PAGFlushListener> flushListeners = new ArrayList<>();
    private PAGComposition composition;
    private String filePath;
    private int repeatCount = 1;
    private double progress;
    private int scaleMode;
    private boolean playing;

    public PAGView(Context context) { super(context); }
    public PAGView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setComposition(PAGComposition composition) {
        this.composition = composition;
        this.filePath = composition instanceof PAGFile ? ((PAGFile) composition).path() : null;
        progress = 0;
    }

    public PAGComposition getComposition() { return composition; }
    public boolean setPath(String path) {
        PAGFile file = PAGFile.Load(path);
        setComposition(file);
        filePath = path;
        return file != null;
    }

    /**
     * The count is stored but never read: a play here ends after one pass, and onAnimationRepeat
     * is never called. In libpag a count of 0 or less repeats without end.
     */
    public void setRepeatCount(int repeatCount) { this.repeatCount = repeatCount; }
    public void setProgress(double progress) { this.progress = Math.max(0, Math.min(1, progress)); }
    public double getProgress() { return progress; }
    public void setScaleMode(int scaleMode) { this.scaleMode = scaleMode; }
    public boolean isPlaying() { return playing; }

    /** The current frame; no frame is rendered, so there is none. */
    public android.graphics.Bitmap getBitmap() { return null; }

    public void play() {
        if (playing) return;
        playing = true;
        for (PAGViewListener l : new ArrayList<>(listeners)) l.onAnimationStart(this);
        post(() -> {
            if (!playing) return;
            playing = false;
            progress = 1;
            flush();
            for (PAGViewListener l : new ArrayList<>(listeners)) l.onAnimationEnd(this);
        });
    }

    public void stop() {
        if (!playing) return;
        playing = false;
        for (PAGViewListener l : new ArrayList<>(listeners)) l.onAnimationCancel(this);
    }

    /**
     * This always returns false because no frame is drawn, whereas libpag's flush renders the
     * current frame and reports whether it changed.
     */
    public boolean flush() {
        for (PAGFlushListener l : new ArrayList<>(flushListeners)) l.onFlush();
        return false;
    }

    public void addListener(PAGViewListener listener) { if (listener != null) listeners.add(listener); }
    public void addPAGFlushListener(PAGFlushListener listener) { if (listener != null) flushListeners.add(listener); }
}
