/*
 * Parses strings whose bracketed words only begin like tag names, plus an empty color tag, and
 * checks that they survive as plain text. It then parses one string with color, size and url tags
 * and checks that each enclosed run becomes its own item carrying its style.
 */
package com.qq.reader.common.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bracketed words that only contain a tag's name stay text; real tags still style what they enclose. */
@RunWith(RobolectricTestRunner.class)
public class RichTextParserTest {

    @Test
    public void bracketedWordsStayTextAndTagsStyleTheirText() {
        List<RichTextParser.RichTextItem> plain = RichTextParser.parseRichText("[colorful] [url] [sizes] ok");
        assertEquals(1, plain.size());
        assertEquals("[colorful] [url] [sizes] ok", plain.get(0).text);
        // An empty color value still yields the enclosed text as the first item.
        assertEquals("no color", RichTextParser.parseRichText("[color=]no color[/color]").get(0).text);

        List<RichTextParser.RichTextItem> styled = RichTextParser.parseRichText(
                "a[color=#FF0000]red[/color][size=14px]big[/size][url=http://x/y]link[/url]");
        // Four items: the leading "a" plus one per tag, so index 1 is the color run, 2 the size
        // run and 3 the url run.
        assertEquals(4, styled.size());
        assertEquals(Color.parseColor("#FF0000"), styled.get(1).color);
        assertEquals("red", styled.get(1).text);
        // The value 14px is read as the number 14.
        assertEquals(14, styled.get(2).textSize);
        assertEquals("http://x/y", styled.get(3).url);
    }
}
