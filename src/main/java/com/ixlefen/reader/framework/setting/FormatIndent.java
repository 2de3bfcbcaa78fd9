package com.ixlefen.reader.framework.setting;

/**
 * Paragraph indent. Type 0 keeps the layout's default first-line indent; type 1 sets the indent
 * (in characters) at the start and the end of each paragraph.
 */
public class FormatIndent {
    public final int indentType;
    public final int indentStart;
    public final int indentEnd;

    public FormatIndent() {
        this(0, 0, 0);
    }

    public FormatIndent(int indentType, int indentStart, int indentEnd) {
        this.indentType = indentType;
        this.indentStart = indentStart;
        this.indentEnd = indentEnd;
    }

    @Override
    public String toString() {
        return "FormatIndent{" + indentType + ", " + indentStart + ", " + indentEnd + "}";
    }
}
