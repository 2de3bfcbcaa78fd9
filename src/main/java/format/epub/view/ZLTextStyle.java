package format.epub.view;

import android.content.Context;

import format.epub.common.formats.css.StyleSheetTable;
import format.epub.common.text.model.ZLTextMetrics;
import format.epub.common.utils.ZLColor;

/**
 * Style node whose base is the parent style, or itself for a root. Unless overridden, the defaults
 * return zero or null and the setters do nothing.
 */
public abstract class ZLTextStyle {
    public final ZLTextStyle base;
    public final ZLTextHyperlink hyperlink;
    protected Context context;

    protected ZLTextStyle(Context context, ZLTextStyle parent, ZLTextHyperlink hyperlink) {
        this.context = context;
        // A root style is its own base, which is what the base != this checks below rely on.
        this.base = parent != null ? parent : this;
        this.hyperlink = hyperlink;
    }


    public abstract byte getAlignmentKind();

    public abstract String getFontFamily();

    public int getLeftPadding(){
        return 0;
    }

    public int getRightPadding(){
        return 0;
    }

    public StyleSheetTable.TextShadow getTextShadow(){
        return null;
    }

    public int getExtraWidth(){
        return 0;
    }

    public int getExtraTop(){
        return 0;
    }

    public int getExtraRight(){
        return 0;
    }

    public ZLColor getBackground(){
        return null;
    }

    public int getExtraLeft(){
        return 0;
    }

    public int getExtraBottom(){
        return 0;
    }

    public abstract int getFontSize(ZLTextMetrics metrics);

    public abstract int getWidthMode();

    public abstract float getLineHeightFactor();

    public abstract int getLineWidth(ZLTextMetrics metrics);

    public abstract int getFirstLineWidth(ZLTextMetrics metrics);

    public abstract int getBlockWidth(ZLTextMetrics metrics);

    public int getTopSpacing() {
        return 0;
    }

    public int getBottomSpacing() {
        return 0;
    }

    public int getTopInset(){
        return 0;
    }

    public abstract int getBottomMargin(ZLTextMetrics metrics);

    public abstract int getTopMargin(ZLTextMetrics metrics);

    public abstract int getBeforeHeight(ZLTextMetrics metrics);

    public abstract int getAfterHeight(ZLTextMetrics metrics);

    /**
     * Own before-height plus the parent's after-height and bottom margin; a root adds nothing.
     * Example: before 10, parent after 4 and parent bottom margin 6 give 20.
     */
    public final int getOuterBeforeHeight(ZLTextMetrics metrics) {
        int a = (base != this) ? base.getAfterHeight(metrics) : 0;
        int b = (base != this) ? base.getBottomMargin(metrics) : 0;
        return getBeforeHeight(metrics) + a + b;
    }

    /**
     * Uses only this style's own values, unlike getOuterBeforeHeight.
     */
    public final int getMarginBox(ZLTextMetrics metrics) {
        return getBeforeHeight(metrics) + getAfterHeight(metrics) + getBottomMargin(metrics);
    }

    /**
     * Sum of three overridable extras, all zero unless a subclass overrides them.
     */
    public final int getVerticalSpacing(){
        return getExtraRight() + getTopInset() + getBottomSpacing();
    }

    public final int getVerticalExtent() {
        return getExtraTop() + getExtraWidth() + getTopSpacing();
    }

    public abstract int getInnerMargin(ZLTextMetrics metrics);

    public abstract int getRightMargin(ZLTextMetrics metrics);

    public abstract int getLeftMarginSize(ZLTextMetrics metrics);

    public abstract boolean isBold();

    public abstract boolean isItalic();

    public abstract boolean isUnderlined();

    public abstract boolean isStrikeThrough();

    public final int getPaddingBox(ZLTextMetrics metrics){
        return getLeftMarginSize(metrics) + getInnerMargin(metrics) + getRightMargin(metrics);
    }

    /**
     * Own left margin plus the parent's inner and right margins. A root contributes only its own
     * left margin.
     */
    public final int getInnerPadding(ZLTextMetrics metrics){
        int a = (base != this) ? base.getInnerMargin(metrics) : 0;
        int b = (base != this) ? base.getRightMargin(metrics) : 0;
        return getLeftMarginSize(metrics) + a + b;
    }

    public void setLineSpacing(float point){

    }

    public void setAlignmentKind(byte kind){

    }

    public void setFontScale(float scale){

    }

    /** Line height as a percentage of the font height. */
    public int getLineSpacePercent() {
        return Math.round(getLineHeightFactor() * 100);
    }

    /** How far the baseline moves (sub- and superscripts); inherited from the parent. */
    public int getVerticalShift(ZLTextMetrics metrics) {
        return base != this ? base.getVerticalShift(metrics) : 0;
    }

    /** The indent of a paragraph's first line; inherited from the parent. */
    public int getFirstLineIndent(ZLTextMetrics metrics) {
        return base != this ? base.getFirstLineIndent(metrics) : 0;
    }

    /** Effect the font is drawn with: 1 with a text shadow, else 0. */
    public int getFontEffect() {
        return getTextShadow() != null ? 1 : 0;
    }

    public boolean isAtOffset(int offset){
        return false;
    }


    // The names QEPubFormatter lays lines out with; they hand on to the members above.
    public byte getAlignment() {
        return getAlignmentKind();
    }

    /** The CSS width of a block, 0 or less when it has none. */
    public int getFixedWidth() {
        return getWidthMode();
    }

    public int getLeftIndent(ZLTextMetrics metrics) {
        return getLeftMarginSize(metrics);
    }

    public int getRightIndent(ZLTextMetrics metrics) {
        return getInnerMargin(metrics);
    }

    public int getSpaceBefore(ZLTextMetrics metrics) {
        return getBeforeHeight(metrics);
    }

    public int getSpaceAfter(ZLTextMetrics metrics) {
        return getAfterHeight(metrics);
    }

    /** Border, margin and padding on the start side of an inline box. */
    public int getStartInset() {
        return getVerticalExtent();
    }

    /** Border, margin and padding on the end side of an inline box. */
    public int getEndInset() {
        return getVerticalSpacing();
    }

    public int getPaddingLeft() {
        return getTopSpacing();
    }

    public int getMarginLeft() {
        return getExtraWidth();
    }

    public int getBorderWidth() {
        return getExtraTop();
    }

    public int getMarginRight() {
        return getTopInset();
    }

    /** The gap a left float keeps to the text beside it. */
    public int getLeftFloatGap() {
        return getTopInset();
    }

    /** The gap a right float keeps to the text beside it. */
    public int getRightFloatGap() {
        return getExtraWidth();
    }

    public int getVerticalAlign() {
        return 0;
    }

    public int getBaselineShift() {
        return 0;
    }

    public boolean hasFlag(int flag) {
        return false;
    }
}
