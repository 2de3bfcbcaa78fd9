/*
 * Stores one element's style as a bit mask of the features that were given, plus the value of
 * each. Each feature setter stores its value and then sets that feature's bit, so callers test
 * isFeatureSupported before trusting a getter. Lengths are kept as written and turned into pixels
 * only on demand by compute, using a ZLTextMetrics and the current font size. Font modifiers use
 * two bytes, one saying which modifiers were given and one holding their on/off values, which
 * yields a three-state answer. Border features 18..21 map onto the four-element borders array.
 */
package format.epub.common.text.model;

import android.content.Context;

import format.epub.common.formats.css.StyleSheetTable;
import format.epub.image.ZLAndroidImageData;
import format.epub.options.ZLBoolean3;

/**
 * The style of an element as the CSS/XHTML reader found it: a mask of the features that are set and
 * their values. Features 0..11 are lengths (size and unit), 12 alignment, 13 font family, 14 font
 * modifiers, 15 colour, 16 font size change / vertical align, 18..21 the borders (top, right,
 * bottom, left), 22 background colour, 23 line height, 24 background image, 25 text shadow,
 * 26 display.
 */
public abstract class ZLTextStyleEntry {

    /** Feature ids (bit numbers of the mask). */
    public interface Feature {
        /**
         * Length ids are 0..11, so the lengths array size and the first non-length id are the same
         * number.
         */
        int NUMBER_OF_LENGTHS = 12;
        int ALIGNMENT_TYPE = 12;
        int FONT_FAMILY = 13;
        int FONT_STYLE_MODIFIER = 14;
        int COLOR = 15;
        int FONT_SIZE_CHANGE = 16;
        /**
         * Border ids must stay consecutive: border() subtracts BORDER_TOP to reach borders[0..3],
         * and setBorders marks BORDER_TOP + i.
         */
        int BORDER_TOP = 18;
        int BORDER_RIGHT = 19;
        int BORDER_BOTTOM = 20;
        int BORDER_LEFT = 21;
        int BACKGROUND_COLOR = 22;
        int LINE_HEIGHT = 23;
        int BACKGROUND_IMAGE = 24;
        int TEXT_SHADOW = 25;
        int DISPLAY = 26;
    }

    /** Bits of the font modifier masks. */
    public interface FontModifier {
        /**
         * One bit per modifier, so supportedFontModifiers and fontModifiers can each hold any
         * combination at once.
         */
        byte FONT_MODIFIER_BOLD = 1;
        byte FONT_MODIFIER_ITALIC = 2;
        byte FONT_MODIFIER_UNDERLINED = 4;
        byte FONT_MODIFIER_STRIKEDTHROUGH = 8;
        byte FONT_MODIFIER_SMALLCAPS = 16;
        byte FONT_MODIFIER_INHERIT = 32;
        byte FONT_MODIFIER_SMALLER = 64;
        /**
         * As a byte this is -128; getModifierMask and getModifierValues mask with 0xFF so the bit
         * reads as 128 rather than as a negative int.
         */
        byte FONT_MODIFIER_LARGER = (byte) 128;
    }

    /** Units of a Length. */
    public interface SizeUnit {
        byte PIXEL = 0;
        byte POINT = 1;
        /**
         * A size of 1.5em is stored as 150.
         */
        byte EM_100 = 2;
        byte EX_100 = 3;
        byte PERCENT = 4;
    }

    /** A CSS length as written: size in its unit (em and ex in hundredths). */
    public static class Length {
        /**
         * A short caps the size at 32767, so em and ex values top out at 327.67.
         */
        public final short size;
        public final byte unit;

        public Length(short size, byte unit) {
            this.size = size;
            this.unit = unit;
        }
    }

    /** Kind of the entry: CSS_ENTRY for a rule of a style sheet. */
    public static final byte CSS_ENTRY = 6;
    public static final byte OTHER_ENTRY = 7;

    public String selector;
    public byte supportedFontModifiers;
    public byte fontModifiers;
    public int backgroundMode;
    /**
     * Index 0..3 holds top, right, bottom and left. Defaults are always present, so a non-default
     * value here does not mean the feature was set; check the mask.
     */
    public StyleSheetTable.Border[] borders = {new StyleSheetTable.Border(), new StyleSheetTable.Border(),
            new StyleSheetTable.Border(), new StyleSheetTable.Border()};

    /**
     * ZLTextOtherStyleEntry sets this, while ZLTextCSSStyleEntry leaves it null, so compute's dpi
     * fallback does nothing for CSS entries.
     */
    protected Context context;
    private final byte entryKind;
    /**
     * Bit n set means feature n was given. Ids go up to 26, so they fit in an int.
     */
    private int mask;
    private final Length[] lengths = new Length[Feature.NUMBER_OF_LENGTHS];
    private String styleName;
    private int depth;
    private byte direction;
    private byte alignmentType;
    private byte verticalAlign;
    private String fontFamily;
    private String color;
    private String backgroundColor;
    private String backgroundImagePath;
    private ZLAndroidImageData backgroundImage;
    private byte lineHeight;
    private byte display;
    private StyleSheetTable.TextShadow textShadow;
    private byte whiteSpace;
    private byte elementKind;
    private byte positionMode;
    private byte visibility;
    private byte backgroundType;
    private byte backgroundPosition;
    /**
     * -1 means no size change was requested (see getFontSizeChange).
     */
    private byte fontSizeChange = -1;
    private byte floatType;
    private byte clear;
    private Length heightValue;
    private Length firstLineIndent;

    protected ZLTextStyleEntry(byte entryKind) {
        this.entryKind = entryKind;
    }

    public byte getEntryKind() {
        return entryKind;
    }

    public int getMask() {
        return mask;
    }

    public final boolean isFeatureSupported(int featureId) {
        return (mask & (1 << featureId)) != 0;
    }

    public final boolean hasFeature(int featureId) {
        return isFeatureSupported(featureId);
    }

    /**
     * Setters call this after storing the value, so the bit and the value arrive together. Nothing
     * ever clears a bit.
     */
    private void support(int featureId) {
        mask |= 1 << featureId;
    }

    /**
     * Returns the array itself, so writes into it change this entry without touching the mask.
     */
    public Length[] getLengths() {
        return lengths;
    }

    /**
     * featureId must be 0..11; a larger id throws ArrayIndexOutOfBoundsException.
     */
    public void setLength(int featureId, short size, byte unit) {
        lengths[featureId] = new Length(size, unit);
        support(featureId);
    }

    /**
     * A length that was never set is null, and compute returns 0 for it.
     */
    public int getLength(int featureId, ZLTextMetrics metrics, int fontSize) {
        return compute(context, lengths[featureId], metrics, fontSize, featureId);
    }

    /** Pixels of a length for the given metrics; percents of font sizes (features 9, 10, 16) are of the font size, of vertical spaces (0, 2) of the height, else of the width. */
    public static int compute(Context context, Length length, ZLTextMetrics metrics, int fontSize, int featureId) {
        if (length == null) {
            return 0;
        }
        int dpi = metrics.dpi;
        // A non-positive dpi in metrics is replaced by the device density only when a context
        // exists. Without a context it stays as is, so point sizes come out as zero or negative.
        if (dpi <= 0 && context != null) {
            dpi = context.getResources().getDisplayMetrics().densityDpi;
        }
        switch (length.unit) {
            // Unknown units fall through and are treated as pixels.
            default:
            case SizeUnit.PIXEL:
                return length.size;
            case SizeUnit.POINT:
                // For example, 12pt at 160 dpi gives 12*160/72 = 26; integer division drops the
                // .67.
                return length.size * dpi / 72;
            case SizeUnit.EM_100:
                // Adding 50 before dividing by 100 rounds half up for positive values. For
                // example, 150 (1.5em) at font size 16 gives (2400+50)/100 = 24.
                return (length.size * fontSize + 50) / 100;
            case SizeUnit.EX_100:
                // An ex is taken as half the font size. For example, 150 at font size 16 gives
                // (1200+50)/100 = 12.
                return (length.size * fontSize / 2 + 50) / 100;
            case SizeUnit.PERCENT:
                switch (featureId) {
                    case 9:
                    case 10:
                    case 16:
                        return (length.size * fontSize + 50) / 100;
                    case 0:
                    case 2:
                        return (length.size * metrics.fullHeight + 50) / 100;
                    default:
                        // For example, 50% with fullWidth 600 gives (30000+50)/100 = 300.
                        return (length.size * metrics.fullWidth + 50) / 100;
                }
        }
    }

    /**
     * featureId must be 18..21; any other id indexes outside the array.
     */
    private StyleSheetTable.Border border(int featureId) {
        return borders[featureId - Feature.BORDER_TOP];
    }

    /**
     * Unlike getCornerRadius, this has no mask check, so an unset border still reports the width
     * held in its default Border.
     */
    public int getBorderWidth(int featureId, ZLTextMetrics metrics, int fontSize) {
        StyleSheetTable.Border b = border(featureId);
        return compute(context, new Length(b.width, b.widthUnit), metrics, fontSize, featureId);
    }

    /**
     * Returns 0 for a border feature that was never marked, even if its Border holds a radius.
     */
    public int getCornerRadius(int featureId, ZLTextMetrics metrics, int fontSize) {
        if (!isFeatureSupported(featureId)) {
            return 0;
        }
        StyleSheetTable.Border b = border(featureId);
        return compute(context, new Length(b.radius, b.radiusUnit), metrics, fontSize, featureId);
    }

    public byte getBorderStyle(int featureId) {
        return border(featureId).style;
    }

    public StyleSheetTable.Border[] getBorders() {
        return borders;
    }

    /**
     * Keeps the given array itself, not a copy, and reads only its first four entries. Entries
     * that are null or have width 0 leave their bit untouched, and bits set earlier stay set.
     */
    public void setBorders(StyleSheetTable.Border[] borders) {
        this.borders = borders;
        for (int i = 0; i < 4; i++) {
            if (borders[i] != null && borders[i].width != 0) {
                support(Feature.BORDER_TOP + i);
            }
        }
    }

    /**
     * Unlike setBorders, this marks the feature whatever the border's width.
     */
    public void setBorder(int featureId, StyleSheetTable.Border border) {
        borders[featureId - Feature.BORDER_TOP] = border;
        support(featureId);
    }

    /**
     * Replaces both bytes whole, whereas setFontModifier changes just one bit in each.
     */
    public void setFontModifiers(byte supported, byte values) {
        supportedFontModifiers = supported;
        fontModifiers = values;
        support(Feature.FONT_STYLE_MODIFIER);
    }

    public void setFontModifier(byte modifier, boolean on) {
        supportedFontModifiers |= modifier;
        // For example, with fontModifiers 3 (bold and italic), turning ITALIC off gives 3 & ~2 =
        // 1.
        fontModifiers = (byte) (on ? fontModifiers | modifier : fontModifiers & ~modifier);
        support(Feature.FONT_STYLE_MODIFIER);
    }

    /**
     * With supported 3 and values 1, BOLD gives B3_TRUE, ITALIC gives B3_FALSE and UNDERLINED
     * gives B3_UNDEFINED.
     */
    public ZLBoolean3 getFontModifier(byte modifier) {
        if ((supportedFontModifiers & modifier) == 0) {
            return ZLBoolean3.B3_UNDEFINED;
        }
        return (fontModifiers & modifier) == 0 ? ZLBoolean3.B3_FALSE : ZLBoolean3.B3_TRUE;
    }

    public int getModifierMask() {
        return supportedFontModifiers & 0xFF;
    }

    public int getModifierValues() {
        return fontModifiers & 0xFF;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public byte getDirection() {
        return direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public byte getAlignmentType() {
        return alignmentType;
    }

    public void setAlignmentType(byte alignmentType) {
        this.alignmentType = alignmentType;
        support(Feature.ALIGNMENT_TYPE);
    }

    public byte getVerticalAlign() {
        return verticalAlign;
    }

    /**
     * Vertical align and font size change both mark FONT_SIZE_CHANGE, so the bit alone does not
     * tell which of the two was set.
     */
    public void setVerticalAlign(byte verticalAlign) {
        this.verticalAlign = verticalAlign;
        support(Feature.FONT_SIZE_CHANGE);
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
        support(Feature.FONT_FAMILY);
    }

    public String getColor() {
        return color;
    }

    public String getColorValue() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
        support(Feature.COLOR);
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundColorValue() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
        support(Feature.BACKGROUND_COLOR);
    }

    public String getBackgroundImagePath() {
        return backgroundImagePath;
    }

    public void setBackgroundImagePath(String backgroundImagePath) {
        this.backgroundImagePath = backgroundImagePath;
        support(Feature.BACKGROUND_IMAGE);
    }

    public ZLAndroidImageData getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * Marks no feature; the BACKGROUND_IMAGE bit comes only from setBackgroundImagePath.
     */
    public void setBackgroundImageData(ZLAndroidImageData data) {
        this.backgroundImage = data;
    }

    public byte getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(byte lineHeight) {
        this.lineHeight = lineHeight;
        support(Feature.LINE_HEIGHT);
    }

    public byte getDisplay() {
        return display;
    }

    public void setDisplay(byte display) {
        this.display = display;
        support(Feature.DISPLAY);
    }

    public StyleSheetTable.TextShadow getTextShadow() {
        return textShadow;
    }

    public void setTextShadow(StyleSheetTable.TextShadow textShadow) {
        this.textShadow = textShadow;
        support(Feature.TEXT_SHADOW);
    }

    public byte getWhiteSpace() {
        return whiteSpace;
    }

    /**
     * This setter and those that follow it through setBackgroundPosition, plus setFloatType,
     * setClear, setHeightValue and setFirstLineIndent, set no mask bit. isFeatureSupported
     * therefore says nothing about these values.
     */
    public void setWhiteSpace(byte whiteSpace) {
        this.whiteSpace = whiteSpace;
    }

    public byte getElementKind() {
        return elementKind;
    }

    public void setElementKind(byte elementKind) {
        this.elementKind = elementKind;
    }

    public byte getPositionMode() {
        return positionMode;
    }

    public void setPositionMode(byte positionMode) {
        this.positionMode = positionMode;
    }

    public byte getVisibility() {
        return visibility;
    }

    public void setVisibility(byte visibility) {
        this.visibility = visibility;
    }

    public byte getBackgroundType() {
        return backgroundType;
    }

    public void setBackgroundType(byte backgroundType) {
        this.backgroundType = backgroundType;
    }

    public byte getBackgroundPosition() {
        return backgroundPosition;
    }

    public void setBackgroundPosition(byte backgroundPosition) {
        this.backgroundPosition = backgroundPosition;
    }

    /** 0 smaller, 1 larger, -1 none. */
    public byte getFontSizeChange() {
        return fontSizeChange;
    }

    /**
     * Shares the FONT_SIZE_CHANGE bit with setVerticalAlign.
     */
    public void setFontSizeChange(byte fontSizeChange) {
        this.fontSizeChange = fontSizeChange;
        support(Feature.FONT_SIZE_CHANGE);
    }

    public byte getFloatType() {
        return floatType;
    }

    public void setFloatType(byte floatType) {
        this.floatType = floatType;
    }

    public byte getClear() {
        return clear;
    }

    public void setClear(byte clear) {
        this.clear = clear;
    }

    /** The CSS height when one was given, else null. */
    public Length getHeightValue() {
        return heightValue;
    }

    /**
     * Not stored in lengths and marks no feature, so getLength cannot reach it; pass it to compute
     * directly to get pixels.
     */
    public void setHeightValue(Length heightValue) {
        this.heightValue = heightValue;
    }

    /** The CSS text-indent when one was given, else null. */
    public Length getFirstLineIndent() {
        return firstLineIndent;
    }

    public void setFirstLineIndent(Length firstLineIndent) {
        this.firstLineIndent = firstLineIndent;
    }
}
