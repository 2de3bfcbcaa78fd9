package com.qq.reader.common.exception;

/**
 * The text the reading screen's error dialog shows for the errorCode it stores when a book fails
 * to open (1001-1009); null for a code it has no text for, so the caller keeps its default.
 */
public class ErrorMessages {

    public static String getMessage(int errorType) {
        switch (errorType) {
            case 1001:
                return "未获取到书籍文件，请稍后重试";
            case 1002:
                return "书籍加载失败，请稍后重试";
            case 1003:
                return "书籍文件不存在或已被删除";
            case 1004:
                return "书籍文件读取失败";
            case 1005:
                return "书籍内容解析失败";
            case 1006:
                return "网络不可用，请检查网络后重试";
            case 1008:
                return "书籍信息缺失，请重新打开";
            case 1009:
                return "打开书籍的参数有误，请重新打开";
            default:
                return null;
        }
    }
}
