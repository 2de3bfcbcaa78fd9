/*
 * Byte-to-string conversion with charset fallback and plain-text cleanup helpers, all static and
 * stateless, mostly on book-description and paragraph text. The byte methods return null for a
 * null input or a null or empty charset name, and use the platform default charset when the named
 * one is unsupported. decodeBytes hands the whole array to decodeBytesRange. formatText picks
 * between collapseBlankLines and replaceLineBreaksWithSpace. formatParagraphs first runs
 * spaceEnglishWords and then removes or thins the line breaks.
 */
package com.ixlefen.baseutil;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class YWStringUtils {
    private YWStringUtils() {
    }

    /**
     * Returns null for a null source or a null or empty charset; otherwise encodes, falling back
     * to the platform default when the charset name is unsupported.
     */
    public static byte[] toBytes(String src, String charset) {
        if (src == null) {
            return null;
        }

        byte[] bts;
        if (charset == null || charset.length() == 0) {
            return null;
        } else {
            try {
                // 尝试charset字符集对应的字节流
                bts = src.getBytes(charset);
            } catch (UnsupportedEncodingException e) {
                // 不支持的字符集时使用默认字符集
                bts = src.getBytes();
            }
        }
        return bts;
    }

    /**
     * offset and count go straight to the String constructor, so a range outside data makes that
     * constructor throw; a null or empty charset gives null rather than a default decoding.
     */
    public static String decodeBytesRange(byte[] data, int offset, int count, String charset) {
        if (data == null) {
            return null;
        }
        String result;
        if (charset == null || charset.length() == 0) {
            return null;
        } else {
            try {
                result = new String(data, offset, count, charset);
            } catch (UnsupportedEncodingException e) {
                // 不支持的字符集时使用默认字符集
                result = new String(data, offset, count);
            }
        }
        return result;
    }

    public static String decodeBytes(byte[] data, String charset) {
        if (data == null) {
            return null;
        }
        // Decodes the full array, from index 0 for data.length bytes.
        return decodeBytesRange(data, 0, data.length, charset);
    }

    /**
     * 去除换行符
     */
    public static String removeLineBreaks(String src) {
        if (src == null) {
            return src;
        }
        // \r and \n are removed on their own, so "a\r\nb" and "a\nb" both become "ab".
        src = src.replace("\r", "");
        src = src.replace("\n", "");
        return src;
    }

    /**
     * 将换行符替换成空格
     */
    public static String replaceLineBreaksWithSpace(String src) {
        if (src == null) {
            return src;
        }
        // Each break character becomes its own space, so "a\r\nb" becomes "a  b" with two spaces.
        src = src.replace("\r", " ");
        src = src.replace("\n", " ");
        return src;
    }

    /**
     * 格式化一段文字（如书籍简介）：keepLineBreaks 为 true 时保留分段，只合并连续的空行；为 false 时换行都替换成空格，成为一段
     */
    public static String formatText(String src, boolean keepLineBreaks) {
        return keepLineBreaks ? collapseBlankLines(src) : replaceLineBreaksWithSpace(src);
    }

    /**
     * 去掉 xml/html 标签，只留下文字
     */
    public static String replaceXmlTag(String src) {
        if (src == null) {
            return src;
        }
        // The class [^>]* stops a match at the first '>', so "<b>x</b>" gives "x"; a '<' with no
        // later '>' is kept.
        return src.replaceAll("<[^>]*>", "");
    }

    /**
     * 将换行符替换为<br/>
     */
    public static String newlinesToBr(String src) {
        if (src == null) {
            return null;
        }
        String result = src.replace("\r\n", "\n");
        result = result.replace("\n", "<br/>");
        return result;
    }

    /**
     * 将字符串中的html转义符转换成正常字符
     */
    public static String unescapeHtml(String src) {
        if (src == null) {
            return src;
        }
        String result = src;
        // LinkedHashMap keeps insertion order, so &amp; is replaced last. "&amp;lt;" therefore
        // becomes "&lt;", not "<", and escaped entities are not decoded twice.
        Map<String, String> subs = new LinkedHashMap<String, String>();
        subs.put("&lt;", "<");
        subs.put("&gt;", ">");
        subs.put("&quot;", "\"");
        subs.put("&apos;", "\'");
        subs.put("&nbsp;", " ");
        subs.put("&copy;", "©");
        subs.put("&reg;", "®");
        subs.put("&amp;", "&");

        //iterate over all subs and replace the escape sequences
        for (Map.Entry<String, String> e : subs.entrySet()) {
            result = result.replace(e.getKey(), e.getValue());
        }

        return result;
    }

    /**
     * 合并连续的空行。连续的空行都替换成一个\r\n。
     */
    public static String collapseBlankLines(String src) {
        if (null == src) {
            return src;
        }
        // A match must begin with \r\n, and \s* also takes spaces and tabs on blank lines. "a\r\n
        // \r\n\r\nb" becomes "a\r\nb", while "a\n\nb" with no \r stays unchanged.
        return Pattern.compile("(\r\n(\\s*\r?\n)+)").matcher(src).replaceAll("\r\n");
    }

    /**
     * 英文单词之间需要加空格
     *
     * @param text 需要加空格的文字
     * @return 将英文单词之间加上空格后的文字
     */
    public static String spaceEnglishWords(String text) {
        // Splits on single spaces and joins again, keeping a space only before a piece that starts
        // with an ASCII letter. "你好 world 中文" becomes "你好 world中文", and "a  b" splits to "a", "",
        // "b" and gives "a b". Null or empty input gives "".
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(text)) {
            String[] split = text.split(" ");
            if (split.length > 0) {
                stringBuilder.append(split[0]);
            }
            for (int i = 1; i < split.length; i++) {
                if (!TextUtils.isEmpty(split[i]) && isAsciiLetter(split[i].charAt(0))) {
                    stringBuilder.append(" ").append(split[i]);
                } else {
                    stringBuilder.append(split[i]);
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 格式化段落内容（包括英文单词加空格，替换换行符）
     */
    public static String formatParagraphs(String text, boolean needLineFeed) {
        String s = spaceEnglishWords(text);
        // Removes every full-width ideographic space.
        s = s.replaceAll("　", "");
        if (needLineFeed) {
            // Each replaceAll pass pairs breaks without overlap, so "\n\n\n" becomes "\n\n", not
            // "\n".
            s = s.replaceAll("\r\n\r\n", "\r\n");
            s = s.replaceAll("\n\n", "\n");
        } else {
            // The \r\n forms are removed before the lone \n, so no bare \r is left from a \r\n
            // pair.
            s = s.replaceAll("\r\n\r\n", "");
            s = s.replaceAll("\r\n", "");
            s = s.replaceAll("\n\n", "");
            s = s.replaceAll("\n", "");
        }
        return s;
    }

    public static boolean isAsciiLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }
}
