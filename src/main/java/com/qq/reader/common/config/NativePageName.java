/*
 * Fixed name arrays for the book library: filter labels, channel tab labels, and page names that
 * match the tabs index by index.
 */
package com.qq.reader.common.config;

public class NativePageName {
    /**
     * BookLibrary 原生界面中筛选标签页名字数组
     */
    public final static String[] bookLibFilterNames = new String[]{"全部","免费","会员"};

    /**
     * BookLibrary 原生界面中标签页名字数组
     */
    public final static String[] bookLibTabNames = new String[]{"男生","女生","出版","漫画","听书"};

    /**
     * BookLibrary 原生界面中各频道页的页面名
     */
    public final static String[] bookLibPageNames = new String[]{
            "pn_bookLib_boy","pn_bookLib_girl","pn_bookLib_publish","pn_bookLib_comic","pn_bookLib_audio"};


    /**
     * Page names for the boys' and girls' stack tag pages.
     */
    public final static String[] stackTagPageNames = new String[]{"pn_stack_tags_boys","pn_stack_tags_girl"};

}
