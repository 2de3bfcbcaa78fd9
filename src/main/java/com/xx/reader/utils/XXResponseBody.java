package com.xx.reader.utils;

/**
 * The reply of an XX interface as Gson reads it: code (0 is success), msg and the data of type T.
 */
public class XXResponseBody<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
