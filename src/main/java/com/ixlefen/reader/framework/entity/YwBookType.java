/*
 * Sorts book format strings into trial and readable formats; the nested marker classes have no
 * members.
 */
package com.ixlefen.reader.framework.entity;

public class YwBookType {

    /**
     * 阅读权限
     */
    public static class ReadType
    {
    }

    public static boolean isTrialFormat(String format) {
        // The trial test is a case-sensitive suffix match, while the zip and epub tests in
        // isReadableFormat compare whole strings and ignore case. A null format throws.
        return format.endsWith("teb") || format.endsWith("trial") || format.endsWith("qteb") || format.endsWith("qct");
    }

    public static boolean isReadableFormat(String format) {
        return isTrialFormat(format) || format.equalsIgnoreCase("zip") || format.equalsIgnoreCase("epub") || format.equalsIgnoreCase("epubm");
    }

    /**
     * 销售类别
     */
    public static class SaleType
    {
    }

    /**
     * 书籍格式分类
     */
    public static class FormatType{
    }

    public enum PageCategory {
        PAGE_CATEGORY_ONLINE_TXT,
        PAGE_CATEGORY_EPUB
    }

}
