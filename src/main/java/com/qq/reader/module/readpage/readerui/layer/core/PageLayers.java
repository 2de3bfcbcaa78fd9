package com.qq.reader.module.readpage.readerui.layer.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The layers of the reader's page, in drawing order, and the handler that hands messages to them
 * (each layer in turn until one takes it).
 */
public class PageLayers {

    private final List<PageLayer> layers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            for (PageLayer layer : getLayers()) {
                if (layer.handleMessage(msg)) {
                    return true;
                }
            }
            return false;
        }
    });

    public synchronized void add(PageLayer layer) {
        if (layer != null && !layers.contains(layer)) {
            layers.add(layer);
        }
    }

    public synchronized void remove(PageLayer layer) {
        layers.remove(layer);
    }

    /** A copy of the layers, to go through while layers change. */
    public synchronized List<PageLayer> getLayers() {
        return new ArrayList<>(layers);
    }

    public synchronized void clear() {
        layers.clear();
    }

    /** The handler of the layers' messages. */
    public Handler getHandler() {
        return handler;
    }

    /** Same as {@link #getHandler()}. */
    public Handler getLayerHandler() {
        return handler;
    }

    /** Has every layer ready what it shows. */
    public void preload() {
        for (PageLayer layer : getLayers()) {
            layer.preload();
        }
    }
}
