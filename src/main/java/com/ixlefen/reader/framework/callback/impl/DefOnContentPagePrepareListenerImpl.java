/*
 * Answers every page-prepare query with nothing: both layer methods build a new empty list on each
 * call, getLayer gives no view, and the three layer callbacks ignore their arguments.
 */
package com.ixlefen.reader.framework.callback.impl;

import android.view.View;
import android.widget.FrameLayout;

import com.ixlefen.reader.engine.QTextPage;
import com.ixlefen.reader.framework.callback.IOnContentPagePrepareListener;
import com.ixlefen.reader.framework.entity.reader.line.AbsLayerLineInfo;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import java.util.ArrayList;
import java.util.List;

/** Listener used when the app sets none: no floating views and no layer views. */
public class DefOnContentPagePrepareListenerImpl implements IOnContentPagePrepareListener {

    @Override
    public List<View> preparePreLayers(FrameLayout layout, ReadPageInfo<?> pageInfo) {
        // A fresh list per call, so a caller that adds views to it never changes the list handed
        // out for another page.
        return new ArrayList<>();
    }

    @Override
    public List<View> preparePostLayers(FrameLayout layout, ReadPageInfo<?> pageInfo) {
        return new ArrayList<>();
    }

    @Override
    public View getLayer(AbsLayerLineInfo lineInfo, QTextPage renderPage) {
        // Null is the interface's "no view" answer, so no layer line gets a view from this class.
        return null;
    }

    @Override
    public void onLayerShown(AbsLayerLineInfo lineInfo, View layer, QTextPage renderPage) {
    }

    @Override
    public void onLayerHidden(AbsLayerLineInfo lineInfo, View layer, QTextPage renderPage) {
    }

    @Override
    public void onLayerRecycled(AbsLayerLineInfo lineInfo, View layer) {
    }
}
