/*
 * Text helpers for comment input: collapsing whitespace, spotting text made only of punctuation or
 * digits, stripping supplementary-plane characters, cutting an Editable after a leading run of
 * emoticons, review labels, and counting Han characters.
 */
package com.qq.reader.utils.comment;

import android.text.Editable;
import android.text.TextUtils;

import com.qq.reader.common.emotion.EmoUtils;

import java.util.HashSet;
import java.util.Set;

public class CommentUtils {

    public static final Set<Character> punctuationSet = new HashSet<>();

    static {
        // Holds both ASCII and full-width punctuation; each char becomes one set entry, so
        // duplicates collapse and a mark such as …… adds a single character.
        String punctuationArray = "`~!@#$^&*()=|{}':;',[].<>/?~！@#￥……&*（）——|{}【】‘；：”“'。，、？\\";
        for (int i = 0; i < punctuationArray.length(); i++) {
            punctuationSet.add(punctuationArray.charAt(i));
        }
    }

    private static int countEmoticonChars(CharSequence text) {
        return EmoUtils.countEmoticons(text, 1);
    }

    public static int getEmoticonCount(CharSequence text) {
        return countEmoticonChars(text);
    }

    /**
     * Null, or text that is only whitespace after these steps, gives ""; otherwise \r is dropped
     * and runs of spaces and of newlines shrink to one each, e.g. " a  b\r\n\n c " becomes "a b\n
     * c".
     */
    public static String normalizeContent(String content) {
        if (content != null) {
            content = content.trim();
            content = content.replaceAll("\r", "");
            content = content.replaceAll(" +", " ");
            content = content.replaceAll("\n+", "\n");
            String contentWithoutSpaces = content.replaceAll("\\s+", "");
            if (TextUtils.isEmpty(contentWithoutSpaces)) {
                return "";
            }
            return content;
        }
        return "";
    }

    /**
     * An empty string returns true because no char fails; letters, spaces and emoticons make it
     * false.
     */
    public static boolean isPunctuationOrDigit(String mContent) {
        for (int i = 0; i < mContent.length(); i++) {
            char current = mContent.charAt(i);
            if (!punctuationSet.contains(current) && !Character.isDigit(current)) { // 检查是否为标点符号或数字
                return false;
            }
        }
        return true;
    }

    public static String replaceEmoji(String str, String replace) {
        // The class covers every supplementary code point, which is stored as a surrogate pair,
        // plus lone surrogates, so each such emoji is replaced once; null or empty input is
        // returned as is.
        return !TextUtils.isEmpty(str) ? str.replaceAll("[\\ud800\\udc00-\\udbff\\udfff\\ud800-\\udfff]", replace) : str;
    }

    /**
     * 保留文本开头的若干个表情或字符，删除其后的内容
     */
    public static void trimLeadingEmoticons(Editable editable, int emoticonCount) {
        String currentText = editable.toString();
        // Each pass consumes one leading unit from a copy of the text: a [emot=default,…] token
        // whose ] lies before index 19, or else a single char, where the last pass skips a
        // surrogate.
        for (int i = 0; i < emoticonCount; i++) {
            if (currentText.startsWith("[emot=default,")) {
                int emojiLength = currentText.indexOf("]");
                if (emojiLength >= 19) {
                    break;
                }
                if (currentText.length() > ++emojiLength) {
                    currentText = currentText.substring(emojiLength);
                }
            } else if (i == emoticonCount - 1) {
                if (currentText.length() > 0 && !Character.isSurrogate(currentText.charAt(0))) {
                    currentText = currentText.substring(1);
                }
            } else if (currentText.length() > 1) {
                currentText = currentText.substring(1);
            }
        }
        // The part not consumed is deleted from the end, e.g. "[emot=default,5]abc" with count 1
        // consumes 16 chars and deletes "abc".
        int remainingTextLength = currentText.length();
        if (editable.length() > 0 && editable.length() - remainingTextLength >= 0) {
            editable.delete(editable.length() - remainingTextLength, editable.length());
        }
    }

    public static String getReviewHint(boolean hasHint) {
        if (!hasHint) {
            return "审核中";
        }
        return "";
    }

    /**
     * Image-text items show the label at a count of 0 or above 200; other items only at exactly 3.
     */
    public static String getReviewStatus(int liveCommentCount, boolean isImageText) {
        if (isImageText) {
            if (liveCommentCount > 200 || liveCommentCount == 0) {
                return "审核中";
            }
        } else if (liveCommentCount == 3) {
            return "审核中";
        }
        return "";
    }

    /** How many Han (Chinese) characters the text holds; the "at least N 汉字" checks count these. */
    public static int getHanCharCount(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        String plain = EmoUtils.filterEmotion(text.toString());
        int count = 0;
        for (int i = 0; i < plain.length(); ) {
            // Stepping by code point makes a Han ideograph outside the BMP count once, not as two
            // surrogate chars.
            int cp = plain.codePointAt(i);
            if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
                count++;
            }
            i += Character.charCount(cp);
        }
        return count;
    }
}
