package com.qq.reader.common.exception;

/**
 * 异常的类型
 */
public final class ErrorType {
}
