package format.txt.draw.textline.linedraw;

import android.graphics.Canvas;
import android.text.TextPaint;

import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.QTextPage;
import com.ixlefen.reader.engine.common.ILineInterceptor;

/**
 * Contract for drawing a single text line onto a page canvas, with a replaceable paint and an
 * optional line interceptor.
 */
public interface ILineDrawer {

    void setLineInterceptor(ILineInterceptor interc);
    TextPaint getPaint();

    void setPaint(TextPaint paint);

    void draw4(Canvas canvas, QTextLineInfo lineInfo, QTextPage drawInfo, int pageWidth, int pageHeight);
}
