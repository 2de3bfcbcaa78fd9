/*
 * Checks DefChapterTitleMatcher.matches against single lines. A number between 第 and a unit
 * character counts as a title when it stands alone or is followed by a separator. Inside a line,
 * the heading needs whitespace before it.
 */
package format.txt.layout.format;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chapter titles of a local TXT book: the numbered heading and the spacing rules around it. */
@RunWith(RobolectricTestRunner.class)
public class DefChapterTitleMatcherTest {
    private final DefChapterTitleMatcher matcher = new DefChapterTitleMatcher();

    @Test
    public void headingAloneOrFollowedBySeparatorIsATitle() {
        assertTrue(matcher.matches("第一章"));
        assertTrue(matcher.matches("第 12 回"));
        // Full-width digits count as numbers too.
        assertTrue(matcher.matches("第１２３节"));
        assertTrue(matcher.matches("第三卷 风起"));
        assertTrue(matcher.matches("第十章：归来"));
        // A trailing line break is allowed.
        assertTrue(matcher.matches("第3章\r\n"));
    }

    @Test
    public void headingInsideATitleNeedsSpaceBefore() {
        assertTrue(matcher.matches("卷一 第二章"));
        assertTrue(matcher.matches("正文\t第二章 启程"));
        assertFalse(matcher.matches("卷一第二章"));
    }

    @Test
    public void proseMentioningAChapterIsNoTitle() {
        assertFalse(matcher.matches(""));
        assertFalse(matcher.matches("他翻到第二章的时候睡着了"));
        // 第二章 followed directly by more text, with no separator, is rejected.
        assertFalse(matcher.matches("第二章节选自旧稿"));
        assertFalse(matcher.matches("第十一个人"));
    }
}
