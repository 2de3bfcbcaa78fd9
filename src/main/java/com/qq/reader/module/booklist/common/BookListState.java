package com.qq.reader.module.booklist.common;

/**
 * 书单的状态
 */
public class BookListState {
}
