/*
 * String helpers for cleaning paragraph text and removing file extensions from names and paths.
 */
package com.ixlefen.reader.engine.utils;

/**
 * 字符串相关的公共方法
 *
 */
public class StringUtils {

    /**
     * 去除字面量中的空格
     *
     * @param eDocx   该文件是否是DOCX文档
     */
    public static String trimText(String oriText, boolean eDocx) {
        String text = oriText;
        // Null or whitespace-only input returns an empty string rather than null.
        if (text == null || text.trim().length() == 0) {
            return "";
        }
        char ch = text.charAt(0);
        int start = 0;
        int end;
        // Skips leading ASCII spaces and full-width ideographic spaces before the general trim
        // below.
        while (ch == ' ' || ch == '　') {
            if (++start >= text.length()) {
                break;
            } else {
                ch = text.charAt(start);
            }
        }
        // For DOCX text, end moves back to the last '\r'; "  abc\rdef" gives start 2, end 5 and
        // the result "abc". With no '\r', end falls back to length minus one, so "abcd" becomes
        // "abc".
        if (eDocx) {
            end = text.length() - 1;
            ch = text.charAt(end);
            while (ch != '\r') {
                end--;
                if (end < 0) {
                    end = text.length() - 1;
                    break;
                } else {
                    ch = text.charAt(end);
                }
            }
        } else {
            end = text.length();
        }
        // Math.min keeps the substring valid when start has run past end.
        text = text.substring(Math.min(start, end), end).trim();
        // A text wrapped as "[(…)]" loses the wrapper, so "[(Title)]" becomes "Title".
        if (text.startsWith("[(") && text.endsWith(")]")) {
            text = text.substring(2, text.length() - 2);
        }
        return text;
    }

    /**
     * 获取不带后缀名的文件名字
     */
    public static String stripExtension(String name) {
        if (name != null) {
            int index = name.lastIndexOf(".");
            if (index != -1) {
                name = name.substring(0, index);
            }
        }
        return name;
    }

    /**
     * Takes the part after the last "/" and removes the last extension, so "a/b/c.tar.gz" gives
     * "c.tar"; a null url raises an exception that is caught, leaving null.
     */
    public static String getFileNameWithoutExtension(String url){
        String result = null;
        try{
            //先取出完整的文件名
            url = url.substring(url.lastIndexOf("/") + 1, url.length());
            if(url != null){
                result = StringUtils.stripExtension(url);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
}
