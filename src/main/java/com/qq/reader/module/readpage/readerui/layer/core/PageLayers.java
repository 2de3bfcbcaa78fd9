package com.qq.reader.module.readpage.readerui.layer.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qq.reader.cservice.adv.AdvBannerView;
import com.qq.reader.readengine.kernel.ReaderEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * The layers of the reader's page, in drawing order, and the handler that hands messages to them
 * (each layer in turn until one takes it); it also holds the footer's ad banner and shows the pay
 * layer over a chapter.
 */
public class PageLayers {

    /** Message to the layers: show the pay layer (arg1 chapter index, arg2 reason, obj chapter uuid). */
    public static final int MSG_SHOW_PAY_LAYER = 1000514;

    private ReaderEngine chapterSource;
    private AdvBannerView advBannerView;
    private long payLayerChapterUuid = -1;
    private int payLayerChapterIndex = -1;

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

    /** The engine whose chapter the layers show. */
    public void setChapterSource(ReaderEngine engine) {
        this.chapterSource = engine;
    }

    /** The chapter (index from 1) of the page the layers are over. */
    public long getCurrentChapterId() {
        return chapterSource == null ? 0 : chapterSource.getChapterIndex();
    }

    public void setAdvBannerView(AdvBannerView advBannerView) {
        this.advBannerView = advBannerView;
    }

    public AdvBannerView getAdvBannerView() {
        return advBannerView;
    }

    /**
     * Shows the pay layer over a chapter: remembers the chapter and, with refresh, tells the layers
     * (MSG_SHOW_PAY_LAYER) so the one that draws it shows it.
     */
    public void showPayLayer(long chapterUuid, int chapterIndex, int reason, boolean refresh) {
        payLayerChapterUuid = chapterUuid;
        payLayerChapterIndex = chapterIndex;
        if (refresh) {
            handler.obtainMessage(MSG_SHOW_PAY_LAYER, chapterIndex, reason, chapterUuid).sendToTarget();
        }
    }

    public long getPayLayerChapterUuid() {
        return payLayerChapterUuid;
    }

    public int getPayLayerChapterIndex() {
        return payLayerChapterIndex;
    }

    /** Has every layer ready what it shows. */
    public void preload() {
        for (PageLayer layer : getLayers()) {
            layer.preload();
        }
    }
}
