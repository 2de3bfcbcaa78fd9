/*
 * Highlights a keyword with brackets and an emoji inside a name. It then joins the text under
 * every ForegroundColorSpan, in the order getSpans returns them, and compares the result with the
 * keyword.
 */
package com.xx.reader.virtualcharacter.ui.search;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A search result's name colors the searched keyword, taken as plain text. */
@RunWith(RobolectricTestRunner.class)
public class CharSearchListItemAdapterTest {

    private static String colored(String name, String keyword) {
        SpannableStringBuilder text = new CharSearchListItemAdapter().highlightKeyword(name, keyword, false);
        StringBuilder out = new StringBuilder();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            out.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)));
        }
        return out.toString();
    }

    @Test
    public void aKeywordWithPunctuationColorsOnlyThatText() {
        // If the keyword were matched as a regex pattern, its brackets would form a character
        // class; the expected result is the whole keyword taken literally.
        assertEquals("[梦]😀", colored("入[梦]😀之境", "[梦]😀"));
    }
}
