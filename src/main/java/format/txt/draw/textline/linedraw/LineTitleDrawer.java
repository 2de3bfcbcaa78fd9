/*
 * Draws title lines character by character from a char array at the line's measured positions,
 * after the base outline pass, with trailing whitespace trimmed first.
 */
package format.txt.draw.textline.linedraw;

import android.graphics.Canvas;
import android.text.TextPaint;

import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.QTextPage;

public class LineTitleDrawer extends BaseLineDrawer {

    public LineTitleDrawer(TextPaint paint){
        super(paint);
    }

    private void drawChars(Canvas canvas, TextPaint textPaint, char[] lineCharBuffer, int lineCharCount, int lineCharStartIdx, float[] lineCharLocs) {
        // Ascent is negative, so subtracting it moves each glyph from the line top down to the
        // baseline.
        float baseLineY = textPaint.getFontMetrics().ascent;
        // lineCharCount comes from the untrimmed text while the buffer is trimmed, so the loop
        // also stops at the buffer's end: "Title  " draws 5 of 7 chars.
        for (int charIdx = 0; charIdx < lineCharCount && charIdx < lineCharBuffer.length; charIdx++) {
            int locIdx = charIdx * 2;
            canvas.drawText(lineCharBuffer, charIdx + lineCharStartIdx, 1,
                    lineCharLocs[locIdx],
                    lineCharLocs[locIdx + 1] - baseLineY,
                    textPaint);
        }
    }

    @Override
    public void draw4(Canvas canvas, QTextLineInfo qLineInfo, QTextPage qPage, int pageWidth, int pageHeight) {
        super.draw4(canvas, qLineInfo, qPage, pageWidth, pageHeight);

        String lineText = qLineInfo.getTextLine().getText();
        lineText = trimTrailingWhitespace(lineText);
        char[] buffer = lineText.toCharArray();
        int currentColumn = qLineInfo.getTextLine().getText().length();
        float[] spacings = qLineInfo.getTextLine().getWordPositions();
        drawChars(canvas, paint, buffer, currentColumn, 0, spacings);
    }
}
