/*
 * Carries the text for one breakLines call and where that text sits in the source: its char
 * offset, byte offset and paragraph index, the charset used to count bytes, and three layout
 * flags. breakLines only reads it, copying the text into its own builders.
 */
package format.txt.layout;

import java.nio.charset.Charset;

/**
 * 文本信息提供
 */
public class LineBreakContentHolder {

    /**
     * 排版内容
     */
    private String text;
    /**
     * 起始的字符位置
     */
    private long startOffset;
    /**
     * 起始的字节位置
     */
    private long endOffset;
    /**
     * 起始的行索引位置
     */
    private int startIndex;

    /**
     * 文本编码
     */
    private String charsetName = Charset.defaultCharset().name();

    /**
     * When true, markLineEnds treats the final line as a paragraph end whatever its last char is.
     */
    private boolean trimLineEnds = false;

    /**
     * When true, breakLines opens in title mode at the title size and skips chapter title
     * matching.
     */
    private boolean firstPageIndent = false;

    /**
     * 段落重排
     */
    private boolean reflowPunctuation = false;

    public boolean isFirstPageIndent() {
        return firstPageIndent;
    }

    public String getCharsetName() {
        return charsetName;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public String getText() {
        return text;
    }

    public boolean isTrimLineEnds() {
        return trimLineEnds;
    }

    public boolean isReflowPunctuation() {
        return reflowPunctuation;
    }

    /**
     * The name is passed to String.getBytes; an unsupported name stops byte offsets from advancing
     * and leaves lines with a {0, 0} range.
     */
    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    public void setFirstPageIndent(boolean firstPageIndent) {
        this.firstPageIndent = firstPageIndent;
    }

    public void setTrimLineEnds(boolean trimLineEnds) {
        this.trimLineEnds = trimLineEnds;
    }

    public void setReflowPunctuation(boolean reflowPunctuation) {
        this.reflowPunctuation = reflowPunctuation;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public void setText(String text) {
        this.text = text;
    }
}
