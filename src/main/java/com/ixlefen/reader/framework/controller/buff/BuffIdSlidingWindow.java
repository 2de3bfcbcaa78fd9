package com.ixlefen.reader.framework.controller.buff;

import androidx.annotation.NonNull;

import com.ixlefen.reader.framework.view.SuperEngineView;

import java.util.ArrayList;
import java.util.List;

/**
 * The buffer ids of the engine view that preloading may reach; the page adapter fills it.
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
