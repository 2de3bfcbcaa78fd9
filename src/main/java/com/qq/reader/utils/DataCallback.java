package com.qq.reader.utils;

/**
 * Result of an asynchronous request: the parsed data with the server's code, or the failure
 * message with its code (a server code, or a negative local code for a connection or parse
 * error).
 */
public interface DataCallback<T> {
    void onSuccess(T data, int code);

    void onFailure(String message, int code);
}
