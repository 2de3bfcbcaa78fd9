package com.ixlefen.reader.framework.exception;

/**
 * 打开书籍异常码
 */
public interface OpenBookExcCodeConstants {
}
