package com.qq.reader.module.readpage;

import com.qq.reader.module.readpage.readerui.layer.core.PageLayer;

/**
 * Makes the parts of the reading page that are shared by every book the reader opens: the page's renderer
 * layer, made on first use and kept.
 */
public final class ReadPageFactory {

    private static PageLayer renderer;

    private ReadPageFactory() {
    }

    public static synchronized PageLayer getRenderer() {
        if (renderer == null) {
            renderer = new ReadPageRenderer();
        }
        return renderer;
    }
}
