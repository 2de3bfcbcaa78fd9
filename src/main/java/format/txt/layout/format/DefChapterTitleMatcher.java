/*
 * Decides whether a line of text is a chapter heading. The regex finds the first heading marker, a
 * "第" followed by a numeral and a unit character. Each rule then checks where that marker sits in
 * the string and which characters surround it. Any one accepting rule makes the line a heading.
 * Only the first regex hit is tested, so a later marker in the same string is never considered.
 */
package format.txt.layout.format;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import format.txt.layout.IChapterTitleMatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefChapterTitleMatcher implements IChapterTitleMatcher {

    /**
     * Matches "第", up to six whitespace characters, one to ten numeral characters (Chinese,
     * fullwidth or ASCII digits), up to six more whitespace characters, then one unit character
     * from 章节回集卷篇部.
     */
    private final Pattern chapterPattern = Pattern.compile("(第\\s{0,6}[零一二两三四五六七八九十百千万壹贰叁肆伍陆柒捌玖拾佰仟0-9１２３４５６７８９０]{1,10}\\s{0,6}[章节回集卷篇部])");

    private final List<BaseTitleRulesMatcher> rules = new ArrayList<>();

    /**
     * Any single rule returning true is enough, so the order here affects only how soon the loop
     * stops, not the answer.
     */
    public DefChapterTitleMatcher() {
        rules.add(new Rules0());
        rules.add(new Rules1());
        rules.add(new Rules2());
        rules.add(new Rules3());
        rules.add(new Rules4());
    }


    @Override
    public boolean matches(@NonNull String trim) {
        // Empty input is rejected before the regex runs.
        if (TextUtils.isEmpty(trim)) {
            return false;
        }
        Matcher matcher = chapterPattern.matcher(trim);
        // find() reports only the first match; its start and end (end exclusive) are what every
        // rule sees.
        if (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            for (BaseTitleRulesMatcher rule : rules) {
                if (rule.matchRange(start, end, trim)) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * 章节名前后空白字符规则
     */
    private abstract static class BaseTitleRulesMatcher {

        abstract boolean matchRange(int start, int end, String title);
    }

    private static class Rules0 extends BaseTitleRulesMatcher {
        @Override
        boolean matchRange(int start, int end, String title) {
            // Accepts only when the marker is the whole string, e.g. "第三章".
            return start == 0 && end == title.length();
        }
    }


    private static class Rules1 extends BaseTitleRulesMatcher {

        @Override
        boolean matchRange(int start, int end, String title) {
            boolean matchRule = title.endsWith("\r\n") || title.endsWith("\n\n");
            // Accepts a marker at the very start of a short string, at most 15 chars, that ends
            // with "\r\n" or "\n\n".
            return matchRule && title.length() <= 15 && start == 0;
        }
    }

    private static class Rules2 extends BaseTitleRulesMatcher {

        @Override
        boolean matchRange(int start, int end, String title) {
            // Marker at start followed by a separator. Example: "第12章 开始" gives start 0, end 4,
            // and charAt(4) is ' ', so true.
            if (start == 0 && end < title.length()) {
                char c = title.charAt(end);
                return c == ' ' || c == '\t' || c == '：' || c == ':';
            }
            return false;
        }
    }

    private static class Rules3 extends BaseTitleRulesMatcher {

        @Override
        boolean matchRange(int start, int end, String title) {
            // Marker ends the string and is preceded by a space or tab. Example: " 第三回" gives
            // start 1, and charAt(0) is ' ', so true.
            if (end == title.length() && start - 1 >= 0) {
                char c = title.charAt(start - 1);
                return c == ' ' || c == '\t';
            }
            return false;
        }
    }

    private static class Rules4 extends BaseTitleRulesMatcher {

        @Override
        boolean matchRange(int start, int end, String title) {
            // Combines the checks of Rules2 and Rules3: the marker is not at the start, has a
            // space or tab before it, and a space, tab or colon after it.
            if (end < title.length() && start - 1 >= 0) {
                char c0 = title.charAt(end);
                boolean matchRule0 = c0 == ' ' || c0 == '\t' || c0 == '：' || c0 == ':';
                char c1 = title.charAt(start - 1);
                boolean matchRule1 = c1 == ' ' || c1 == '\t';
                return matchRule0 && matchRule1;
            }
            return false;
        }
    }
}
