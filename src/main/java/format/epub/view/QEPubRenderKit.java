/*
 * Tracks the current text style while layout walks a paragraph's elements, and measures those
 * elements with the paint context set to that style. Style elements, style-close markers and
 * control elements switch the style through processElement. Each switch sets the font on the paint
 * again and, when the style object changes, drops the cached character and line heights. Text
 * metrics are built lazily and kept until resetMetrics or updateConfig. A style must be set, for
 * example with applyDefaultStyle, before heights or indents are requested.
 */
package format.epub.view;

import com.ixlefen.reader.engine.config.FormatRenderConfig;
import com.ixlefen.reader.engine.sdk.ReaderRunTime;
import com.ixlefen.reader.engine.utils.SysUtils;

import format.epub.common.text.model.ZLTextMetrics;
import format.epub.paint.ZLPaintContext;
import format.epub.view.style.ZLTextBaseStyle;
import format.epub.view.style.ZLTextExplicitlyDecoratedStyle;
import format.epub.view.style.ZLTextNGStyle;
import format.epub.view.style.ZLTextNGStyleDescription;

public class QEPubRenderKit {
    protected ZLPaintContext paintContext;
    /**
     * Cached for the current style; -1 means not yet computed.
     */
    private float cachedCharHeight = -1;
    private float cachedLineHeight = -1;
    private ZLTextStyle style;
    private ZLTextMetrics metrics;
    /**
     * Scratch buffer for hyphenated measuring; it grows when a longer piece is measured and never
     * shrinks.
     */
    private char[] buffer = new char[20];
    private final FormatRenderConfig renderConfig;

    public QEPubRenderKit(ZLPaintContext paintContext, FormatRenderConfig config) {
        this.paintContext = paintContext;
        this.renderConfig = config;
    }

    /**
     * 应用样式元素中显式声明的样式
     */
    private void applyStyleElement(ZLTextStyleElement styleElement) {
        setStyle(new ZLTextExplicitlyDecoratedStyle(
                ReaderRunTime.getInstance().getAppContext(),
                style,
                styleElement.entry,
                renderConfig.getReadSettingProvider()));
    }

    /**
     * 恢复基础样式
     */
    private void applyBaseStyle() {
        setStyle(style.base);
    }

    /**
     * 控制元素开始时应用对应样式，结束时恢复基础样式
     */
    void applyControlElement(ZLTextControlElement controlElement) {
        if (controlElement.isStart) {
            // Looks up the kind's description in the shared style collection and overwrites its
            // value option on every start element. It uses the base default when the base style is
            // on and the custom value otherwise, so every later user of that description sees the
            // change.
            ZLTextNGStyleDescription entry = renderConfig.getStyleCollection().getDescription(controlElement.kind);
            if (renderConfig.getReadSettingProvider().getCustomStyle().useBaseStyle()) {
                entry.valueOption.setValue(renderConfig.getStyleCollection().getBaseStyle().defaultOption.getValue());
            } else {
                entry.valueOption.setValue(renderConfig.getReadSettingProvider().getCustomStyle().getValue());
            }
            ZLTextHyperlink h = null;
            // Hyperlink control elements carry their link into the new style; other kinds pass
            // null.
            if (controlElement instanceof ZLTextHyperlinkControlElement) {
                ZLTextHyperlinkControlElement he = (ZLTextHyperlinkControlElement) controlElement;
                h = he.hyperlink;
            }
            if (entry != null) {
                setStyle(new ZLTextNGStyle(ReaderRunTime.getInstance().getAppContext(), style, entry, h));
            }
        } else {
            // An end element returns to the base of the current style.
            setStyle(style.base);
        }
    }

    /**
     * 根据元素类型切换当前样式
     */
    void processElement(ZLTextElement element) {
        if (element == ZLTextElementConst.STYLE_CLOSE || element == ZLTextElementConst.STYLE_END) {
            applyBaseStyle();
        } else if (element instanceof ZLTextStyleElement) {
            applyStyleElement((ZLTextStyleElement) element);
        } else if (element instanceof ZLTextControlElement) {
            applyControlElement((ZLTextControlElement) element);
        }
    }

    void processRange(ZLTextParagraphCursor paragraphCursor, int start, int end) {
        // Applies each element from start up to, but not including, end; the loop tests only for
        // equality, so start must not exceed end.
        for (; start != end; ++start) {
            processElement(paragraphCursor.getElement(start));
        }
    }

    public ZLPaintContext getPaintContext() {
        return paintContext;
    }

    final float getElementLeft(ZLTextElement element) {
        // Only words and images get the paint's horizontal padding; other elements get none.
        return element instanceof ZLTextWord || element instanceof ZLTextImageElement
                ? paintContext.getLeftPadding() : 0;
    }

    final float getElementRight(ZLTextElement element) {
        return element instanceof ZLTextWord || element instanceof ZLTextImageElement
                ? paintContext.getRightPadding() : 0;
    }

    final float getElementWidth(ZLTextElement element) {
        // Returns a vertical size: the character height for words and for control elements of kind
        // 39, the scaled image height for images, and 0 otherwise.
        if (element instanceof ZLTextWord) {
            return getCharHeight();
        } else if (element instanceof ZLTextImageElement) {
            ZLTextImageElement imageElement = (ZLTextImageElement) element;
            return paintContext.getImageHeight(imageElement, getTextMetrics(), getImageScaling(imageElement));
        } else if (element instanceof ZLTextControlElement
                && ((ZLTextControlElement) element).kind == 39) {
            return getCharHeight();
        }
        return 0;
    }

    final float getElementHeight(ZLTextElement element) {
        if (element instanceof ZLTextWord) {
            // Words use the full line height and images their scaled height.
            return getLineHeight();
        } else if (element instanceof ZLTextImageElement) {
            ZLTextImageElement imageElement = (ZLTextImageElement) element;
            return paintContext.getImageHeight(imageElement, getTextMetrics(), getImageScaling(imageElement));
        }
        return 0;
    }

    /**
     * Advance width of an element, measured from startIndex within a word. An indent uses the
     * current style's first-line indent. A fixed space is the paint's space width times its
     * length, so length 3 with space width 8 gives 24.
     */
    public final float measureElement(ZLTextElement element, int startIndex) {
        if (element instanceof ZLTextWord) {
            return measureWord((ZLTextWord) element, startIndex);
        } else if (element instanceof ZLTextImageElement) {
            ZLTextImageElement imageElement = (ZLTextImageElement) element;
            return paintContext.getImageWidth(imageElement, getTextMetrics(), getImageScaling(imageElement), getStyle());
        } else if (element == ZLTextElementConst.INDENT) {
            return style.getFirstLineIndent(getTextMetrics());
        } else if (element instanceof ZLTextFixedHSpaceElement) {
            return paintContext.getSpaceWidth() * ((ZLTextFixedHSpaceElement) element).length;
        } else {
            return 0;
        }
    }

    final ZLTextStyle getStyle() {
        return style;
    }

    public float getBaseLineHeight() {
        // Uses the base style's line spacing whatever the current style is; for example, string
        // height 30 at 150 percent gives 45.
        return paintContext.getStringHeight() * renderConfig.getStyleCollection().getBaseStyle().getLineSpacePercent() / 100.0F;
    }

    final float getCharHeight() {
        if (cachedCharHeight == -1) {
            try {
                ZLTextStyle currentStyle = this.style;
                // String height scaled by the style's line-space percent, plus its vertical shift;
                // for example, 30 at 120 percent with no shift gives 36.
                cachedCharHeight = paintContext.getStringHeight() * currentStyle.getLineSpacePercent() / 100.0F + currentStyle.getVerticalShift(getTextMetrics());
            } catch (Exception e) {
                // If that throws, the plain string height is cached instead; with no paint context
                // the value stays -1 and is tried again on the next call.
                if (paintContext != null) {
                    cachedCharHeight = paintContext.getStringHeight();
                }
            }
        }
        return cachedCharHeight;
    }

    private final float getLineHeight() {
        if (cachedLineHeight == -1) {
            ZLTextStyle currentStyle = this.style;
            // Same formula as the character height but based on the font's line height; the
            // difference between the two is the descent reported below.
            cachedLineHeight = paintContext.getFontLineHeight() * currentStyle.getLineSpacePercent() / 100.0F + currentStyle.getVerticalShift(getTextMetrics());
        }
        return cachedLineHeight;
    }

    /**
     * 获取字符宽度
     */
    final float measureWord(ZLTextWord word, int start) {
        // Start 0 lets the word use its own measurement; otherwise the characters from start to
        // the word's end are measured.
        return start == 0
                ? word.measureWidth(this.paintContext)
                : this.paintContext.getStringWidth(word.chars, word.offset + start, word.length - start);
    }

    final float measureWordPart(ZLTextWord textWord, int start, int end, boolean withHyphen) {
        char[] data;
        int len;
        // End -1 means up to the word's end; any other end is taken as a character count from
        // start.
        if (end == -1) {
            if (start == 0) {
                return textWord.measureWidth(this.paintContext);
            }
            len = textWord.length - start;
        } else {
            len = end;
        }
        if (!withHyphen) {
            return this.paintContext.getStringWidth(textWord.chars, textWord.offset + start, len);
        }
        // With a hyphen, len grows by one for the '-', the characters are copied into the scratch
        // buffer and the whole piece is measured. For example, start 2 and end 3 measure three
        // characters plus '-'.
        data = this.buffer;
        if (++len > data.length) {
            data = new char[len];
            this.buffer = data;
        }

        System.arraycopy(textWord.chars, textWord.offset + start, data, 0, len - 1);
        data[len - 1] = '-';

        return this.paintContext.getStringWidth(data, 0, len);
    }

    public boolean isControlElement(ZLTextElement element) {
        // Matches exactly the elements that processElement switches style on.
        return element == ZLTextElementConst.STYLE_CLOSE
                || element == ZLTextElementConst.STYLE_END
                || element instanceof ZLTextStyleElement
                || element instanceof ZLTextControlElement;
    }

    public ZLTextMetrics getTextMetrics() {
        if (metrics == null) {
            ZLTextBaseStyle baseStyle = renderConfig.getStyleCollection().getBaseStyle();
            // Built once from screen density, the paint width less both margins, the paint height
            // and the base font size; a later size change needs resetMetrics first.
            metrics = new ZLTextMetrics(
                    SysUtils.getDensityDpi(ReaderRunTime.getInstance().getAppContext()),
                    paintContext.getWidth() - paintContext.getLeftMargin() - paintContext.getRightMargin(),
                    paintContext.getHeight(), baseStyle.getDefaultFontSize());
        }
        return metrics;
    }

    public void resetMetrics() {
        metrics = null;
        cachedCharHeight = -1;
        cachedLineHeight = -1;
    }

    final void applyDefaultStyle() {
        // Pushes the reader's font size into the shared base style before making that style
        // current.
        renderConfig.getStyleCollection().getBaseStyle().fontSizeOption.setIntValue(((int) renderConfig.getReadSettingProvider().getFontSize()));
        setStyle(renderConfig.getStyleCollection().getBaseStyle());
    }

    public void setStyle(ZLTextStyle textStyle) {
        // The caches are dropped only when the style object changes, but the font is always set
        // again, which refreshStyle relies on.
        if (style != textStyle) {
            style = textStyle;
            cachedCharHeight = -1;
            cachedLineHeight = -1;
        }
        paintContext.setFont(
                textStyle.getFontFamily(),
                textStyle.getFontSize(getTextMetrics()),
                textStyle.isBold(),
                textStyle.isItalic(),
                textStyle.isUnderlined(),
                textStyle.isStrikeThrough(),
                textStyle.getFontEffect()
        );
    }

    public static ZLPaintContext.ScalingType getImageScaling(final ZLTextImageElement imageElement) {
        ZLPaintContext.ScalingType actualScaling = ZLPaintContext.ScalingType.FitMaximum;
        // The first match wins: full screen, then any CSS size or both dimensions fixed, then an
        // image not fitted to maximum; all other images fit to maximum.
        if (imageElement.isFullScreen) {
            actualScaling = ZLPaintContext.ScalingType.FULLSCREEN;
        } else if (imageElement.cssWidth != null || imageElement.cssHeight != null || imageElement.isWidthFixed() && imageElement.isHeightFixed()) {
            actualScaling = ZLPaintContext.ScalingType.SCALEWIDTH;
        } else if (!imageElement.fitToMaximum) {
            actualScaling = ZLPaintContext.ScalingType.IntegerCoefficient;
        }
        return actualScaling;
    }


    // The names QEPubFormatter measures and styles with.
    public ZLTextMetrics getMetrics() {
        return getTextMetrics();
    }

    void applyStyleChanges(ZLTextParagraphCursor paragraphCursor, int start, int end) {
        processRange(paragraphCursor, start, end);
    }

    void applyStyleChange(ZLTextElement element) {
        processElement(element);
    }

    boolean isStyleChange(ZLTextElement element) {
        return isControlElement(element);
    }

    final float getElementWidth(ZLTextElement element, int charIndex) {
        return measureElement(element, charIndex);
    }

    final float getWordWidth(ZLTextWord word, int start, int end, boolean withHyphen) {
        return measureWordPart(word, start, end, withHyphen);
    }

    /** Drops the cached heights and sets the current style on the paint again. */
    void refreshStyle() {
        cachedCharHeight = -1;
        cachedLineHeight = -1;
        setStyle(style);
    }

    /** The part of a word's line height below its characters; 0 for other elements. */
    final float getElementDescent(ZLTextElement element) {
        // For example, a line height of 40 and a character height of 36 leave 4.
        return element instanceof ZLTextWord ? getLineHeight() - getCharHeight() : 0;
    }

    /** How far an element reaches above its line's baseline. */
    final float getElementTopShift(ZLTextElement element) {
        return getElementWidth(element);
    }

    /** How far an element reaches below its line's baseline. */
    final float getElementBottomShift(ZLTextElement element) {
        return getElementDescent(element);
    }

    /** An empty paragraph takes one line of the current style. */
    final float getEmptyLineHeight() {
        return getLineHeight();
    }

    /** The page config changed: measures are taken again. */
    public void updateConfig() {
        resetMetrics();
    }
}
