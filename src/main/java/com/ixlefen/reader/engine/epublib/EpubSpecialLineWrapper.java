/*
 * Wraps an EPUB line so that it carries a special-line record. The base line is copied through the
 * parent constructor, and the special and layer flags are copied from the record. Line height,
 * kind and text line are answered from the record instead of the base line.
 */
package com.ixlefen.reader.engine.epublib;

import com.ixlefen.reader.engine.QTextLine;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;
import com.ixlefen.reader.engine.repage.insert.SpecialLineInfoWrapper;

import format.epub.view.ZLTextLineInfo;

public class EpubSpecialLineWrapper extends ZLTextLineInfo implements SpecialLineInfoWrapper {

    private final QTextSpecialLineInfo specialLineInfo;

    public EpubSpecialLineWrapper(QTextSpecialLineInfo spi, ZLTextLineInfo zlli) {
        super(zlli);
        // The flags are copied once, so later changes to the record do not reach them.
        specialLine = spi.isSpecialLine();
        layerLine = spi.isLayerLine();
        specialLineInfo = spi;
    }

    @Override
    public QTextSpecialLineInfo getSpecialLineInfo() {
        return specialLineInfo;
    }

    @Override
    public float getLineHeight(){
        return specialLineInfo.getLineHeight();
    }
    @Override
    public float getLineHeightNonNull() {
        return specialLineInfo.getLineHeightNonNull();
    }

    @Override
    public String getLineKind() {
        return specialLineInfo.getLineKind();
    }

    @Override
    public QTextLine getTextLine() {
        return specialLineInfo.getTextLine();
    }
}
