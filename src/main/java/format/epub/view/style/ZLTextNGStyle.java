/*
 * Works out how one text kind looks by layering a ZLTextNGStyleDescription over `base`, overriding
 * the superclass's resolve hooks and getters. Any value the description sets wins, and anything it
 * leaves unset comes from `base`. The font size is `base`'s size scaled by the description's
 * percent, and the vertical shift adds a percentage of that scaled size to `base`'s own shift.
 * Tri-state flags fall back to `base` only when undefined. The font family takes the reader's
 * option value first, then the description's family, then `base`'s.
 */
package format.epub.view.style;

import android.content.Context;

import format.epub.common.formats.css.StyleSheetTable;
import format.epub.common.text.model.ZLTextMetrics;
import format.epub.options.ZLBoolean3;
import format.epub.view.ZLTextHyperlink;
import format.epub.view.ZLTextStyle;

/**
 * The style of a text kind (a control element of the model) on its parent: what the description
 * gives, everything else inherited slot by slot from the parent.
 */
public class ZLTextNGStyle extends ZLTextDecoratedStyle {
    private final ZLTextNGStyleDescription description;

    public ZLTextNGStyle(Context context, ZLTextStyle parent, ZLTextNGStyleDescription description, ZLTextHyperlink hyperlink) {
        super(context, parent, hyperlink);
        this.description = description;
    }

    /**
     * Integer math truncates: a base size of 20 at 160 percent gives 32, and a base of 15 at 70
     * percent gives 1050 / 100 = 10.
     */
    private int size(ZLTextMetrics metrics) {
        return base.getFontSize(metrics) * description.fontSizePercent / 100;
    }

    /**
     * B3_UNDEFINED keeps the inherited flag. B3_TRUE gives true, and any other value gives false,
     * so an explicit false turns off a flag that `base` has on.
     */
    private static boolean value(ZLBoolean3 value, boolean inherited) {
        return value == ZLBoolean3.B3_UNDEFINED ? inherited : value == ZLBoolean3.B3_TRUE;
    }

    @Override
    public byte getAlignmentKind() {
        // An alignment of 0 means not set, so `base`'s alignment is used.
        return description.alignment != 0 ? description.alignment : base.getAlignmentKind();
    }

    @Override
    public int getVerticalShift(ZLTextMetrics metrics) {
        // The shift is measured on the scaled size, not on `base`'s size. At size 14 with -30
        // percent, -420 / 100 truncates toward zero to -4, which is added to `base`'s shift.
        return base.getVerticalShift(metrics) + size(metrics) * description.verticalShiftPercent / 100;
    }

    @Override
    protected String resolveFontFamily() {
        // A null or empty option value falls through, so the reader's value only wins when it
        // names something.
        String value = description.valueOption.getValue();
        if (value != null && !value.isEmpty()) {
            return value;
        }
        // A kind with no family of its own, which is every kind but the monospace ones, takes
        // `base`'s family.
        return description.fontFamily != null ? description.fontFamily : base.getFontFamily();
    }

    @Override
    protected int resolveFontSize(ZLTextMetrics metrics) {
        // The size is recomputed from `base` on each call, so it follows changes to the reader's
        // base font size.
        return size(metrics);
    }

    @Override
    protected int resolveTopMargin(ZLTextMetrics metrics, int fontSize) {
        return size(metrics);
    }

    @Override
    protected int resolveSpaceAfter(ZLTextMetrics metrics, int fontSize) {
        return base.getLeftMarginSize(metrics);
    }

    @Override
    protected int resolveWordSpacing(ZLTextMetrics metrics, int fontSize) {
        return base.getAfterHeight(metrics) + fontSize * description.spaceAfterEm100 / 100;
    }

    @Override
    protected int resolveSpaceBefore(ZLTextMetrics metrics, int fontSize) {
        // Adds a share of this style's own font size to `base`'s space before. At font size 32
        // with spaceBeforeEm100 at 50, 16 is added.
        return base.getBeforeHeight(metrics) + fontSize * description.spaceBeforeEm100 / 100;
    }

    @Override
    protected int resolveVerticalAlignment(ZLTextMetrics metrics, int fontSize) {
        return base.getBottomMargin(metrics);
    }

    @Override
    protected int resolveLeftIndent(ZLTextMetrics metrics, int fontSize) {
        return base.getRightMargin(metrics);
    }

    @Override
    protected int resolveLeftMargin(ZLTextMetrics metrics, int fontSize) {
        return base.getInnerMargin(metrics);
    }

    @Override
    protected int resolveBaseFontSize(ZLTextMetrics metrics, int fontSize) {
        return base.getBlockWidth(metrics);
    }

    @Override
    public int resolveLineSpacingExtra(ZLTextMetrics metrics, int fontSize) {
        return base.getWidthMode();
    }

    @Override
    protected float resolveLineSpacing() {
        return base.getLineHeightFactor();
    }

    @Override
    public StyleSheetTable.TextShadow resolveTextShadow(ZLTextMetrics metrics, int fontSize) {
        return base.getTextShadow();
    }

    @Override
    protected boolean isBoldValue() {
        return value(description.bold, base.isBold());
    }

    @Override
    protected boolean isItalicValue() {
        return value(description.italic, base.isItalic());
    }

    @Override
    protected boolean isUnderlinedValue() {
        return value(description.underline, base.isUnderlined());
    }

    @Override
    protected boolean isStrikeThroughValue() {
        return value(description.strikeThrough, base.isStrikeThrough());
    }
}
