/*
 * A line inserted among a page's text lines rather than taken from the book text. It carries the
 * flags that repaging and insertion read: whether it still awaits a rebreak, whether it inherits
 * layout from a measured line, and whether it ends a page. It also carries the insert action that
 * anchors it. Subclasses supply copyWithLine, which breakSpecialLine uses to make one copy per
 * wrapped sub-line, each pointing back to the unbroken line through origin. Hidden lines report
 * zero height and are not layer lines.
 */
package com.ixlefen.reader.engine.repage.insert;

import com.ixlefen.reader.engine.QTextLine;
import com.ixlefen.reader.engine.QTextPage;
import com.ixlefen.reader.engine.qtxt.QLineInfoTxt;
import com.ixlefen.reader.engine.repage.insert.type.InsertAction;

public abstract class QTextSpecialLineInfo extends QLineInfoTxt {

    /**
     * 是否有待断句
     */
    private boolean rebreakPending = false;
    private InsertAction insertAction;
    /**
     * By default a special line ends the page and inherits layout, unless a setter changes that.
     */
    private boolean endsPage = true;
    private boolean inFullScreen = false;
    private boolean inheritLayout = true;
    private boolean paragraphStart2 = false;
    private boolean hidden = false;
    private boolean repaged = false;

    /**
     * The line this one was broken from; a line built by the constructor points to itself.
     */
    private QTextSpecialLineInfo origin;

    public boolean forceBreak;

    public boolean keepWithNext;

    /**
     * 特殊行
     *
     * @param line            原始行
     * @param toBeReBreakLine 是否为待断行的特殊行
     */
    public QTextSpecialLineInfo(QTextLine line, boolean toBeReBreakLine) {
        // The chapter id starts at 0L through super; specialLine is set true and complete false,
        // and toBeReBreakLine sets the pending flag that the repage passes and registerAnchors
        // check before placing the line.
        super(line, 0L);
        this.specialLine = true;
        setComplete(false);
        rebreakPending = toBeReBreakLine;
        setTextLine(line);
        origin = this;
    }

    public boolean isParagraphStart2() {
        return paragraphStart2;
    }

    /**
     * 是否在页尾
     */
    public boolean isEndsPage() {
        return endsPage;
    }

    public void setRebreakPending(boolean rebreakPending) {
        this.rebreakPending = rebreakPending;
    }

    /** Marks the line as placed by a repage pass. */
    public void setInserted(boolean inserted) {
        // Writes the same flag that isRepaged reads.
        this.repaged = inserted;
    }

    public void clearRebreak() {
        rebreakPending = false;
    }

    public InsertAction getInsertAction() {
        return insertAction;
    }

    public QTextSpecialLineInfo getOrigin() {
        return origin;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isRebreakPending() {
        return rebreakPending;
    }

    public boolean isRepaged() {
        return repaged;
    }

    public boolean isInheritLayout() {
        return inheritLayout;
    }

    public void setParagraphStart(boolean paragraphStart2) {
        this.paragraphStart2 = paragraphStart2;
    }

    /**
     * @param endsPage 是否设置为页尾
     */
    public void setEndsPage(boolean endsPage) {
        this.endsPage = endsPage;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setInsertAction(InsertAction insertAction) {
        this.insertAction = insertAction;
    }

    public void setInFullScreen(boolean inFullScreen) {
        this.inFullScreen = inFullScreen;
    }

    public void setOrigin(QTextSpecialLineInfo origin) {
        this.origin = origin;
    }

    public void setInheritLayout(boolean inheritLayout) {
        this.inheritLayout = inheritLayout;
    }

    /**
     * Must return a new instance of the subclass holding the given text line; breakSpecialLine
     * calls it once for each wrapped line.
     */
    public abstract QTextSpecialLineInfo copyWithLine(QTextLine line);

    @Override
    public float getLineHeight() {
        // A hidden line takes no height in layout, so getLineHeightNonNull also gives zero for it.
        if (hidden) {
            return 0;
        }
        return super.getLineHeight();
    }

    @Override
    public float getLineHeightNonNull() {
        return getLineHeight();
    }

    @Override
    public boolean isLayerLine() {
        if (hidden) {
            return false;
        }
        return super.isLayerLine();
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        // Full screen is refused for a line still awaiting a rebreak; the exception comes after
        // the super call.
        super.setFullScreen(fullScreen);
        if (rebreakPending && fullScreen) {
            throw new RuntimeException("断句的特殊行,不支持全屏模式");
        }
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void onPageAttached(QTextPage page) {

    }

    public QTextLine getLine() {
        return getTextLine();
    }
}
