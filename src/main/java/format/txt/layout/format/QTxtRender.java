/*
 * Draws one page onto a canvas. When crash reporting is enabled it first paints a debug overlay of
 * text-size figures and a red outline of the content area. Each line is then linked to its
 * neighbours and handed to the drawer registered for its line type. The static density, paint and
 * rectangle are created lazily and shared by every call.
 */
package format.txt.layout.format;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.common.ILayoutParamsProvider;
import com.ixlefen.reader.engine.config.FormatRenderConfig;
import com.ixlefen.reader.engine.layout.LayoutSetting;
import com.ixlefen.reader.engine.log.ReadLog;
import com.ixlefen.reader.engine.qtxt.QTxtPage;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;
import com.ixlefen.reader.engine.sdk.ReadEngineConstants;
import com.ixlefen.reader.engine.sdk.ReaderRunTime;

import format.epub.render.RenderParam;
import format.txt.draw.textline.linedraw.ILineDrawer;

import java.util.List;
import java.util.Map;

public class QTxtRender {

    /**
     * Zero means not yet loaded; together with a null textPaint this triggers lazy setup.
     */
    private static float density;
    private static TextPaint textPaint;
    private static Rect clipRect;

    private static void drawDebugInfo(Canvas canvas, FormatRenderConfig config) {

        if (ReadEngineConstants.crashReportEnabled) {

            ILayoutParamsProvider layoutParamsProvider = config.getLayoutParamsProvider();

            // Loads the screen density and a 21px paint once, on the first debug draw.
            if (density == 0 || textPaint == null) {
                density = ReaderRunTime.getInstance().getAppContext().getResources().getDisplayMetrics().density;
                textPaint = new TextPaint();
                textPaint.setTextSize(21f);
            }

            if (clipRect == null)
                clipRect = new Rect();

            int paddingTop = layoutParamsProvider.getMarginTop();
            int paddingBottom = layoutParamsProvider.getMarginBottom();
            int paddingLeft = layoutParamsProvider.getMarginLeft();
            int paddingRight = layoutParamsProvider.getMarginRight();
            int h = layoutParamsProvider.getHeight();
            int w = layoutParamsProvider.getWidth();
            // The clip rect is the content area: full width and height minus the four margins.
            clipRect.set(paddingLeft, paddingTop, w - paddingRight, h - paddingBottom);
            int pxPointer = (int) config.getReadSettingProvider().getTextSize();
            // Converts px to dp with rounding: 50px at density 3 gives 16.67 + 0.5, which
            // truncates to 17.
            int dpPointer = (int) ((pxPointer / density) + 0.5f);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.BLUE);
            // The text baseline sits 20px above the top margin, outside the outlined content area.
            canvas.drawText("字号px:" + pxPointer + "dp:" + dpPointer + " dst:" + density + " 行系数:" + LayoutSetting.lineSpacingScale + " 段系数:" + LayoutSetting.titleSpacingScale + " sh:" + h, 0, paddingTop - 20, textPaint);
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setColor(Color.RED);

            // The same paint, now in STROKE and red, outlines the content area.
            canvas.drawRect(clipRect, textPaint);

        }
    }

    public static void drawPage(Canvas canvas, QTxtPage txtPage, RenderParam renderParam, Map<Integer, ILineDrawer> lineRenderMap, FormatRenderConfig config) {

        drawDebugInfo(canvas, config);

        List<QTextLineInfo> lineInfos = txtPage.getLineInfos();

        QTextLineInfo prevLine = null;
        int textWidth = config.getLayoutParamsProvider().getWidth();
        int textHeight = config.getLayoutParamsProvider().getHeight();
        int linesCount = lineInfos.size();
        QTextLineInfo lineInfo;
        for (int i = 0; i < linesCount; i++) {
            try {
                lineInfo = lineInfos.get(i);
                if (lineInfo != null) {
                    //绘制
                    lineInfo.setPrevLine(prevLine);
                    // The last line gets null as its next line; the first line gets null as its
                    // previous line.
                    lineInfo.setNextLine(i + 1 <= linesCount - 1 ? lineInfos.get(i + 1) : null);
                    // Lines whose type has no registered drawer are skipped but still become
                    // prevLine for the following line.
                    ILineDrawer iLineDrawer = lineRenderMap.get(lineInfo.getTextLine().getLineType());
                    if (iLineDrawer != null) {
                        // The read setting provider is set as the line interceptor before each
                        // draw.
                        iLineDrawer.setLineInterceptor(config.getReadSettingProvider());
                        // Hidden special lines are not drawn, yet they stay linked as neighbours.
                        if (lineInfo instanceof QTextSpecialLineInfo) {
                            if (!((QTextSpecialLineInfo) lineInfo).isHidden()) {
                                iLineDrawer.draw4(canvas, lineInfo, txtPage, textWidth, textHeight);
                            }
                        } else {
                            iLineDrawer.draw4(canvas, lineInfo, txtPage, textWidth, textHeight);
                        }
                    }

                    prevLine = lineInfo;
                }
            } catch (Exception e) {
                ReadLog.logThrowable(e);
                if(ReadEngineConstants.logEnabled){
                    throw e;
                }
            }
        }
    }
}
