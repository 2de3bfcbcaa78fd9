package com.ixlefen.reader.framework.callback;

import android.view.View;
import android.widget.FrameLayout;

import com.ixlefen.reader.engine.QTextPage;
import com.ixlefen.reader.framework.entity.reader.line.AbsLayerLineInfo;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import java.util.List;

/** Supplies the views laid over a content page: floating views and the views of layer lines. */
public interface IOnContentPagePrepareListener {

    /** Views added above the page before its layer lines. */
    List<View> preparePreLayers(FrameLayout layout, ReadPageInfo<?> pageInfo);

    /** Views added above the page after its layer lines. */
    List<View> preparePostLayers(FrameLayout layout, ReadPageInfo<?> pageInfo);

    /** The view of a layer line, or null for none. */
    View getLayer(AbsLayerLineInfo lineInfo, QTextPage renderPage);

    void onLayerShown(AbsLayerLineInfo lineInfo, View layer, QTextPage renderPage);

    void onLayerHidden(AbsLayerLineInfo lineInfo, View layer, QTextPage renderPage);

    /** The layer view left the page and may be reused. */
    void onLayerRecycled(AbsLayerLineInfo lineInfo, View layer);
}
