/*
 * Calls SearchUtil's highlightKeyword on a title that contains a sharp s and checks where its
 * single colour span lands.
 */
package com.xx.reader.search;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A search result's title shows the letters of the typed keyword in colour. */
@RunWith(RobolectricTestRunner.class)
public class SearchUtilTest {

    @Test
    public void aKeywordLetterAfterASharpSIsColouredWhereItStands() {
        SpannableStringBuilder text = SearchUtil.Companion.highlightKeyword("straße x", "X", RuntimeEnvironment.getApplication());
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // Upper-case X matches the x at index 7 of "straße x", and the span must cover only 7 to
        // 8. Case-mapping ß to SS adds a letter, so a match located in a case-changed copy would
        // land one place off.
        assertEquals(7, text.getSpanStart(spans[0]));
        assertEquals(8, text.getSpanEnd(spans[0]));
    }
}
