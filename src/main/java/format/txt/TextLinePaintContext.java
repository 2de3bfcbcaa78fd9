/*
 * Bundles a line index with the paint, line-break parameters and drawer used for that line. The
 * constructor shares the paint: it copies it into breakParams only when they are non-null and have
 * no paint yet, and always sets it on the drawer, which therefore must not be null.
 */
package format.txt;

import android.text.TextPaint;

import format.txt.draw.textline.linedraw.ILineDrawer;
import format.txt.layout.LineBreakParams;

public class TextLinePaintContext {
    private int index;

    private TextPaint paint;

    private LineBreakParams breakParams;

    private ILineDrawer drawer;

    public TextLinePaintContext(int index, TextPaint paint, LineBreakParams breakParams, ILineDrawer drawer) {
        this.index = index;
        this.paint = paint;
        this.breakParams = breakParams;
        this.drawer = drawer;
        if (breakParams != null && breakParams.getPaint() == null) {
            this.breakParams.setPaint(paint);
        }
        this.drawer.setPaint(paint);
    }

    public int getIndex() {
        return index;
    }

    public LineBreakParams getBreakParams() {
        return breakParams;
    }

    public ILineDrawer getDrawer() {
        return drawer;
    }
}
