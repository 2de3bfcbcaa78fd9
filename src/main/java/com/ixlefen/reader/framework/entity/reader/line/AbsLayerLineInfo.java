package com.ixlefen.reader.framework.entity.reader.line;

import android.content.Context;
import android.view.View;

import com.ixlefen.reader.engine.QTextLine;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;

public abstract class AbsLayerLineInfo extends QTextSpecialLineInfo {

    /**
     * Every instance is flagged as a layer line; subclasses build the View that displays it.
     */
    public AbsLayerLineInfo(QTextLine qTextLine) {
        super(qTextLine, false);
        this.layerLine = true;
    }

    public abstract View createView(Context context);

    /** Layer views are pooled by this type, the line type of the layer line. */
    public int getLayerType() {
        return getLineType();
    }
}
