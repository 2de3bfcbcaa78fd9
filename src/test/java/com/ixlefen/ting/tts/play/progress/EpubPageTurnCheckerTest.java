/*
 * Builds a chapter-5 content whose two words run from a start at chapter offset 1000 (absolute
 * 7000) to an end at 1400 (absolute 7400). It asks for offset 3, one past the two-character text,
 * and checks the position placed past the end.
 */
package com.ixlefen.ting.tts.play.progress;

import static org.junit.Assert.assertEquals;

import com.ixlefen.reader.engine.QTextPosition;
import com.ixlefen.reader.framework.formatter.ContentWord;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** An epub's read-aloud offset past the word list is placed between the content's start and end positions. */
public class EpubPageTurnCheckerTest {

    @Test
    public void anOffsetPastTheWordsGetsBothTheAbsoluteAndTheChapterOffset() {
        QTextPosition start = position(5, 1000, 7000);
        QTextPosition end = position(5, 1400, 7400);
        List<ContentWord> words = new ArrayList<>();
        words.add(new ContentWord(start, "a"));
        words.add(new ContentWord(end, "\n"));
        PlayingContent content = new PlayingContent(5, start, end, 0, 2, words, "a\n");

        QTextPosition located = new EpubPageTurnChecker().locatePosition(content, 3);

        // Start and end both keep a gap of 6000 between absolute and chapter offsets, and so does
        // the result: 7600 − 6000 = 1600, each 200 past the end.
        assertEquals(7600, located.getAbsoluteOffset());
        assertEquals(5, located.getChapterId());
        assertEquals(1600, located.getChapterOffset());
    }

    private static QTextPosition position(long chapterId, long chapterOffset, long absoluteOffset) {
        QTextPosition position = new QTextPosition();
        position.setRelativeOffset(chapterId, chapterOffset);
        position.setAbsoluteOffset(absoluteOffset);
        return position;
    }
}
