/*
 * Runs the sentence splitter over short Chinese and English texts. It checks the sentence texts,
 * their start positions, the chapter id and the completion call. The helper passes 100 as a
 * position offset and the fixed ids b1 and c1, and collects every batch the splitter reports.
 */
package com.qq.reader.wxtts.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.qq.reader.wxtts.sdk.BookLangType;

/** Read-aloud's sentence splitting: where a chapter's text is cut into the sentences that are spoken. */
@RunWith(RobolectricTestRunner.class)
public class SentenceUtilsTest {

    /**
     * Gathers the sentences of every onSplit batch in order and records onComplete; failures are
     * not recorded.
     */
    private static class Collect implements SentenceProducer.SentenceSplitListener {
        final List<Sentence> sentences = new ArrayList<>();
        boolean complete;

        @Override
        public void onSplit(List<Sentence> list) {
            sentences.addAll(list);
        }

        @Override
        public void onComplete() {
            complete = true;
        }

        @Override
        public void onFail(String err) {
        }

        List<String> texts() {
            List<String> out = new ArrayList<>();
            for (Sentence s : sentences) {
                out.add(s.getContent());
            }
            return out;
        }
    }

    private static Collect split(String text, int splitPoint, int langType) {
        Collect c = new Collect();
        SentenceUtils.splitSentences(text, splitPoint, 100, langType, "b1", "c1", c);
        return c;
    }

    @Test
    public void chapterTextIsSplitIntoSentencesAtTheirChapterPositions() {
        Collect c = split("天亮了。  他推开窗！\n风很大？", 0, BookLangType.defaultLangType);
        assertTrue(c.complete);
        assertEquals("[天亮了。, 他推开窗！, 风很大？]", c.texts().toString());
        // Positions count the dropped whitespace and add the offset 100. 天亮了。 covers 0 to 3 and
        // the two spaces 4 and 5, so 他推开窗！ starts at 6, giving 106. It ends at 10, the newline is
        // 11, and 风很大？ starts at 12, giving 112.
        assertEquals(100, c.sentences.get(0).getStartIndex());
        assertEquals(106, c.sentences.get(1).getStartIndex());
        assertEquals(112, c.sentences.get(2).getStartIndex());
        assertEquals("c1", c.sentences.get(2).getChapterId());
    }

    @Test
    public void endMarksDecimalsAndClosingQuotes() {
        assertEquals("[圆周率约是3.14。, It works., Yes!]",
                split("圆周率约是3.14。It works. Yes!", 0, BookLangType.defaultLangType).texts().toString());
        // a closing quote stays with the sentence it closes; a mark before 】 ends nothing
        assertEquals("[他说：“走吧。”, 【注意！】后来他走了。]",
                split("他说：“走吧。”【注意！】后来他走了。", 0, BookLangType.defaultLangType).texts().toString());
        // text without letters, digits or CJK is skipped
        assertEquals("[好。, 又一句。]", split("好。\n“……”\n又一句。", 0, BookLangType.defaultLangType).texts().toString());
    }

    @Test
    public void longSentencesAreCutAtClausesOrAtTheLengthLimit() {
        // Seventeen characters come before the comma, so the first piece is the 18 characters up
        // to and including it.
        String clause = "一二三四五六七八九十一二三四五六七，八九十";
        assertEquals("[一二三四五六七八九十一二三四五六七，, 八九十]",
                split(clause, 0, BookLangType.defaultLangType).texts().toString());
        // a comma within the first 15 characters is no cut
        assertEquals(1, split("一二，三四五。", 0, BookLangType.defaultLangType).sentences.size());
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            run.append('字');
        }
        Collect cut = split(run.toString(), 0, BookLangType.defaultLangType);
        // A run of 100 characters with no marks is cut at 42 under the default language type,
        // while the next type leaves it whole.
        assertEquals(42, cut.sentences.get(0).getLength());
        assertEquals(1, split(run.toString(), 0, BookLangType.defaultLangType + 1).sentences.size());
        // a split point makes the first piece exactly that long
        assertEquals(5, split(run.toString(), 5, BookLangType.defaultLangType).sentences.get(0).getLength());
        // Empty text must still reach onComplete.
        Collect empty = split("", 0, BookLangType.defaultLangType);
        assertTrue(empty.complete);
    }
}
