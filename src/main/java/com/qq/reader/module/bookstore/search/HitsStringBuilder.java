/*
 * Builds text that colours search-key characters red inside a chosen range of the contents.
 * highlightHits does the work, and the other methods only fill in defaults, where an end of -1
 * means the end of the contents.
 */
package com.qq.reader.module.bookstore.search;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.xx.pay.R;
import com.xx.reader.ReaderApplication;

public class HitsStringBuilder {
    public static SpannableStringBuilder highlightHits(String contents, int startPos, int endPos, String key) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(contents);
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(contents)){
            // Clamps the range: a negative start becomes 0, and a negative or too-large end
            // becomes the length; an empty or reversed range returns the text unmarked.
            if (startPos < 0) {
                startPos = 0;
            }
            if (endPos < 0 || endPos > contents.length()) {
                endPos = contents.length();
            }
            if (endPos - startPos <= 0) {
                return stringBuilder;
            }
            String tt = contents.substring(startPos, endPos);
            // Each key character is looked up on its own and only its first occurrence in the
            // range is coloured; e.g. contents "abcabc", key "ca" over the whole text marks index
            // 2 and index 0 only.
            for (int z=0; z<key.length(); z++){
                char c = key.charAt(z);
                String keyWord = "" + c;
                if (tt.contains(keyWord)){
                    // indexOf is relative to the range, so startPos is added back; e.g. start 3 in
                    // "abcabc" gives range "abc", 'a' found at 0, so index 3 is marked.
                    int idx = startPos + tt.indexOf(c);
                    stringBuilder.setSpan(new ForegroundColorSpan(ReaderApplication.getApplicationImp().getResources().getColor(R.color.common_color_red500)), idx,idx+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return stringBuilder;
    }

    public static SpannableStringBuilder highlightFrom(String contents, int startPos, String key) {
        // Covers startPos to -1, where -1 means up to the end.
        return highlightHits(contents, startPos, -1, key);
    }

    public static SpannableStringBuilder highlight(String contents, String key) {
        return highlightFrom(contents, 0, key);
    }

    /** The contents with the key's characters marked; null contents give an empty text. */
    public static SpannableStringBuilder highlightKeyword(String contents, String key) {
        return highlightHits(contents == null ? "" : contents, 0, -1, key);
    }

    /** The contents with the key's characters marked within [startPos, endPos) only. */
    public static SpannableStringBuilder highlightRange(String contents, int startPos, int endPos, String key) {
        return highlightHits(contents == null ? "" : contents, startPos, endPos, key);
    }
}
