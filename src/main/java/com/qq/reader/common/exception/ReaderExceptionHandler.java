/*
 * Declares no fields or methods and adds no behavior of its own.
 */
package com.qq.reader.common.exception;

public class ReaderExceptionHandler {
}
