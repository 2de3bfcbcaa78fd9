/*
 * Renders one laid-out epub page onto a canvas. The config's layout provider gives the page size
 * and margins, which are pushed into the paint context before each draw. The text colour is chosen
 * once per draw. Each word area sets the font from its style, using text metrics that are rebuilt
 * when the page size changes. Images are fetched at their area size and drawn into that area.
 * Exceptions during drawing are logged, and the canvas state is always restored.
 */
package format.epub.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.ixlefen.reader.engine.common.ILayoutParamsProvider;
import com.ixlefen.reader.engine.common.IReadSettingProvider;
import com.ixlefen.reader.engine.config.FormatRenderConfig;
import com.ixlefen.reader.engine.epublib.EpubSpecialLineWrapper;
import com.ixlefen.reader.engine.epublib.QEPubPage;
import com.ixlefen.reader.engine.log.ReadLog;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;
import com.ixlefen.reader.engine.sdk.ReaderRunTime;

import format.epub.common.text.model.ZLTextMetrics;
import format.epub.paint.ZLAndroidPaintContext;
import format.epub.view.ZLTextElement;
import format.epub.view.ZLTextElementArea;
import format.epub.view.ZLTextImageElement;
import format.epub.view.ZLTextLineInfo;
import format.epub.view.ZLTextStyle;
import format.epub.view.ZLTextWord;
import format.epub.view.style.ZLTextDecoratedStyle;
import format.txt.draw.textline.linedraw.ILineDrawer;

import java.util.List;
import java.util.Map;

/**
 * Draws a page that QEPubFormatter laid out: the decorated boxes (backgrounds and borders) first,
 * then each line's element areas (words in their style's font, images scaled into their area),
 * and special lines through the line drawer of their line type, as the TXT render does. Areas are
 * laid out from the top of the text area, so the page is drawn below the top margin.
 */
public class EPubRender {

    /**
     * Line drawers keyed by line type, used for special lines and for the text colour.
     */
    private final Map<Integer, ILineDrawer> lineDrawers;
    private final FormatRenderConfig config;
    private final ZLAndroidPaintContext paintContext;
    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF imageRect = new RectF();
    /**
     * Cached text metrics and the paint-context size they were built for.
     */
    private ZLTextMetrics metrics;
    private int metricsWidth;
    private int metricsHeight;

    public EPubRender(Map<Integer, ILineDrawer> lineDrawers, FormatRenderConfig config) {
        this.lineDrawers = lineDrawers;
        this.config = config;
        this.paintContext = new ZLAndroidPaintContext(ReaderRunTime.getInstance().getAppContext(), config);
    }

    /** A render draws with the config it was made for; another config needs a new render. */
    public boolean isConfigChanged(FormatRenderConfig config) {
        // Compares by reference, so an equal but distinct config object still counts as changed.
        return this.config != config;
    }

    public void draw(Canvas canvas, QEPubPage page, RenderParam param) {
        ILayoutParamsProvider layout = config.getLayoutParamsProvider();
        int pageWidth = layout.getWidth();
        int pageHeight = layout.getHeight();
        // The text area is the page less its margins. The scrollbar width is 0, so getWidth
        // returns the full page width.
        paintContext.setViewSize(pageWidth - layout.getMarginLeft() - layout.getMarginRight(),
                pageHeight - layout.getMarginTop() - layout.getMarginBottom(), 0,
                pageWidth, pageHeight, layout.getMarginLeft(), layout.getMarginRight());
        TextPaint paint = paintContext.getPaint();
        paint.setColor(textColor());
        paint.setAntiAlias(true);

        canvas.save();
        // Moves the origin so that area coordinates, measured from the top of the text area, land
        // below the top margin, shifted by the page's own offsets.
        canvas.translate(page.getXOffset(), layout.getMarginTop() + page.getYOffset());
        try {
            // Decorations are drawn before the lines, so text and images sit on top of backgrounds
            // and borders.
            for (ZLTextDecoratedStyle style : page.getDecoratedStyles()) {
                style.drawDecoration(canvas, pageWidth, pageHeight, 0, 0, layout.getMarginBottom(), 0, 0);
            }
            List<ZLTextLineInfo> lines = page.getLineInfos();
            for (ZLTextLineInfo line : lines) {
                if (line instanceof EpubSpecialLineWrapper) {
                    drawSpecialLine(canvas, ((EpubSpecialLineWrapper) line).getSpecialLineInfo(), page, pageWidth, pageHeight);
                } else {
                    for (ZLTextElementArea area : line.getElementAreas()) {
                        drawArea(canvas, area, paint);
                    }
                }
            }
        } catch (Exception e) {
            // An exception stops the rest of the page from drawing and is only logged.
            ReadLog.logThrowable(e);
        } finally {
            // Restored in finally so the translation does not carry over into later drawing on the
            // same canvas.
            canvas.restore();
        }
    }

    private void drawSpecialLine(Canvas canvas, QTextSpecialLineInfo lineInfo, QEPubPage page, int pageWidth, int pageHeight) {
        if (lineInfo == null || lineInfo.isHidden() || lineDrawers == null) {
            return;
        }
        ILineDrawer drawer = lineDrawers.get(lineInfo.getTextLine().getLineType());
        if (drawer != null) {
            // The reader settings are set as the drawer's interceptor before every draw.
            drawer.setLineInterceptor(config.getReadSettingProvider());
            drawer.draw4(canvas, lineInfo, page, pageWidth, pageHeight);
        }
    }

    private void drawArea(Canvas canvas, ZLTextElementArea area, TextPaint paint) {
        ZLTextElement element = area.getElement();
        if (element instanceof ZLTextWord) {
            ZLTextWord word = (ZLTextWord) element;
            applyStyle(area.style);
            // A line-tail area holds the head of its word; any other word area holds the word from
            // its start char to the end.
            int length = area.length > 0 && area.length <= word.length ? area.length : word.length;
            // For a 10-char word in an area of length 4, area type 1 draws chars 0–3 and any other
            // type draws chars 6–9. A length of 0, or one over 10, draws all 10 chars.
            int start = area.getAreaType() == 1 ? 0 : word.length - length;
            float x = area.getLeft() + (word.isCompressed() ? word.getCompressOffset() : 0);
            // The baseline is raised from the area's bottom by the current font's descent, so
            // descenders stay inside the area.
            float baseline = area.getBottom() - paint.getFontMetrics().descent;
            canvas.drawText(word.chars, word.offset + start, length, x, baseline, paint);
            if (area.addHyphenationSign) {
                // The hyphen is right-aligned to the area's right edge.
                canvas.drawText("-", area.getRight() - paint.measureText("-"), baseline, paint);
            }
        } else if (element instanceof ZLTextImageElement) {
            ZLTextImageElement image = (ZLTextImageElement) element;
            if (image.imageData == null) {
                return;
            }
            // The width counts both edge columns; the height does not.
            int width = (int) (area.getRight() - area.getLeft() + 1);
            int height = (int) (area.getBottom() - area.getTop());
            if (width <= 0 || height <= 0) {
                return;
            }
            // FitMaximum never enlarges the bitmap, and drawBitmap then scales whatever it gets to
            // fill imageRect.
            Bitmap bitmap = image.imageData.getBitmap(width, height, ZLAndroidPaintContext.ScalingType.FitMaximum);
            if (bitmap != null && !bitmap.isRecycled()) {
                imageRect.set(area.getLeft(), area.getTop(), area.getLeft() + width, area.getBottom());
                canvas.drawBitmap(bitmap, null, imageRect, imagePaint);
            }
        }
    }

    private void applyStyle(ZLTextStyle style) {
        if (style == null) {
            return;
        }
        // Metrics are rebuilt only when the paint context's size differs from the last build, for
        // example after a rotation.
        if (metrics == null || metricsWidth != paintContext.getWidth() || metricsHeight != paintContext.getHeight()) {
            metricsWidth = paintContext.getWidth();
            metricsHeight = paintContext.getHeight();
            metrics = new ZLTextMetrics(ReaderRunTime.getInstance().getAppContext().getResources().getDisplayMetrics().densityDpi,
                    paintContext.getWidth(), paintContext.getHeight(),
                    config.getStyleCollection().getBaseStyle().getDefaultFontSize());
        }
        paintContext.setFont(style.getFontFamily(), style.getFontSize(metrics), style.isBold(), style.isItalic(),
                style.isUnderlined(), style.isStrikeThrough(), style.getFontEffect());
    }

    /** The text colour of the reader's line drawers, or a readable default for the theme. */
    private int textColor() {
        if (lineDrawers != null) {
            for (ILineDrawer drawer : lineDrawers.values()) {
                if (drawer != null && drawer.getPaint() != null) {
                    // The first drawer that has a paint decides the colour, in the map's iteration
                    // order.
                    return drawer.getPaint().getColor();
                }
            }
        }
        IReadSettingProvider settings = config.getReadSettingProvider();
        // Opaque light grey in night mode, opaque near-black otherwise.
        return settings != null && settings.isNightMode() ? 0xFFB4B4B4 : 0xFF222222;
    }
}
