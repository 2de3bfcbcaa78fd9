/*
 * Classifies characters for line breaking and punctuation layout, mainly CJK brackets and
 * punctuation. Fixed character tables are sorted once in the static block, so every lookup is a
 * binary search. The small predicates combine these tables into the break rules (what may not
 * start or end a line, which pairs stay together) and into the squeeze rules for full-width
 * punctuation blanks.
 */
package com.ixlefen.reader.engine.utils;

import android.text.TextPaint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 对于字或者字符的一些公共判断类
 *
 */
public class CharUtils {

    private static final char[] leftBrackets = new char[] {'「','『','“','‘','（','《','〈','【','〖','〔','［','｛' };
    private static final char[] rightBrackets = new char[] {'」','』','”','’','）','》','〉','】','〗','〕','］','｝' };
    private static final char[] prohibitedLineStart = new char[] {'$','(','[','\\','{','£','¥','§','·','‘','“','‵','€','〈','《','「','『','【','〒','〖','︵','︷','︹','︻','︽','︿','﹁','﹃','﹟','﹩','﹫','＃','＄','（','＜','＠','［','｛','～','￡','￥' };
    private static final char[] punctuation = new char[] {'!','%','\'',')',',','-','.',':',';','?',']','}','¨','°','·','ˇ','ˉ','‐','―','‖','’','”','•','‥','…','‧','‰','′','″','℃','℉','∶','、','。','々','〉','》','」','』','】','〕','〗','︰','︴','︶','︸','︺','︼','︾','﹀','﹂','﹄','﹏','！','＂','％','＇','）','，','－','：','；','？','］','｀','｜','｝','～','￠' };
    private static final char[] fullWidthPunctuation = new char[] {'。','．','，','、','：','；','！','？','·','・','‧','/','「','『','“','‘','（','《','〈','【','〖','〔','［','｛','」','』','”','’','）','》','〉','】','〗','〕','］','｝' };
    private static Character[] allSpecialChars;
    private static final char[] sentenceEndChars = new char[] {'。','．','，','、','：','；','！','？'};

    static{
        // Arrays.binarySearch is only correct on sorted input, so each table must be sorted here
        // before any lookup runs.
        Arrays.sort(leftBrackets);
        Arrays.sort(rightBrackets);
        Arrays.sort(prohibitedLineStart);
        Arrays.sort(punctuation);
        Arrays.sort(fullWidthPunctuation);
        Arrays.sort(sentenceEndChars);

        // Merges the five tables into one list without duplicates; for example '·' and '（' appear
        // in more than one table but are added once.
        List<Character> list = new ArrayList<Character>();
        char[][] allChars = new char[][]{leftBrackets, rightBrackets, prohibitedLineStart, punctuation, fullWidthPunctuation};
        for(char[] temp : allChars){
            for(char mid : temp){
                if(!list.contains(mid)){
                    list.add(mid);
                }
            }
        }
        allSpecialChars = new Character[list.size()];
        allSpecialChars = list.toArray(allSpecialChars);
        // Character sorts by char value, so searching this boxed array in case 6 follows the same
        // order as the char tables.
        Arrays.sort(allSpecialChars);
    }


    /**
     * Description: 判断是否为某类型的特殊字符
     * @param charAt 字符
     * @param type 类型,1代表左右都行的括号，2代表必须是左括号，3代表必须是右括号，4代表不能放在行首的字符，5代表标点符号，6代表所有特殊字符
     */
    public static boolean isSpecialChar(char charAt,int type){
        // Type 7 checks the full-width punctuation table; any type outside 1 to 7 returns false.
        switch (type) {
            case 1:
                return Arrays.binarySearch(leftBrackets, charAt)>=0 || Arrays.binarySearch(rightBrackets, charAt)>=0;
            case 2:
                return Arrays.binarySearch(leftBrackets, charAt)>=0;
            case 3:
                return Arrays.binarySearch(rightBrackets, charAt)>=0;
            case 4:
                return Arrays.binarySearch(prohibitedLineStart, charAt)>=0;
            case 5:
                return Arrays.binarySearch(punctuation, charAt)>=0;
            case 6:
                return Arrays.binarySearch(allSpecialChars, (Character) charAt)>=0;
            case 7:
                return Arrays.binarySearch(fullWidthPunctuation, charAt)>=0;
            default:
                break;
        }
        return false;
    }

    /**
     * 测量应该以什么类型的字体出来测量单个字符的宽度。
     * 主要是中文字体出来得比英文字符宽一些，所以要注意类型
     */
    public static float measureChar(char c, TextPaint paint) {
        // Any char above 255 is measured as the width of "中", except curly quotes and the
        // ellipsis, which use their own width; so '，' gets a CJK width while 'A' is measured
        // itself.
        if(c > 255 && c != '“' && c != '”' && c != '‘' && c != '’' && c != '…'){
            return paint.measureText("中");
        }
        return paint.measureText(new char[]{c}, 0, 1);
    }

    /**
     * 是否是右括号(包括 ”这些符号)
     */
    public static boolean isRightBracket(char c) {
        return Arrays.binarySearch(rightBrackets, c) >= 0;
    }

    /**
     * 是否是左右括号不能断开的组合
     */
    public static boolean isNoBreakPair(char c1, char c2) {
        // True when c1 may not start a line or c2 is punctuation; for example "(" followed by
        // anything, or "a" followed by ",".
        return isSpecialChar(c1, 4) || isSpecialChar(c2, 5);
    }

    /**
     * 是否是左右引号
     */
    public static boolean isBracket(char c) {
        return Arrays.binarySearch(leftBrackets, c) >= 0 ||
                Arrays.binarySearch(rightBrackets, c) >= 0;
    }

    /**
     * 是否是终结性标点
     */
    public static boolean isClosingPunctuation(char c) {
        return Arrays.binarySearch(rightBrackets, c) >= 0 ||
                Arrays.binarySearch(sentenceEndChars, c) >= 0;
    }

    /**
     * 是否是同一角色内的英文或是数字，可以通过分词的方式断开,可以形成一个token
     */
    public static boolean isLatinOrDigitPair(char c1, char c2) {
        // Only letter-letter or digit-digit pairs count, so "a1" is false while "ab" and "12" are
        // true.
        return (isLetter(c1) && isLetter(c2))
                || (isDigit(c1) && isDigit(c2));
    }


    /**
     * 是否是左引号
     */
    public static boolean isOpenBracket(char c) {
        return Arrays.binarySearch(leftBrackets, c) >= 0;
    }

    public static boolean isOpenQuote(char ch) {
        return Arrays.binarySearch(leftBrackets, ch) >= 0;
    }


    public static boolean isPunctuationPair(char ch1, char ch2) {

        // For example '”' followed by '，' or '。' is a pair, as is '”' followed by another bracket.
        if (isRightBracket(ch1)) { // ” 逗号 句号 末位标点 引号
            return isBracket(ch2) || '、' == ch2 || '，' == ch2 || '。' == ch2 || ch2 == '；' || ch2 == '：';
        }

        if (isOpenQuote(ch1) && isOpenQuote(ch2)) { // ‘“
            return true;
        }

        if (ch1 == '、' || ch1 == '，' || ch1 == '。') { //逗号 句号
            return isBracket(ch2);
        }

        if (ch1 == '；' || ch1 == '：') {
            return isOpenQuote(ch2);
        }

        return false;
    }

    public static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    public static boolean isDigit(char c) {
        return (c >= '0' && c <= '9');
    }
    /**
     * True when thisChar may not begin a line after lastChar: closing punctuation and right
     * brackets stay with the character before them.
     */
    public static boolean isLineStartForbidden(char lastChar, char thisChar) {
        // A lastChar of U+FFFF turns the rule off; otherwise with lastChar 'a' and thisChar '。'
        // the result is true because '。' is in the punctuation table.
        return lastChar != (char) 0xFFFF && (isSpecialChar(thisChar, 5) || isRightBracket(thisChar));
    }

    /**
     * True when lastChar may not end a line before thisChar: opening brackets and the characters
     * listed as not to stand at a line's start stay with what follows.
     */
    public static boolean isLineEndForbidden(char lastChar, char thisChar) {
        // A thisChar of U+FFFF turns the rule off; otherwise '《' as lastChar gives true through
        // the left-bracket table.
        return thisChar != (char) 0xFFFF && (isOpenBracket(lastChar) || isSpecialChar(lastChar, 4));
    }

    /** Full-width punctuation whose glyph leaves its blank half on the right (、。，right brackets...). */
    public static boolean hasTrailingBlank(char c) {
        // For example '，' gives true, while '（' gives false here and true in hasLeadingBlank.
        return isSpecialChar(c, 7) && !isOpenBracket(c);
    }

    /** Full-width punctuation whose glyph leaves its blank half on the left (left brackets). */
    public static boolean hasLeadingBlank(char c) {
        return isSpecialChar(c, 7) && isOpenBracket(c);
    }

    /** Two neighbouring full-width punctuation marks whose blank halves can be squeezed together. */
    public static boolean isCompressiblePair(char c1, char c2) {
        // For example '”' then '，': both are in the full-width table and isPunctuationPair accepts
        // a right bracket before '，', so the pair is compressible.
        return isSpecialChar(c1, 7) && isSpecialChar(c2, 7) && isPunctuationPair(c1, c2);
    }

    /** A character of a Latin word or number (not broken inside a word). */
    public static boolean isWordChar(char c) {
        return isLetter(c) || isDigit(c);
    }
}
