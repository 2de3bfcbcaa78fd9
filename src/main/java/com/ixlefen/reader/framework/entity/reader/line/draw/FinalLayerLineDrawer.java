/*
 * Line drawer that draws nothing: the class and draw4 are both final and draw4 is empty, so any
 * line handed to it leaves the canvas untouched.
 */
package com.ixlefen.reader.framework.entity.reader.line.draw;

import android.graphics.Canvas;

import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.QTextPage;

import format.txt.draw.textline.linedraw.BaseLineDrawer;

public final class FinalLayerLineDrawer extends BaseLineDrawer {

    @Override
    public final void draw4(Canvas canvas, QTextLineInfo line, QTextPage page, int x, int y) {
        // nothing to do
    }

    protected FinalLayerLineDrawer() {
        super(null);
    }
}
