package com.ixlefen.reader.framework.monitor;

/**
 * rdm监控常量定义
 */
public class EngineRdmCst {
    //在线
    public static String onlineTag = "Online";
    //本地
    public static String localTag = "Local";
    //epub格式
    public static String epubTag = "Epub";
    //txt格式
    public static String txtTag = "Txt";
    //txt格式过滤的最小长度
    public static int minTextLength = 1000;
    //空字符串
    public static String emptyValue = "";

}
