package com.qq.reader.common.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji in the texts users write (signatures, names): the server sends an emoji as a numeric
 * character reference ("&#128512;" or "&#x1F600;"), which is turned back into the character.
 */
public class EmojiUtils {

    private static final Pattern CHAR_REFERENCE = Pattern.compile("&#(x[0-9a-fA-F]+|[0-9]+);");

    /** The text with each numeric character reference replaced by its character; null stays null. */
    public static String convertEmoji(String text) {
        if (TextUtils.isEmpty(text) || text.indexOf("&#") < 0) {
            return text;
        }
        Matcher matcher = CHAR_REFERENCE.matcher(text);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String code = matcher.group(1);
            String replacement = matcher.group();
            try {
                int codePoint = code.startsWith("x") ? Integer.parseInt(code.substring(1), 16)
                        : Integer.parseInt(code);
                if (Character.isValidCodePoint(codePoint)) {
                    replacement = new String(Character.toChars(codePoint));
                }
            } catch (NumberFormatException e) {
                // too long a number: the reference stays as it is
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
