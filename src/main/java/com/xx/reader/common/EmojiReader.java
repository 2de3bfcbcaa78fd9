package com.xx.reader.common;

import java.text.BreakIterator;

/**
 * Counts and cuts text by the characters a reader sees: an emoji (with its modifiers and joined
 * parts) or a letter with its combining marks counts as one, not by its UTF-16 chars.
 */
public class EmojiReader {

    public static int calculateLength(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        BreakIterator iterator = BreakIterator.getCharacterInstance();
        iterator.setText(text);
        int count = 0;
        while (iterator.next() != BreakIterator.DONE) {
            count++;
        }
        return count;
    }

    /** The text from the start-th to the end-th visible character (end exclusive). */
    public static CharSequence subSequence(CharSequence text, int start, int end) {
        if (text == null) {
            return "";
        }
        BreakIterator iterator = BreakIterator.getCharacterInstance();
        iterator.setText(text.toString());
        int index = 0;
        int startOffset = text.length();
        int endOffset = text.length();
        int offset = iterator.first();
        while (offset != BreakIterator.DONE) {
            if (index == start) {
                startOffset = offset;
            }
            if (index == end) {
                endOffset = offset;
                break;
            }
            offset = iterator.next();
            index++;
        }
        return text.subSequence(Math.min(startOffset, endOffset), endOffset);
    }
}
