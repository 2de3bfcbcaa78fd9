package com.qq.reader.wxtts.parse;

/**
 * Whitespace matcher of the sentence splitter: a() gives the matcher, c() trims matching characters
 * (ASCII and Unicode whitespace, the ideographic space among them) from both ends of a sentence.
 */
final class CharMatcher {
    private static final CharMatcher WHITESPACE = new CharMatcher();

    private CharMatcher() {
    }

    static CharMatcher a() {
        return WHITESPACE;
    }

    boolean matches(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    String c(CharSequence sequence) {
        int first = 0;
        int last = sequence.length() - 1;
        while (first <= last && matches(sequence.charAt(first))) {
            first++;
        }
        while (last >= first && matches(sequence.charAt(last))) {
            last--;
        }
        return sequence.subSequence(first, last + 1).toString();
    }
}
