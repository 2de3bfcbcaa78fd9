/*
 * Pairs a word, or a single space, with its position; there are no setters, and the position
 * object is kept as given, not copied.
 */
package com.ixlefen.reader.framework.formatter;

import com.ixlefen.reader.engine.QTextPosition;

public  class ContentWord {
    private QTextPosition position;

    private String text;

    public ContentWord(QTextPosition position, String text) {
        this.position = position;
        this.text = text;
    }

    public QTextPosition getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }
}
