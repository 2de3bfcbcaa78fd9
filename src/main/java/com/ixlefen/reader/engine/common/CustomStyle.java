package com.ixlefen.reader.engine.common;

/**
 * The reader's own style for book text: either the book's base style, or the value (a font family)
 * the reader chose instead.
 */
public class CustomStyle {
    /** Book text keeps the book's base style. */
    public static final CustomStyle BOOK_STYLE = new CustomStyle(null);

    private final String value;

    public CustomStyle(String value) {
        this.value = value;
    }

    public boolean useBaseStyle() {
        return value == null || value.isEmpty();
    }

    public String getValue() {
        return value != null ? value : "";
    }
}
