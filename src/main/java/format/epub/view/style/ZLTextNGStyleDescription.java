package format.epub.view.style;

import format.epub.options.ZLBoolean3;
import format.epub.options.ZLStringOption;

/**
 * How a text kind of the model looks: headers larger and bold, emphasis italic, links underlined,
 * code in a monospace font, sub- and superscripts smaller and shifted. Values not given inherit.
 */
public class ZLTextNGStyleDescription {
    public final byte kind;
    /** The reader's style value for this text (a font family), set before each use. */
    public final ZLStringOption valueOption = new ZLStringOption("");
    public String fontFamily;
    /** Font size in percent of the surrounding text. */
    public int fontSizePercent = 100;
    public ZLBoolean3 bold = ZLBoolean3.B3_UNDEFINED;
    public ZLBoolean3 italic = ZLBoolean3.B3_UNDEFINED;
    public ZLBoolean3 underline = ZLBoolean3.B3_UNDEFINED;
    public ZLBoolean3 strikeThrough = ZLBoolean3.B3_UNDEFINED;
    /** 0 inherits; else 1 left, 2 right, 3 centre, 4 justified. */
    public byte alignment;
    /** Baseline shift in percent of the font size (positive raises). */
    public int verticalShiftPercent;
    /** Space before and after in hundredths of the font size. */
    public int spaceBeforeEm100;
    public int spaceAfterEm100;

    public ZLTextNGStyleDescription(byte kind) {
        this.kind = kind;
        switch (kind) {
            case 31: case 32: case 33: case 34: case 35: case 36: {
                int[] sizes = {160, 140, 125, 115, 105, 100};
                fontSizePercent = sizes[kind - 31];
                bold = ZLBoolean3.B3_TRUE;
                spaceBeforeEm100 = 50;
                spaceAfterEm100 = 50;
                break;
            }
            case 1: case 2:
                fontSizePercent = kind == 1 ? 140 : 120;
                bold = ZLBoolean3.B3_TRUE;
                alignment = 3;
                break;
            case 4:
                bold = ZLBoolean3.B3_TRUE;
                break;
            case 18: case 28:
                bold = ZLBoolean3.B3_TRUE;
                break;
            case 17: case 27: case 12:
                italic = ZLBoolean3.B3_TRUE;
                break;
            case 19:
                fontSizePercent = 70;
                verticalShiftPercent = -30;
                break;
            case 20:
                fontSizePercent = 70;
                verticalShiftPercent = 40;
                break;
            case 9: case 21:
                fontFamily = "monospace";
                break;
            case 22:
                strikeThrough = ZLBoolean3.B3_TRUE;
                break;
            case 15: case 37:
                underline = ZLBoolean3.B3_TRUE;
                break;
            case 10: case 38:
                alignment = 3;
                break;
            default:
                break;
        }
    }
}
