package com.ixlefen.reader.framework.controller.buff;

import androidx.annotation.NonNull;

import com.ixlefen.reader.framework.manager.IChapterManager;
import com.ixlefen.reader.framework.view.SuperEngineView;

import java.util.ArrayList;
import java.util.List;

/**
 * The buffer ids of the engine view that preloading may reach: the ids given (those on screen) and the engine view's
 * neighbours of them, the one before the first and the one after the last; the page adapter drops buffers outside it.
 */
public class BuffIdSlidingWindow implements ISlidingWindow<Long> {
    private final SuperEngineView engineView;
    private List<Long> pageBuff = new ArrayList<>();
    private boolean enabled;

    public BuffIdSlidingWindow(SuperEngineView engineView) {
        this.engineView = engineView;
    }

    @Override
    public List<Long> getPageBuff() {
        return pageBuff;
    }

    @Override
    public void setPageBuff(@NonNull List<Long> pageBuff) {
        this.pageBuff = new ArrayList<>(pageBuff);
        if (!pageBuff.isEmpty()) {
            addNeighbour(0, engineView.mapToPageIndex(pageBuff.get(0)));
            addNeighbour(this.pageBuff.size(), engineView.mapToBufferId(pageBuff.get(pageBuff.size() - 1)));
        }
    }

    private void addNeighbour(int index, long buffId) {
        if (buffId != IChapterManager.NO_CHAPTER_ID && !pageBuff.contains(buffId)) {
            pageBuff.add(index, buffId);
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
