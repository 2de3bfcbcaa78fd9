/*
 * Base for per-line drawers that keeps the shared TextPaint with its ascent and descent and offers
 * dp/px conversion and trailing-whitespace trimming. Its draw4 only outlines the line, and only
 * while ReadEngineConstants.crashReportEnabled is set. Subclasses call super.draw4 first and then
 * draw the glyphs, using ascent to move from a line's top y to its baseline. The constructor and
 * setPaint both go through initMetrics, so the paint and its metrics are replaced together.
 */
package format.txt.draw.textline.linedraw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import com.ixlefen.reader.engine.QTextLine;
import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.QTextPage;
import com.ixlefen.reader.engine.common.ILineInterceptor;
import com.ixlefen.reader.engine.sdk.ReadEngineConstants;
import com.ixlefen.reader.engine.sdk.ReaderRunTime;

public abstract class BaseLineDrawer implements ILineDrawer {
    protected TextPaint paint;
    /**
     * Cached from the current paint; ascent is negative, so y minus ascent lies below y.
     */
    protected float descent;
    protected float ascent;
    /**
     * Copied from the paint on first use, so resizing it and changing its style leave the shared
     * paint alone.
     */
    private TextPaint debugPaint;
    public BaseLineDrawer(TextPaint paint) {
        this.paint = paint;
        initMetrics(paint);
    }

    /**
     * Rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5, truncated to 28 px.
     */
    public static int dpToPx(float dp) {
        float scale = ReaderRunTime.getInstance().getAppContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static int pxToDp(float px) {
        float scale = ReaderRunTime.getInstance().getAppContext().getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    @Override
    public void setPaint(TextPaint paint) {
        // A null paint is ignored, and the previous paint and metrics stay in use.
        if (paint != null) {
            initMetrics(paint);
        }
    }

    public TextPaint getPaint() {
        return paint;
    }

    @Override
    public void draw4(Canvas canvas, QTextLineInfo qLineInfo, QTextPage qPage, int pageWidth, int pageHeight) {
        QTextLine textLine = qLineInfo.getTextLine();

        if(ReadEngineConstants.crashReportEnabled){
            if(textLine.isMeasured()){
                int saveCount = canvas.save();
                // 绘制矩形框
                int length = trimTrailingWhitespace(textLine.getText()).length();
                // Word positions hold interleaved x,y pairs, so character i has its x at index 2i;
                // the box runs from the first character to the right edge of the last
                // non-whitespace one.
                int left = (int) textLine.getWordPositions()[0];
                int top = (int) textLine.getLineY();
                int right = length == 0 ? 0 : (int) (textLine.getWordPositions()[(length-1)*2] + textLine.getWordWidths()[length-1]);
                // An all-whitespace line, or one whose right edge truncates to 0, is boxed to the
                // full page width.
                if(right == 0){
                    right = pageWidth;
                }
                int bottom = (int) (textLine.getLineY() + textLine.getLineHeight());

                if(this.debugPaint == null){
                    this.debugPaint = new TextPaint(this.paint);
                }

                float a = debugPaint.getTextSize();
                debugPaint.setTextSize(a*6);
                debugPaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(left, top,
                        right, bottom,
                        debugPaint);
                Paint.Style ds2 = debugPaint.getStyle();
                debugPaint.setTextSize(18);
                debugPaint.setStyle(Paint.Style.FILL);

                String lineCotent = "行高:px"+qLineInfo.getLineHeight() + " dp" + pxToDp(qLineInfo.getLineHeight());
                canvas.drawText(lineCotent, 0, bottom-10, debugPaint);

                debugPaint.setStyle(ds2);
                debugPaint.setTextSize(a);
                canvas.restoreToCount(saveCount);
            }else{
                // Unmeasured lines have no character positions, so the box is inset 12 dp from
                // each page side and labelled with the text and line type; the shared paint's
                // style and size are put back afterwards.
                int saveCount = canvas.save();
                int top = (int) textLine.getLineY();
                int bottom = (int) (textLine.getLineY() + textLine.getLineHeight());

                Paint.Style ds = paint.getStyle();
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(dpToPx(12), top,
                        pageWidth - dpToPx(12), bottom,
                        paint);
                paint.setStyle(ds);

                float a = paint.getTextSize();
                paint.setTextSize(dpToPx(10));
                canvas.drawText("tx:"+qLineInfo.getTextLine().getText() + "&tp:" + qLineInfo.getTextLine().getLineType(),
                        2 + dpToPx(12), bottom - 10, paint);
                paint.setTextSize(a);
                canvas.restoreToCount(saveCount);
            }
        }
    }

    public void initMetrics(TextPaint paint) {
        this.paint = paint;
        Paint.FontMetrics fm = paint.getFontMetrics();
        ascent = fm.ascent;
        descent = fm.descent;
    }

    /**
     * Drops every trailing char up to and including space, which covers tabs and newlines: "ab \n"
     * gives "ab", and all-whitespace gives an empty string.
     */
    public String trimTrailingWhitespace(String text) {
        int endIndex = text.length();
        while (endIndex > 0 && text.charAt(endIndex - 1) <= ' ') {
            endIndex--;
        }
        return endIndex < text.length() ? text.substring(0, endIndex) : text;
    }

    @Override
    public void setLineInterceptor(ILineInterceptor interceptor) {

        LineInterceptorBinder.bindInterceptor(this, interceptor);

    }
}
