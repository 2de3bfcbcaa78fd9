package com.qq.reader.module.bookchapter.diradapter;

/**
 * One volume (分卷) of an online book's directory, as OnlineBook keeps them in its dirItems list.
 */
public class DirItemInfo {
}
