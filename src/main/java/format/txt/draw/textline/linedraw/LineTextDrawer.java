/*
 * Draws body-text lines one character at a time at the positions the line was measured with. draw4
 * lets the base class outline the line, lets an optional interceptor rewrite the text, trims it
 * and hands it to drawLineText. On paragraph-start lines drawLineText draws into an offscreen
 * layer and recolors glyphs inside the line's rects. When ReadEngineConstants.crashReportEnabled
 * is set, draw4 also labels each character with its offsets and marks its edges.
 */
package format.txt.draw.textline.linedraw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.QTextLine;
import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.QTextPage;
import com.ixlefen.reader.engine.common.ILineInterceptor;
import com.ixlefen.reader.engine.log.ReadLog;
import com.ixlefen.reader.engine.sdk.ReadEngineConstants;

public class LineTextDrawer extends BaseLineDrawer {
    /**
     * Created once on first highlight; its color is set again before each use.
     */
    private Paint highlightPaint;
    private float[] positionBuffer = new float[100];
    /**
     * Stored here because this class overrides setLineInterceptor instead of going through
     * LineInterceptorBinder.
     */
    private ILineInterceptor lineInterceptor;

    public LineTextDrawer(TextPaint paint) {
        super(paint);
    }

    private void drawLineText(Canvas canvas, String lineText, float[] spacings, @Nullable QTextLineInfo qLineInfo) {
        try {
            // Nothing is drawn for empty text, missing line info or an unmeasured line, since
            // drawCharsAt indexes the measured positions.
            if(TextUtils.isEmpty(lineText) ){
                return;
            }
            if(qLineInfo == null){
                return;
            }
            if(!qLineInfo.getTextLine().isMeasured()){
                return;
            }
            int layerId = -1;
            Rect[] searchRects = null;
            boolean highlightLine = qLineInfo.isParagraphStart();
            if(highlightLine){
                try {
                    float[] textWidths = qLineInfo.getTextLine().getWordWidths();
                    int l = (int) spacings[0];
                    int t = (int) qLineInfo.getTextLine().getLineY();
                    // Layer bounds: left is the first x, right is the last x in the positions
                    // array plus the last character's width, and the height is the line's own.
                    int r = (int) ((int) spacings[spacings.length-2] + textWidths[textWidths.length-1]);
                    int b = (int) (t + qLineInfo.getTextLine().getLineHeight());
                    // Below API 21 the overload with save flags is used. If anything here throws,
                    // it is logged and searchRects stays null; layerId stays -1 unless saveLayer
                    // had already run.
                    layerId = Build.VERSION.SDK_INT >= 21 ? canvas.saveLayer(l, t, r, b, null) : canvas.saveLayer(l, t, r, b, null, Canvas.ALL_SAVE_FLAG);
                    searchRects = qLineInfo.getLineRects();
                }catch (Exception e){
                    ReadLog.logThrowable(e);
                }
            }
            drawCharsAt(canvas, lineText, spacings);  // 绘制字符
            if(highlightLine){
                if(searchRects != null){
                    // SRC_IN keeps the layer's existing alpha, so each filled rect recolors only
                    // glyph pixels already drawn in the layer and leaves the transparent gaps
                    // untouched.
                    if (highlightPaint == null) {
                        highlightPaint = new Paint();
                        highlightPaint.setStyle(Paint.Style.FILL);
                        highlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    }
                    highlightPaint.setColor(0xFF5D78C9);  // 高亮颜色
                    for (Rect searchRect : searchRects) {
                        canvas.drawRect(searchRect.left, searchRect.top, searchRect.right, searchRect.bottom, highlightPaint);
                    }
                }
                // Restoring composites the recolored glyphs onto the canvas; layerId is -1 when
                // saveLayer never ran.
                if(layerId >= 0){
                    canvas.restoreToCount(layerId);
                }
            }
        }catch(Exception e){
            ReadLog.logThrowable(e);
        }
    }
    private void drawCharsAt(Canvas canvas, String lineText, float[] lineLocs) {
        int dataCount = 2;
        int len = lineText.length();
        for (int cpos = 0; cpos < len; cpos++) {
            int locIndex = cpos * dataCount;
            // Each char is drawn alone at its own x, and y minus the negative ascent turns the
            // line top into a baseline: top 100 with ascent -30 draws at 130. lineLocs needs two
            // entries per character.
            canvas.drawText(lineText, cpos, cpos + 1, lineLocs[locIndex], lineLocs[locIndex + 1] - ascent, paint);
        }
    }

    @Override
    public void setLineInterceptor(ILineInterceptor interceptor) {
        this.lineInterceptor = interceptor;
    }

    @Override
    public void draw4(Canvas canvas, QTextLineInfo qLineInfo, QTextPage qPage, int pageWidth, int pageHeight) {
        super.draw4(canvas, qLineInfo, qPage, pageWidth, pageHeight);
        QTextLine textLine = qLineInfo.getTextLine();
        String lineText = textLine.getText();
        String interceptedText = lineText;
        if(lineInterceptor != null){
            // When set, the interceptor is asked about each line this drawer draws.
            interceptedText = lineInterceptor.interceptFirstLine(lineText);
        }
        // 字符位置按原文逐字计算，长度变化时仍使用原文
        lineText = trimTrailingWhitespace(lineText.length() == interceptedText.length() ? interceptedText : lineText);
        float[] spacings = textLine.getWordPositions();
        drawLineText(canvas, lineText, spacings, qLineInfo);
        try {
            if(ReadEngineConstants.crashReportEnabled){
                // Labels are skipped when the positions array holds fewer than two entries per
                // character.
                if(spacings.length < lineText.length()*2){
                    return;
                }
                Paint debugPaint = new Paint(paint);
                debugPaint.setTextSize(dpToPx(6));
                for (int i = 0; i < lineText.length(); i++) {
                    // Black label: the character's offset, strRangePos[0] plus i; red label below
                    // it: the line's rangeStart followed by "_0".
                    int endIndex = (int) (textLine.getStrRangePos()[0] + i);
                    debugPaint.setColor(0xFF000000);
                    String contentA = String.valueOf(endIndex);
                    canvas.drawText(contentA, spacings[i*2], spacings[i*2+1] + dpToPx(6) + Math.abs(paint.getFontMetrics().ascent), debugPaint);
                    debugPaint.setColor(0xFFFF0000);
                    int[] ranges = new int[2];
                    ranges[0] = textLine.getRangeStart();
                    ranges[1] = 0;
                    canvas.drawText(ranges[0]+"_"+ranges[1], spacings[i*2], spacings[i*2+1] + dpToPx(12) + Math.abs(paint.getFontMetrics().ascent), debugPaint);

                    // 绘制字符边界
                    Paint.Style ds = debugPaint.getStyle();
                    debugPaint.setStyle(Paint.Style.STROKE);
                    int colorA = paint.getColor();
                    debugPaint.setColor(Color.RED);
                    RectF rectCn = new RectF();
                    rectCn.set(textLine.getWordPositions()[i*2],
                            textLine.getLineY(),
                            textLine.getWordPositions()[i*2] + textLine.getWordWidths()[i],
                            textLine.getLineY() + textLine.getLineHeight());
                    // Red line at the character's left edge and green at its right edge, both
                    // spanning the line's height.
                    canvas.drawLine(rectCn.left, rectCn.top, rectCn.left, rectCn.bottom, debugPaint);

                    debugPaint.setColor(Color.GREEN);
                    canvas.drawLine(rectCn.right, rectCn.top, rectCn.right, rectCn.bottom, debugPaint);
                    debugPaint.setStyle(ds);
                    debugPaint.setColor(colorA);
                }
            }
        }catch (Exception e){
            ReadLog.logThrowable(e);
        }

    }
}
