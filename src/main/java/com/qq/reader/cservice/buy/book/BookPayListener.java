package com.qq.reader.cservice.buy.book;

/**
 * Declares no methods; implementing it adds no callbacks.
 */
public interface BookPayListener {
}
