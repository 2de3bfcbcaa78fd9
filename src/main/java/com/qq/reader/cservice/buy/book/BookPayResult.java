package com.qq.reader.cservice.buy.book;

/**
 * Holds no fields or methods, so instances carry no result data.
 */
public class BookPayResult{
}
