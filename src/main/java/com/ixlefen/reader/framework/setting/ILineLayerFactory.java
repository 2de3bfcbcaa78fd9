/*
 * Lets the host supply Views for layer lines. createLayerView may return null for a line.
 * onLayerBind and onLayerUnbind are called with a line, its view and the page, and onLayerRecycle
 * passes the line and view with no page. A nested listener receives the new YWReaderTheme when the
 * theme changes.
 */
package com.ixlefen.reader.framework.setting;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.QTextPage;
import com.ixlefen.reader.framework.entity.reader.line.AbsLayerLineInfo;
import com.ixlefen.reader.framework.theme.YWReaderTheme;

public interface ILineLayerFactory {
    @Nullable
    View createLayerView(@NonNull AbsLayerLineInfo layerLineInfo, @NonNull QTextPage qTextPage);

    void onLayerBind(@NonNull AbsLayerLineInfo layerLineInfo, @NonNull View view,
                     @NonNull QTextPage qTextPage);

    void onLayerUnbind(@NonNull AbsLayerLineInfo layerLineInfo, @NonNull View view, @NonNull QTextPage page);

    void onLayerRecycle(@NonNull AbsLayerLineInfo layerLineInfo, @NonNull View view);

    interface IOnThemeChangeListener {
        void onThemeChanged(YWReaderTheme theme);
    }
}
