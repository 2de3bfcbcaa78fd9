package com.qq.reader.module.bookshelf.view;

/**
 * 文件描述：标题栏发生变化监听器
 */
public interface OnTitleBarChangeListener {
}
