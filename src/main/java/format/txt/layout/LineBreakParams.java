/*
 * Holds the page size, paint and spacing values that one line-breaking pass reads, plus the
 * offsets, line count, flags and page index it records. The constructor stores paint and size and
 * then pulls the four spacing floats from LayoutSetting through loadSettings. Setters can then
 * override single values. copy() builds a second instance from the same paint and size and copies
 * the remaining fields over the freshly loaded ones, except that enabled is reset to true.
 */
package format.txt.layout;

import android.text.TextPaint;

import com.ixlefen.reader.engine.layout.LayoutSetting;

public class LineBreakParams {

    private int width;

    private int height;

    private TextPaint paint;

    private float fontSize;

    private float lineHeight;

    private float extraSpacing;

    private float letterSpacing;

    private float paragraphSpacing;

    private boolean enabled = true;

    private int lineCount;

    private int startOffset = 0;

    private int endOffset = 0;

    private int pageIndex = 0;

    private int flags = 0;

    /**
     * Created with two null slots.
     */
    private Integer[] offsets = new Integer[2];

    public LineBreakParams(TextPaint paint, int width, int height) {
        this.width = width;
        this.height = height;
        this.paint = paint;
        // Runs after paint is assigned, so the spacing fields come from this paint; with a null
        // paint they stay 0.
        loadSettings();
    }

    public void setExtraSpacing(float extraSpacing) {
        this.extraSpacing = extraSpacing;
    }

    /**
     * Reloads the spacing values from the current paint, so call it again after setPaint to keep
     * them in step; a null paint leaves the previous values untouched.
     */
    public void loadSettings() {
        if (paint != null) {
            // Each field takes the getter on its line as written: fontSize from getLineHeight,
            // lineHeight from getLineSpacing, letterSpacing from getTitleSpacing and
            // paragraphSpacing from getTextHeight.
            fontSize = LayoutSetting.getLineHeight(paint);
            lineHeight = LayoutSetting.getLineSpacing(paint);
            letterSpacing = LayoutSetting.getTitleSpacing(paint);
            paragraphSpacing = LayoutSetting.getTextHeight(paint);
        }
    }

    public LineBreakParams copy() {
        // The constructor reloads spacing from the paint, and the assignments below then overwrite
        // it with this instance's values, so overrides made through setters carry over.
        LineBreakParams params = new LineBreakParams(getPaint(), getWidth(), getHeight());
        params.extraSpacing = extraSpacing;
        // enabled is not copied: the copy starts enabled even when this instance was disabled.
        params.enabled = true;
        // Shares the array reference, so slot writes made through either instance are seen by
        // both.
        params.offsets = offsets;
        params.fontSize = fontSize;
        params.lineHeight = lineHeight;
        params.letterSpacing = letterSpacing;
        params.paragraphSpacing = paragraphSpacing;
        params.lineCount = lineCount;
        params.startOffset = startOffset;
        params.endOffset = endOffset;
        params.pageIndex = pageIndex;
        params.flags = flags;
        return params;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public int getLineCount() {
        return lineCount;
    }

    public Integer[] getOffsets() {
        return offsets;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Changes only the paint; the spacing fields keep the old paint's values until loadSettings
     * runs.
     */
    public void setPaint(TextPaint paint) {
        this.paint = paint;
    }

    public TextPaint getPaint() {
        return paint;
    }

    public int getWidth() {
        return width;
    }

    public int getFlags() {
        return flags;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getExtraSpacing() {
        return extraSpacing;
    }

    public float getParagraphSpacing() {
        return paragraphSpacing;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOffsets(Integer[] offsets) {
        this.offsets = offsets;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }
}
