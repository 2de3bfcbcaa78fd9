/*
 * Builds an in-memory paragraph model by writing per-paragraph metadata into pooled table blocks
 * and entry data into pooled char buffers. writeByte opens each paragraph and records its buffer
 * index, start offset, zeroed flags and value, and it moves to a fresh table block every blockSize
 * paragraphs. Every other write method appends a tagged entry to the current char buffer through
 * reserveChars and adds one to the current paragraph's flags at (count - 1) % blockSize, so
 * writeByte must come first. Style entries are sized by styleEntryLength and then written by
 * writeStyleEntry, and the two must count exactly the same chars.
 */
package format.epub.common.text.model;

import format.epub.common.formats.css.StyleSheetTable;
import format.epub.common.text.model.entry.ZLVideoEntry;

final public class ZLTextWritablePlainModel extends ZLTextPlainModel implements ZLTextWritableModel {

    private ZLParagraphTableBlock tableBlock;

    /**
     * Points the inherited per-paragraph arrays at the pool's current table block, so after
     * addTableBlock the index into them restarts at 0.
     */
    private void bindTableBlock() {
        tableBlock = pool.getTableBlock();
        styleIds = tableBlock.styleIds;
        bufferOffsets = tableBlock.bufferOffsets;
        flags = tableBlock.flags;
        lengths = tableBlock.lengths;
        values = tableBlock.values;
    }

    @Override
    public void flush() {
    }

    /**
     * Next free position in charBuffer; it resets to 0 whenever reserveChars takes a new buffer.
     */
    private int bufferOffset;
    private char[] charBuffer;

    @Override
    public void writeByte(byte number) {
        if (tableBlock == null) {
            bindTableBlock();
        }
        // paragraphCount is the count before this paragraph. Example with blockSize 4: count 4
        // gives 4 % 4 == 0, so a new block is bound and the paragraph goes in slot 0; count 5
        // gives slot 1.
        int paragraphCount = count;
        int[] paragraphStyleIds = styleIds;
        int[] paragraphLengths = null;
        ++count;
        //当前块已满时切换paragraphBlock
        if (paragraphCount > 0 && paragraphCount % blockSize == 0) {
            // Holds the old block's lengths array, because bindTableBlock replaces the field right
            // after this.
            paragraphLengths = lengths;
            pool.addTableBlock();
            bindTableBlock();
            paragraphStyleIds = styleIds;
        }
        // lengths holds a running total: each new paragraph starts from the previous paragraph's
        // value, taken from the last slot of the old block at a block boundary, and writeChars
        // then adds to it.
        if (paragraphCount > 0 ) {
            if (paragraphCount % blockSize == 0) {
                lengths[0] = paragraphLengths[paragraphLengths.length - 1];
                paragraphCount %= blockSize;
            } else {
                paragraphCount %= blockSize;
                lengths[paragraphCount] = lengths[paragraphCount - 1];
            }
        }
        // The stored index is the pool's buffer count minus one, or 0 when no buffer exists yet;
        // for example, 3 buffers give 2.
        int index = pool.getBufferCount();
        if (index == 0) {
            index = 0;
        }else{
            index = index -1;
        }
        paragraphStyleIds[paragraphCount] = index;
        bufferOffsets[paragraphCount] = bufferOffset;
        flags[paragraphCount] = 0;
        values[paragraphCount] = number;
        ++tableBlock.paragraphCount;
    }

    /**
     * Entries are never split across buffers. Example: a 100-char buffer at offset 98 asked for 5
     * chars has only 2 left, so the current buffer is finished and a new one is created with
     * bufferOffset at 0.
     */
    private char[] reserveChars(int length) {
        char[] fragment = charBuffer;
        if (fragment == null || length > fragment.length - bufferOffset) {
            if (fragment != null) {
                pool.finishBuffer();
            }
            fragment = pool.createBuffer(length);
            charBuffer = fragment;
            bufferOffset = 0;
        }
        return fragment;
    }

    @Override
    public void writeStyledString(byte kind, byte bits, String value) {
        short length = (short) value.length();
        char[] fragment = reserveChars(3 + length);
        //控制单元 和当段有关都+1
        ++flags[(count - 1) % blockSize];
        fragment[bufferOffset++] = (char) 3;
        // Packs bits shifted left by 9, plus 0x100, plus kind into one char.
        fragment[bufferOffset++] = (char) ((bits << 9) + 0x100 + (short) kind);
        fragment[bufferOffset++] = (char) length;
        value.getChars(0, length, fragment, bufferOffset);
        bufferOffset += length;
    }

    @Override
    public void writeString(String value, short kind) {
        int length = value.length();
        char[] fragment = reserveChars(3 + length);
        //控制单元 和当段有关都+1
        ++flags[(count - 1) % blockSize];
        fragment[bufferOffset++] = (char) 2;
        fragment[bufferOffset++] = (char) kind;
        //data长度
        fragment[bufferOffset++] = (char) length;
        value.getChars(0, length, fragment, bufferOffset);
        bufferOffset += length;
    }

    @Override
    public void writeBoolean(boolean value) {
        char[] fragment = reserveChars(1);
        ++flags[(count - 1) % blockSize];
        // One char is written, chosen by the boolean.
        fragment[bufferOffset++] = value ? '\r' : (char) 7;
    }

    @Override
    public void writeShort(short length) {
        char[] fragment = reserveChars(2);
        ++flags[(count - 1) % blockSize];
        fragment[bufferOffset++] = (char) 5;
        fragment[bufferOffset++] = (char) length;
    }

    @Override
    public void writeVideo(ZLVideoEntry entry) {
    }

    @Override
    public ZLTextStyleEntry getCurrentStyle() {
        return null;

    }

    @Override
    public void writeFlaggedByte(byte value, boolean flag) {
        char[] fragment = reserveChars(2);
        ++flags[(count - 1) % blockSize];
        fragment[bufferOffset++] = (char) 3;
        // Example: value 5 with flag set is stored as 261.
        int val = (short) value;
        if (flag) {
            val += 0x100;
        }
        fragment[bufferOffset++] = (char) val;
    }

    @Override
    public void writeChars(char[] string, int offset, int length) {
        char[] fragment = reserveChars(3 + length);
        ++flags[(count - 1) % blockSize];
        fragment[bufferOffset++] = (char) 1;
        // The length is split into a high char and a low char; for example, 70000 is stored as 1
        // and then 4464.
        fragment[bufferOffset++] = (char) (length >> 16);
        fragment[bufferOffset++] = (char) length;
        System.arraycopy(string, offset, fragment, bufferOffset, length);
        bufferOffset += length;
        // Only this method adds to the paragraph's running length.
        lengths[(count - 1) % blockSize] += length;
    }

    @Override
    public void writeStyle(ZLTextStyleEntry entry,int styleCount) {
        if (entry.getListLevel()!= 0){
            System.out.println("");
        }
        // The whole entry is reserved up front from styleEntryLength, so it fits in one buffer.
        char[] fragment = reserveChars(styleEntryLength(entry));
        ++flags[(count - 1) % blockSize];
        writeStyleEntry(entry, styleCount,fragment);
    }

    /**
     * The first char holds the low byte of styleCount in its high byte, ORed with the style kind;
     * for example, count 2 and kind 1 give 0x0201. Next come the four mask bytes, then the
     * modifier mask and values, a size and unit pair for each of features 0 to 11 that is present,
     * and then the optional fields in a fixed order, with each string written as a length char
     * followed by its chars.
     */
    private void writeStyleEntry(ZLTextStyleEntry entry,int length, char[] data) {
        length &= 0xFF;
        length <<= 8;
        length |= entry.getStyleKind();
        data[bufferOffset++] = (char) (length);
        length = entry.getMask();
        short st = (short) ((length >> 24) & 0xFF);
        data[bufferOffset++] = (char) st;
        st = (short) ((length >> 16) & 0xFF);
        data[bufferOffset++] = (char) st;
        st = (short) ((length >> 8) & 0xFF);
        data[bufferOffset++] = (char) st;
        st = (short) (length & 0xFF);
        data[bufferOffset++] = (char) st;

        st = (short) entry.getModifierMask();
        data[bufferOffset++] = (char) st;

        st = (short) entry.getModifierValues();
        data[bufferOffset++] = (char) st;

        for (int i = 0; i < 12; i++) {
            if (entry.hasFeature(i)) {
                st = (short) entry.getLengths()[i].size;
                data[bufferOffset++] = (char) st;
                st = (short) entry.getLengths()[i].unit;
                data[bufferOffset++] = (char) st;
            }
        }
        // length still holds the mask here, but after the char cast only the low 16 bits remain,
        // which hold verticalAlign in the high byte and lineHeight in the low byte when each fits
        // in 8 bits.
        if (entry.hasFeature(12) || entry.hasFeature(16)) {
            length &= 0xFF;
            length <<= 8;
            length |= entry.getVerticalAlign();
            length <<= 8;
            length |= entry.getLineHeight();
            data[bufferOffset++] = (char) length;
        }
        if (entry.hasFeature(13)) {
            int len = entry.getFontFamily().toCharArray().length;
            data[bufferOffset++] = (char) len;
            char[] array = entry.getFontFamily().toCharArray();
            System.arraycopy(array, 0, data, bufferOffset, len);
            bufferOffset += len;
        }
        if (entry.hasFeature(14)) {
            // The indent unit goes in the high byte and the indent in the low byte.
            data[bufferOffset++] = (char) ((entry.indentUnit & 0xFF) << 8 | entry.indent);
        }

        if (entry.hasFeature(15)) {
            int len = entry.getBgColor().toCharArray().length;
            data[bufferOffset++] = (char) len;
            char[] array = entry.getBgColor().toCharArray();
            System.arraycopy(array, 0, data, bufferOffset, len);
            bufferOffset += len;
        }
        if (entry.hasFeature(22)) {
            int len = entry.getListPrefix().toCharArray().length;
            data[bufferOffset++] = (char) len;
            char[] array = entry.getListPrefix().toCharArray();
            System.arraycopy(array, 0, data, bufferOffset, len);
            bufferOffset += len;
        }
        if (entry.hasFeature(24)) {
            int len = entry.getPosition().toCharArray().length;
            data[bufferOffset++] = (char) len;
            char[] array = entry.getPosition().toCharArray();
            System.arraycopy(array, 0, data, bufferOffset, len);
            bufferOffset += len;
        }
        if (entry.hasFeature(23)) {
            data[bufferOffset++] = (char) entry.getListLevel();
        }
        if (entry.hasFeature(26)) {
            int len = entry.getListStyle();
            data[bufferOffset++] = (char) len;
        }
        // Borders come after the list fields and before the text shadow.
        writeStyleBorders(entry, data);
        // text shadow
        if (entry.hasFeature(25)) {
            StyleSheetTable.TextShadow ts = entry.getTextShadow();
            if (ts != null) {
                int len = ts.color.toCharArray().length;
                data[bufferOffset++] = (char) ts.horizontalOffset;
                data[bufferOffset++] = (char) ts.verticalOffset;
                data[bufferOffset++] = (char) ts.blurRadius;
                data[bufferOffset++] = (char) ts.horizontalUnit;
                data[bufferOffset++] = (char) ts.verticalUnit;
                data[bufferOffset++] = (char) ts.blurUnit;
                data[bufferOffset++] = (char) len;
                char[] array = ts.color.toCharArray();
                System.arraycopy(array, 0, data, bufferOffset, len);
                bufferOffset += len;
            }
        }
    }

    private void writeStyleBorders(ZLTextStyleEntry styleEntry, char[] data) {
        StyleSheetTable.Border[] borders = styleEntry.getBorders();
        if (styleEntry.hasFeature(18)) {
            writeBorder(borders[0], data);
        }
        if (styleEntry.hasFeature(19)) {
            writeBorder(borders[1], data);
        }
        if (styleEntry.hasFeature(20)) {
            writeBorder(borders[2], data);
        }
        if (styleEntry.hasFeature(21)) {
            writeBorder(borders[3], data);
        }
    }

    /**
     * Writes five numeric fields followed by a length-prefixed color, 6 + color length chars in
     * all, which matches the count in styleEntryLength.
     */
    private void writeBorder(StyleSheetTable.Border border, char[] data) {
        int len = border.color.toCharArray().length;
        data[bufferOffset++] = (char) border.width;
        data[bufferOffset++] = (char) border.widthUnit;
        data[bufferOffset++] = (char) border.style;
        data[bufferOffset++] = (char) border.radius;
        data[bufferOffset++] = (char) border.radiusUnit;
        data[bufferOffset++] = (char) len;
        System.arraycopy(border.color.toCharArray(), 0, data, bufferOffset, len);
        bufferOffset += len;
    }

    /**
     * Mirrors writeStyleEntry field by field: 1 header char plus 6 for the mask and modifiers,
     * then each present feature's share. Example: only feature 0 and feature 13 with the font
     * family "serif" gives 7 + 2 + 1 + 5 = 15.
     */
    private int styleEntryLength(ZLTextStyleEntry entry) {
        int len = 1 + 6;
        for (int i = 0; i < 12; i++) {
            if (entry.hasFeature(i)) {
                len += 2;
            }
        }
        if (entry.hasFeature(12) || entry.hasFeature(16)) {
            len += 1;
        }
        if (entry.hasFeature(13)) {
            len += 1 + entry.getFontFamily().toCharArray().length;
        }
        if (entry.hasFeature(14)) {
            len += 1;
        }
        if (entry.hasFeature(15)) {
            len += 1 + entry.getBgColor().toCharArray().length;
        }
        if (entry.hasFeature(22)) {
            len += 1 + entry.getListPrefix().toCharArray().length;
        }
        if (entry.hasFeature(24)) {
            len += 1 + entry.getPosition().toCharArray().length;
        }
        if (entry.hasFeature(23)) {
            len += 1;
        }
        if (entry.hasFeature(26)) {
            len += 1;
        }

        if (entry.hasFeature(18)) {
            len += entry.getBorders()[0].color.toCharArray().length + 6;
        }
        if (entry.hasFeature(19)) {
            len += entry.getBorders()[1].color.toCharArray().length + 6;
        }
        if (entry.hasFeature(20)) {
            len += entry.getBorders()[2].color.toCharArray().length + 6;
        }
        if (entry.hasFeature(21)) {
            len += entry.getBorders()[3].color.toCharArray().length + 6;
        }
        if (entry.hasFeature(25)) {
            // 1 length char plus 6 numeric shadow fields, plus the color chars.
            len += 1 + 6 + entry.getTextShadow().color.toCharArray().length;
        }
        return len;
    }
}
