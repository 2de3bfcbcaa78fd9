/*
 * The outer layer of a cloud response, with its status code, message and payload of any type, all
 * read through getters.
 */
package com.xx.reader.worldnews;

/**
 * 云端接口的外层：code "0" 为成功
 */
public class CloudResultWrapper<T> {
    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
