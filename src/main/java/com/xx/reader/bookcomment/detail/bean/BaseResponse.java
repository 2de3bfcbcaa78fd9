/*
 * Holds only the result code and message of an API reply.
 */
package com.xx.reader.bookcomment.detail.bean;

import com.xx.reader.common.IgnoreProguard;

/**
 * 只关心结果码与提示语的接口返回；code 0 为成功
 */
public class BaseResponse extends IgnoreProguard {
    /**
     * Starts at -1, not 0, so an unset code never reads as success.
     */
    private int code = -1;
    private String msg;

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
}
