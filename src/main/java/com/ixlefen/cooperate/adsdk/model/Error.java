package com.ixlefen.cooperate.adsdk.model;

/**
 * Failure of the SDK's init: a type, a message and a code.
 */
public class Error {
    private final int type;
    private final String errorMsg;
    private final int code;

    public Error(int type, String errorMsg, int code) {
        this.type = type;
        this.errorMsg = errorMsg;
        this.code = code;
    }

    public Error(int type, String errorMsg) {
        this(type, errorMsg, -1);
    }

    public int getType() {
        return type;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "Error{type=" + type + ", errorMsg='" + errorMsg + "', code=" + code + '}';
    }
}
