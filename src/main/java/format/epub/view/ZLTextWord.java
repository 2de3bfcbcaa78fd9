/*
 * A word held as a slice of a shared char array, given by offset and length, with a kind fixed at
 * construction. Layout code stores a measured width and height on it and can mark it as compressed
 * with a narrower width and a drawing offset. measureWidth asks a paint context for the slice's
 * width but does not store the result; setWidth does. getCompressedWidth picks which stored width
 * a line uses.
 */
package format.epub.view;

import format.epub.paint.ZLPaintContext;

public final class ZLTextWord extends ZLTextElement{
    public final char[] chars;
    public final int offset;
    public final int length;
    private final int kind;
    private boolean flagged;
    private float width;
    private float height;
    private Mark mark;
    private boolean compressed;
    private float compressWidth;
    private float compressOffset;

    public ZLTextWord(char[] data, int offset, int length, int kind) {
        super("Word");
        chars = data;
        this.offset = offset;
        this.length = length;
        this.kind = kind;
    }

    @Override
    public int getTextLength(){
        return length;
    }

    /**
     * Reads chars[offset] even when length is 0.
     */
    public char getFirstChar() {
        return chars[this.offset];
    }

    /** The word's character; the model makes one word of each CJK character. */
    public char getChar() {
        return getFirstChar();
    }

    /** Whether punctuation compression narrowed the word, by how much and where it is drawn in its box. */
    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public float getCompressWidth() {
        return compressWidth;
    }

    public void setCompressWidth(float compressWidth) {
        this.compressWidth = compressWidth;
    }

    public float getCompressOffset() {
        return compressOffset;
    }

    public void setCompressOffset(float compressOffset) {
        this.compressOffset = compressOffset;
    }

    /** The width the word takes in a line: the compressed width once compressed. */
    public float getCompressedWidth() {
        // Example: width 20, compressed with compressWidth 10, gives 10; the same word
        // uncompressed gives 20.
        return compressed ? compressWidth : width;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public int getLength() {
        return length;
    }

    public Mark getMark() {
        return mark;
    }

    public float measureWidth(ZLPaintContext context){
        return context.getStringWidth(this.chars, this.offset, this.length);
    }

    public boolean containsLetterOrDigit() {
        // Scans only the slice, from offset up to offset + length, not the whole shared array.
        for (int i = this.offset; i < this.offset + this.length; i++) {
            if (Character.isLetterOrDigit(this.chars[i])) {
                return true;
            }
        }
        return false;
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Tests only the first char, against newline, carriage return and the paragraph separator
     * U+2029.
     */
    public boolean isLineBreak(){
        char c = getFirstChar();
        return (c == '\n') || (c == '\r') || (c == '\u2029');
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public String toString(){
        return new String(chars, offset, length);
    }

    /**
     * An inner class, so each Mark needs an enclosing word instance to be created.
     */
    public class Mark {
        public int start;
        public int end;
        private Mark parent;

        public Mark getParent() {
            return parent;
        }
    }
}
