/*
 * Splits plain text into short Sentence units for per-sentence synthesis. splitSentences walks the
 * text, skips spaces, and asks scanSegment how far the next segment reaches. It drops segments
 * that have no ASCII digit, ASCII letter or CJK ideograph, and sends each kept segment to the
 * listener as soon as it is found. scanSegment ends a segment at a sentence-ending mark, at a
 * clause mark more than 15 characters in, or at a length cap that depends on the language, then
 * takes in any closing quotes, brackets and repeated end marks that follow.
 */
package com.qq.reader.wxtts.parse;

import android.text.TextUtils;
import android.util.Pair;

import com.qq.reader.wxtts.sdk.BookLangType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SentenceUtils {

    /**
     * Public, and shared by every call, so sequence numbers keep rising across chapters. Nothing
     * here resets it.
     */
    public static AtomicInteger idGenerator = new AtomicInteger();

    /**
     * A closing ” or ） also counts, so a segment keeps the quote or bracket that closes it.
     */
    public static boolean isSentenceBoundary(String text, int idx) {
        return isSentenceEndAt(text, idx) || text.charAt(idx) == '”' || text.charAt(idx) == '）';
    }

    /**
     * Synchronized, so only one split runs at a time across all callers. Empty text calls
     * onComplete and returns. If the thread is interrupted the loop stops, but onComplete is
     * still called. A positive splitPoint makes the first segment exactly min(splitPoint, length)
     * characters long, with no space skipping.
     */
    public static synchronized void splitSentences(String text, int splitPoint, int startIndex, int langType, String bookId, String chapterId, final SentenceProducer.SentenceSplitListener listener) {

        if (TextUtils.isEmpty(text)) {
            listener.onComplete();
            return;
        }

        List<Sentence> sentences = new ArrayList<>();
        // This flag changes only the flag that scanSegment returns, never segment lengths. Once a
        // segment ends at a length cap or at the end of the text, it stays false for the rest of
        // the text.
        boolean isLastStart = true;
        int endIdx = 0;
        for (int i = endIdx; i < text.length(); ) {

            if (Thread.currentThread().isInterrupted()) {
                break;
            }

            boolean isStart = true;
            int len = 0;
            if (i == 0 && (splitPoint > 0)) {
                len = Math.min(splitPoint, text.length());
            } else {
                while (i < text.length()) {
                    char c = text.charAt(i);
                    // ASCII spaces and char code 12288 are skipped between segments, so each
                    // offset points at the first character that is not a space.
                    if (c != ' ' && c != 12288) {
                        break;
                    }
                    i++;
                }

                Pair<Integer, Boolean> result = scanSegment(text, i, isLastStart, langType);
                len = result.first;
                isStart = result.second;
                isLastStart = result.second;
            }

            // len is 0 only when the space skip reached the end of the text, so trailing spaces
            // end the loop.
            if (len == 0) {
                break;
            }

            int currentIdx = i;
            // The raw span gives the offset and length, so positions in the chapter stay exact
            // even after the content is stripped and normalized.
            String currentSentence = text.substring(currentIdx, currentIdx + len);
            String stripped = stripSymbols(currentSentence);
            // Segments made only of punctuation or symbols are dropped, but i still advances past
            // them.
            if (containsLetterOrDigit(stripped)) {
                sentences.add(new Sentence((idGenerator.getAndIncrement()), currentIdx + startIndex, len, normalizeText(stripped), bookId, chapterId));
                // Each kept sentence is sent on its own and the list is then cleared and reused. A
                // listener that keeps the list reference will find it empty.
                if (sentences.size() > 0) {
                    listener.onSplit(sentences);
                    sentences.clear();
                }
            }

            i = currentIdx + len;
            isLastStart = isStart;
        }

        if (sentences.size() > 0) {
            listener.onSplit(sentences);
            sentences.clear();
        }

        listener.onComplete();
    }


    public static String stripSymbols(String currentSentence) {
        // 特殊符号去除
        return currentSentence.replaceAll("▪", "")
                .replaceAll("•", "")
                .replaceAll("◦", "")
                .replaceAll("\uFFFC", "");
    }

    /**
     * Returns the segment length measured from startPoint, plus a flag. For "今天天气很好。明天" from 0,
     * '。' at index 6 ends the scan at 7, '明' is no boundary, so the length is 7. A startPoint at
     * the end of the text gives length 0.
     */
    public static Pair<Integer, Boolean> scanSegment(String text, int startPoint, Boolean maxSegmentLimit, int langType) {
        boolean isStart;
        int currentIdx = startPoint;
        boolean shouldBreak;
        for (; ; ) {
            int i = currentIdx;
            shouldBreak = true;
            if (i < text.length()) {
                if (isSentenceEndAt(text, currentIdx)) {
                    currentIdx += 1;
                    break;
                }
                int offset = currentIdx - startPoint;
                // Clause marks end a segment only when it is more than 15 characters past its
                // start, so short clauses stay joined.
                if ((offset) > 15 && isClauseBreak(text, currentIdx)) {
                    currentIdx += 1;
                    break;
                }
                // 默认语言的最大断句长度
                if (langType == BookLangType.defaultLangType) {
                    // In the default language, a segment breaks at a space more than 30 characters
                    // in, or at any character more than 40 in. With no marks or spaces the segment
                    // is 42 long. Other languages break only past 200, giving a length of 202.
                    if (((offset) > 30 && ' ' == text.charAt(currentIdx)) || (offset) > 40) {
                        currentIdx += 1;
                        shouldBreak = false;
                        break;
                    }
                } else {
                    // 其他语言的最大断句长度
                    if ((offset) > 200) {
                        currentIdx += 1;
                        shouldBreak = false;
                        break;
                    }
                }

                currentIdx += 1;

            } else {
                // Reaching the end of the text without a mark counts like a cap when the flag is
                // set.
                shouldBreak = false;
                break;
            }
        }
        int end = currentIdx;


        // A run of end marks, closing quotes and brackets joins this segment: for "好！”" the
        // segment ends after the quote, with length 3.
        while (end < text.length() && isSentenceBoundary(text, end)) {
            end++;
        }
        if (maxSegmentLimit) {
            isStart = shouldBreak;
        } else {
            isStart = maxSegmentLimit;
        }
        int len = end - startPoint;
        return Pair.create(len, isStart);
    }

    public static boolean isDigitChar(char c) {
        return Character.isDigit(c);
    }

    /**
     * Only ASCII digits, ASCII letters and the range 4E00 to 9FA5 count. Letters of other scripts
     * do not.
     */
    public static boolean containsLetterOrDigit(String source) {
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            // 数字
            if (c >= '0' && c <= '9') {
                return true;
            }
            // 普通字符：小写字母
            if (c >= 'a' && c <= 'z') {
                return true;
            }
            // 普通字符：大写字母
            if (c >= 'A' && c <= 'Z') {
                return true;
            }
            // 汉字
            if (c >= '\u4E00' && c <= '\u9fa5') {
                return true;
            }
        }
        return false;
    }

    /**
     * An end mark followed by 】 does not end a sentence, but one at the very end of the text does.
     * A '.' ends a sentence unless a digit follows, so "3.14" stays whole, and a '.' that is the
     * last character does not end one.
     */
    public static boolean isSentenceEndAt(String text, int idx) {
        char c = text.charAt(idx);
        if (c == '\r' || c == '\n' || c == '?' || c == ';' || c == '!' || c == '。' || c == '？' || c == '；' || c == '！' || c == '…') {
            if (text.length() > idx + 1) {
                return isNotLenticularClose(text.charAt(idx + 1));
            } else {
                return true;
            }
        } else if (c == '.' && ((idx + 1) < text.length())) {
            return !isDigitChar(text.charAt(idx + 1));
        }
        return false;
    }

    /**
     * A ',' followed by a digit, as in "1,000", is not a break, and neither is a ',' that is the
     * last character.
     */
    public static boolean isClauseBreak(String text, int idx) {
        char c = text.charAt(idx);
        if (c == '，' || c == '：' || c == '、') {
            return true;
        }
        if (c == ',' && ((idx + 1) < text.length())) {
            return !isDigitChar(text.charAt(idx + 1));
        }
        return false;
    }

    /**
     * Null or empty input returns "" without calling the matcher.
     */
    public static String normalizeText(String text) {

        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return CharMatcher.a().c(text);

    }

    public static boolean isNotLenticularClose(char c) {
        return c != '】';
    }

}
