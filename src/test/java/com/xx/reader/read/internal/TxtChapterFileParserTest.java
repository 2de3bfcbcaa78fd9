package com.xx.reader.read.internal;

import static org.junit.Assert.assertEquals;

import com.xx.reader.read.internal.fileparse.authorwords.AuthorWordsSrcManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A chapter's text is split at the author's-words marker without losing any of it. */
@RunWith(RobolectricTestRunner.class)
public class TxtChapterFileParserTest {

    @Test
    public void authorWordsOnOneLastLineKeepTheChapter() {
        TxtChapterFileParser parser = new TxtChapterFileParser(
                new ReadConfigAdapter(RuntimeEnvironment.getApplication()),
                new AuthorWordsSrcManager(true, true), 7L, "utf-8");
        // the last newline becomes a carriage return; the body keeps the marker, the last line follows it
        assertEquals("第一段\n\u3000\u2029作者的话\r",
                parser.parse("第一段\n\u3000\u2029作者的话\n").getContent());
    }
}
