package com.qq.reader.cservice.buy.book;

/**
 * Result of one whole-book purchase: the book, the server's code (0 bought; -1000 the request or its
 * answer failed), its message and the pay info that the book's download then carries.
 */
public class BookPayResult {
    private String bookId;
    private int code = -1;
    private String msg;
    private String payInfo;
    private int welfareAllSubType;

    public BookPayResult() {
    }

    public BookPayResult(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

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

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public int getWelfareAllSubType() {
        return welfareAllSubType;
    }

    public void setWelfareAllSubType(int welfareAllSubType) {
        this.welfareAllSubType = welfareAllSubType;
    }

    /** 1: the book is bought (the server's code 0); 0: not bought. */
    public int getStatus() {
        return code == 0 ? 1 : 0;
    }
}
